/*
 * Answers whether a standard resume is blacklisted and opens its blacklist detail. The check is
 * delegated to the resume status service built for the blacklist model. The detail action re-reads
 * the resume and opens the modal detail form only while its datastatus still equals the blacklist
 * status. Otherwise it shows the user a data-changed tip.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;

/**
 *黑名单操作
 *
 */
public class BlacklistHelper {


    /**
     * 判断是否是黑名单简历，是黑名单的返回true，否则返回false
     * @param stdrsmid
     * @return
     */
    public static boolean isBlacklist(long stdrsmid) {
        // The service is bound to the tsirm_stdrsm entity before validating, and this method
        // returns validateStatusChange's result for that id unchanged.
        ResumeStatusService service = RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_BLACK_LIST);
        service.setEntryNumber("tsirm_stdrsm");
        return service.validateStatusChange(stdrsmid);
    }

    /**
     * @param stdRsmId 简历id
     * @param view     页面view
     */
    public static void showBlacklistDetail(Long stdRsmId, IFormView view) {
        // 先判断该条数据是否存在
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");
        DynamicObject stdRsm = helper.queryOne(stdRsmId);

        // The resume may have been deleted or taken off the blacklist since the page was loaded.
        // Both a null record and any other status therefore fall through to the data-changed tip
        // instead of opening the form.
        if (stdRsm != null && ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(stdRsm.getString("datastatus"))) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tsirm_blacklistdetail");
            showParameter.setCaption(SrRsmKDString.blacklistDetailCaption());
            // 设置为模态框
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The detail form receives the resume id under the custom parameter key stdrsm.id.
            showParameter.setCustomParam("stdrsm.id", stdRsmId);
            view.showForm(showParameter);
        } else {
            view.showTipNotification(TSCBaseKDString.dataChangedTip());
        }
    }

}
