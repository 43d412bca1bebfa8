/* Stand-in for kd.bos.mvc.base.BaseView of Kingdee Cosmic platform: the view of one base data row. */
package kd.bos.mvc.base;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BaseView extends FormView {

    public BaseView(FormShowParameter parameter, DynamicObject dataEntity) {
        super(parameter, dataEntity);
    }
}
