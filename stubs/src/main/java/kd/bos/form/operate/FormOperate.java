/* Stand-in for kd.bos.form.operate.FormOperate of Kingdee Cosmic platform: an operation of a form (key and name). */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;

public class FormOperate {

    private final String operateKey;
    private final LocaleString operateName;

    public FormOperate(String operateKey, String operateName) {
        this.operateKey = operateKey;
        this.operateName = new LocaleString(operateName);
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }
}
