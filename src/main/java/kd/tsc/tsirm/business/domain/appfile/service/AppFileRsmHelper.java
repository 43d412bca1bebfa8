/*
 * Fills and persists an applicant file from an applicant resume, inserting it on first save and
 * updating it otherwise. Whether the file is new comes from its data-entity state, not from its
 * id. For a new file, the code sets defaults, a coded number, organisation fields and the first
 * stage and status of the position's recruitment process before copying the resume data. After the
 * copy the new file is inserted and a create operation record is sent. An existing file only
 * receives the resume data and is then updated.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.ChangeStageStatusHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class AppFileRsmHelper {

    private static final Log LOG = LogFactory.getLog(AppFileRsmHelper.class);

    /**
     * One shared helper for the tsirm_appfile_view entity, used for both the insert and the
     * update.
     */
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfile_view");

    private AppFileRsmHelper() {

    }

    /**
     * 保存应聘档案
     * 按照应聘简历上的信息回填应聘档案，例如应聘人姓名、联系方式、待遇要求、工作经历等
     *
     * @param appFile      应聘档案
     * @param position     职位
     * @param appResumeBo  应聘简历数据
     */
    public static void saveAppFileOperation(DynamicObject appFile, DynamicObject position,  AppResumeBo appResumeBo) {
        // A file not loaded from the database is treated as new. That flag decides both the
        // default-setting block and the choice between insert and update below.
        boolean isNew = !appFile.getDataEntityState().getFromDatabase();
        long start = System.currentTimeMillis();
        if( isNew){
            LOG.info("saveAppFileOperation set data start");
            appFile.set("isbinddelyrec", "0");

            appFile.set("creator",TSCRequestContext.getUserId());
            appFile.set("createtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            appFile.set("status", "C");
            // masterid takes the file's current id, so the id should already be present before
            // this method is called.
            appFile.set("masterid", appFile.getLong("id"));
            long creatOrgId = position.getLong("createorg.id");
            // The number is generated by the tsirm_appfilemdl coding rule for the position's
            // creating org.
            String number = CodeRuleServiceHelper.getNumber("tsirm_appfilemdl", appFile, String.valueOf(creatOrgId));
            LOG.info("CodeRuleServiceHelper.getNumber cost {}", System.currentTimeMillis() - start);
            appFile.set("number", number);
            // 设置创建组织
            appFile.set("createorg", creatOrgId);
            // The admin org, position snapshot version and later id all come from the position
            // passed in. That object must therefore carry createorg, adminorg, vid and id.
            appFile.set("adminorg", position.getLong("adminorg.id"));
            appFile.set("positionsnap", position.get("vid"));
            appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_IN);
            // The valid recruitment channel is taken from the resume's delivery record.
            appFile.set("validrecruchnlnm", appResumeBo.getDelivery().getLong("recruchnlnm.id"));

            HRBaseServiceHelper posHelper = new HRBaseServiceHelper("tsirm_positionmanage");
            long getPositionManageStart = System.currentTimeMillis();
            // Reads the position's management record to find its recruitment process. A record is
            // expected to exist.
            DynamicObject positionManage = posHelper.queryOne("recruproc", new QFilter("position", "=", position.getLong("id")));
            LOG.info("getPositionManage cost {}", System.currentTimeMillis() - getPositionManageStart);
            Long procId = positionManage.getLong("recruproc.id");
            // 职位管理-获取招聘流程
            appFile.set("recruproc", procId);
            // 查询 招聘流程-原子
            HRBaseServiceHelper processHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
            DynamicObject recProcess = processHelper.queryOne(procId);
            // 获取招聘阶段流程，默认设置为第一个
            DynamicObjectCollection entries =  recProcess.getDynamicObjectCollection("entryentity");
            // When the process has no entries, the file gets no stage trace.
            if (!entries.isEmpty()){
                DynamicObject firstEntry = entries.get(0);
                // 获取招聘阶段
                long stgId = firstEntry.getLong("rqmtstg.id");
                // statId stays 0 when the first stage has no status entries.
                long statId = 0;
                DynamicObjectCollection subEntries =  firstEntry.getDynamicObjectCollection("subentryentity");
                if (!subEntries.isEmpty()){
                    DynamicObject firstSubEntry = subEntries.get(0);
                    statId = firstSubEntry.getLong("jobstatus.id");
                }
                // 设置当前招聘流程和招聘流程阶段追踪
                ChangeStageStatusHelper.saveStageTraceNoUpdateAppFile(stgId, statId, 0L, new DynamicObject[]{appFile});
            }
        }

        // Resume data is copied for both new and existing files, after the defaults. Any field set
        // by both keeps the resume value.
        long updateStart = System.currentTimeMillis();
        // 从应聘简历中获取数据到应聘档案表中
        RsmCommonService.updateAppFileByAppResume(appFile, appResumeBo);
        RsmCommonService.updateAppFileDeliveryByAppResume(appFile, appResumeBo);
        LOG.info("updateAppFileDeliveryByAppResume cost {} ", System.currentTimeMillis() - updateStart );

        if (isNew) {
            LOG.info("saveAppFileOperation set data cost {}", System.currentTimeMillis() - start);
            start = System.currentTimeMillis();
            // The insert happens only after every default and resume field has been set.
            APP_FILE_HELPER.saveOne(appFile);
            LOG.info("saveAppFileOperation save one cost {}", System.currentTimeMillis() - start);

            // The create operation record is sent after the insert, for the single saved file id.
            List<Long> appFileIdList = Lists.newArrayList(appFile.getLong("id"));
            start = System.currentTimeMillis();
            // 记录应聘档案操作历史
            AppFileOpRecordService.getInstance().sendOpRecord(AppFileResManagerHelper.getRecRoleName(), OpDefEnum.TSIRM_CREATE, appFileIdList, null);
            LOG.info("saveAppFileOperation save sendOpRecord cost {}", System.currentTimeMillis() - start);
        } else {
            // Existing files are updated without an operation record.
            APP_FILE_HELPER.updateOne(appFile);
        }
    }
}
