/*
 * Builds operation-record messages for talent pool nodes and sends them off the calling thread.
 * The edit, new and delete entry points each check their own condition. Each then formats a text
 * from a TalentPoolMgtEnum template with the current user's name, wraps it with genBaseDataForMsg
 * and passes it to sendOpRecordMessage. That method hands the list to OprecordMQ on a fixed thread
 * pool. Callers that use getInstance share one instance, and so share its pool.
 */
package kd.tsc.tsirm.business.domain.talentpool.service.oprecord;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtEnum;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

public class TalentPoolOpRecordService {
    private static final Log LOGGER = LogFactory.getLog(TalentPoolOpRecordService.class);


    public static TalentPoolOpRecordService getInstance() {
        // The holder class is initialised on the first call, so the shared instance and its thread
        // pool are created lazily and only once.
        return Instance.INSTANCE;
    }

    private static class Instance {
        /**
         * 对象
         */
        private static final TalentPoolOpRecordService INSTANCE = new TalentPoolOpRecordService();
    }

    /**
     * 人才库节点修改 操作记录文本编号
     */
    private final String TSTPM_EDIT = "tstpm_edit";

    /**
     * 人才库新增节点 操作记录文本编号
     */
    private final String TSTPM_NEW = "tstpm_new";

    /**
     * 人才库删除节点 操作记录编号
     */
    private final String TSTPM_DEL = "tstpm_del";

    /**
     * For example, 4 available processors give 2 * 4 + 1 = 9 threads.
     */
    private static final int MAX_THREADS = 2 * Runtime.getRuntime().availableProcessors() + 1;

    /**
     * This is an instance field, so each instance owns its own pool; callers going through
     * getInstance share one pool.
     */
    private final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool(getClass().getName() + "_threadPool", MAX_THREADS);


    /**
     * 发送操作记录变化消息
     *
     * @param opRecordMessageModelList 包装好的操作记录对像
     */
    public void sendOpRecordMessage(List<OprecordMessageModel> opRecordMessageModelList) {
        // The work runs asynchronously, so this method returns before the message is sent. A
        // failure in the send is only logged and is never reported back to the caller.
        THREAD_POOL.execute(() -> {
            try {
                OprecordMQ.sendOpRecordChangeMessage(opRecordMessageModelList);
            } catch (Exception e) {
                LOGGER.error("人才库操作记录更新异常", e);
            }
        });

    }

    /**
     * Fills one message with the fixed business entry, the given node id as business object, the
     * current user from the request context, the text, the operation number and the current time.
     * It only builds the model and sends nothing.
     */
    public OprecordMessageModel genBaseDataForMsg(Long talent, String text, String opNumber) {
        OprecordMessageModel message = new OprecordMessageModel();
        // 人才库节点 业务对象关联id
        message.setBizentry("tsirm_talentpoolmgt");
        // 人才库节点 业务id
        message.setBizobj(talent);
        // 当前操作人id
        message.setOperator(TSCRequestContext.getUserId());
        // 当前操作人名称
        message.setOperatorname(TSCRequestContext.getUserName());
        // 修改记录文本
        message.setOprtext(text);
        // 操作时间
        message.setOptime(new Date());
        // 操作编号
        message.setOpnumber(opNumber);
        return message;
    }

    /**
     * 修改人才库操作记录
     *
     * @param view      当前view
     * @param dataModel 当前单据数据模型
     */
    public void editOPRecord(IFormView view, IDataModel dataModel) {
        IPageCache pageCache = view.getPageCache();

        // A record is sent only when a new security level is cached and differs from the old one;
        // with no new level cached, nothing is sent.
        if (pageCache.get("newSecLevel") != null && !HRStringUtils.equals(pageCache.get("newSecLevel"), pageCache.get("oldSecLevel"))) {
            // Template arguments in order: current user name, node name, old level, new level.
            String text = MessageFormat.format(TalentPoolMgtEnum.TPM_32.getValue(), TSCRequestContext.getUserName(), dataModel.getValue("name"), pageCache.get("oldSecLevel"), pageCache.get("newSecLevel"));
            Long id = (Long) dataModel.getValue("id");
            sendOpRecordMessage(Collections.singletonList(genBaseDataForMsg(id, text, TSTPM_EDIT)));
        }
    }

    /**
     * 新增人才库操作记录
     *
     * @param dataModel 当前单据数据模型
     */
    public void newOPRecord(IDataModel dataModel) {
        // Nothing is recorded when no security level was selected.
        if (dataModel.getValue("secselect") != null) {
            // Template arguments in order: current user name, node name, selected security level.
            String text = MessageFormat.format(TalentPoolMgtEnum.TPM_31.getValue(), TSCRequestContext.getUserName(), dataModel.getValue("name"), dataModel.getValue("secselect"));
            Long id = (Long) dataModel.getValue("id");
            sendOpRecordMessage(Collections.singletonList(genBaseDataForMsg(id, text, TSTPM_NEW)));
        }
    }

    /**
     * 删除人才库操作记录
     *
     * @param dataEntities 待删除的人才库节点
     */
    public void deleteOPRecord(DynamicObject[] dataEntities) {
        List<OprecordMessageModel> opRecordMessageModelList = new ArrayList<>(dataEntities.length);
        // The security configuration is queried again for every entity. A record is built only
        // when it is on and the entity has a security level, so entities without a level are
        // skipped.
        for (DynamicObject entity : dataEntities) {
            // 开启密级
            if (TalentPoolMgtPermHelper.querySecurityConf()
                    && entity.getDynamicObject("seclevel") != null) {
                String text = MessageFormat.format(TalentPoolMgtEnum.TPM_33.getValue(), TSCRequestContext.getUserName(), entity.getString("name"));
                Long id = entity.getLong("id");
                opRecordMessageModelList.add(genBaseDataForMsg(id, text, TSTPM_DEL));
            }
        }
        // Skips the send when no entity qualified, which includes an empty input array.
        if (opRecordMessageModelList.size() > 0) {
            sendOpRecordMessage(opRecordMessageModelList);
        }
    }


}
