/*
 * Runnable that carries a candidate save result, the position, the resume object and an existence
 * flag, and performs the post-save handling of the application file when it runs. Post-save
 * handling happens only for a non-null, successful result; otherwise run returns without doing
 * anything. Any failure is logged and rethrown, then wrapped in TSCBizException, so it leaves run
 * as an unchecked exception.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.exception.TSCBizException;

public class AfterTransHandlerService implements Runnable{

    private static final Log logger = LogFactory.getLog(AfterTransHandlerService.class);

    private SaveCandidateResult result;
    private DynamicObject positionDt;
    private AppResumeBo resumeBo;
    private boolean isExist;

    public AfterTransHandlerService(SaveCandidateResult result, DynamicObject positionDt, AppResumeBo resumeBo, boolean isExist){
        this.setResult(result);
        this.setPositionDt(positionDt);
        this.setResumeBo(resumeBo);
        this.setExist(isExist);
    }
    @Override
    public void run() {
        try {
            afterHandlerOperation(this.getResult(), this.getPositionDt(), this.getResumeBo(), isExist());
        } catch (Exception e) {
            // Runnable.run cannot declare checked exceptions, so every failure is wrapped in the
            // unchecked TSCBizException.
            throw new TSCBizException(e);
        }
    }

    private void afterHandlerOperation(SaveCandidateResult result, DynamicObject positionDt, AppResumeBo resumeBo, boolean isExist) {
        if (result != null && result.isSuccess()) { // 保存成功才更新应聘记录、人才库、创建事件
            try {
                // 更新应聘记录、人才库、创建事件
                AppFileMService.afterAppFileSaveHandle(result, positionDt, resumeBo);
            } catch (Exception e) {
                // Logs here and rethrows, so the failure is recorded and still reaches run for
                // wrapping.
                logger.error("afterHandlerOperation.error", e);
                throw e;
            }
        }
    }

    public SaveCandidateResult getResult() {
        return result;
    }

    /**
     * The setters are final because the constructor calls them, and a subclass override would
     * otherwise run against a partly built object.
     */
    public final void setResult(SaveCandidateResult result) {
        this.result = result;
    }

    public DynamicObject getPositionDt() {
        return positionDt;
    }

    public final void setPositionDt(DynamicObject positionDt) {
        this.positionDt = positionDt;
    }

    public AppResumeBo getResumeBo() {
        return resumeBo;
    }

    public final void setResumeBo(AppResumeBo resumeBo) {
        this.resumeBo = resumeBo;
    }

    public boolean isExist() {
        return isExist;
    }

    public final void setExist(boolean exist) {
        isExist = exist;
    }
}
