/*
 * Base for blacklist operations on one object: subclass constructors set the captions and
 * operateObjId, checkDataPermission can leave an error text in dataCheckDesc, and operateBlacklist
 * can leave a success text in operateSuccessDesc. Callers read these texts through the getters
 * afterwards, so a getter returns null until the step that fills it has run.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm;

import java.io.Serializable;

import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractOperateBlacklist implements Serializable {

    private static final long serialVersionUID = 7873818809316174428L;
    protected String pageCaption;
    protected String operateReasonFieldCaption;
    protected String dataCheckDesc;
    protected String operateSuccessDesc;
    // 操作的数据id
    protected long operateObjId;

    /**
     * 校验数据权限
     *
     * @return boolean
     */
    public abstract boolean checkDataPermission();

    /**
     * 操作黑名单
     *
     * @param operateReason 操作原因
     * @return {@link OperationResult}
     */
    public abstract OperationResult operateBlacklist(String operateReason);

    public String getPageCaption() {
        return pageCaption;
    }

    public String getOperateReasonFieldCaption() {
        return operateReasonFieldCaption;
    }

    public String getDataCheckDesc(){
        return dataCheckDesc;
    }

    public String getOperateSuccessDesc(){
        return operateSuccessDesc;
    }
}
