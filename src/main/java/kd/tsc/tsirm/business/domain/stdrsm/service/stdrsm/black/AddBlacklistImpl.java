/*
 * Adds one object to the blacklist. The constructor loads the localized page and reason captions
 * and stores the object id. checkDataPermission asks StdRsmBusiAppHelper for a status problem and
 * keeps any text in dataCheckDesc. operateBlacklist saves a new tsirm_blacklist record through the
 * platform "save" operation and sets operateSuccessDesc only on success; it does not call the
 * check itself, so running the check first is the caller's step.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.AbstractOperateBlacklist;
import kd.tsc.tsrbd.common.enums.BlackListOpEnum;
import kd.tsc.tsrbd.common.enums.BlackListSourceEnum;

import org.apache.commons.lang3.ObjectUtils;

public class AddBlacklistImpl extends AbstractOperateBlacklist {

    private static final long serialVersionUID = 1L;

    public AddBlacklistImpl(long operateObjId) {
        super();
        this.pageCaption = ResManager.loadKDString("加入黑名单", "CandidateDetailPagePlugin_13",
                "tsc-tsirm-formplugin",
                new Object[0]);
        this.operateReasonFieldCaption = ResManager.loadKDString("加入黑名单原因", "BlacklistOperatePlugin_1",
                "tsc-tsirm-formplugin",
                new Object[0]);
        this.operateObjId = operateObjId;
    }

    @Override
    public boolean checkDataPermission() {
        String checkResult = StdRsmBusiAppHelper.checkStdRsmDataStatus(operateObjId);
        // Any non-empty text from the helper counts as a failed check and becomes dataCheckDesc;
        // an empty or null result passes.
        if (ObjectUtils.isNotEmpty(checkResult)) {
            dataCheckDesc = checkResult;
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public OperationResult operateBlacklist(String operateReason) {

        // The record carries the object id, the current user as creator, the TSC source, the add
        // operation type and the reason exactly as given.
        final DynamicObject blackList = BusinessDataServiceHelper.newDynamicObject("tsirm_blacklist");
        blackList.set("objid", operateObjId);
        blackList.set("creator", RequestContext.get().getCurrUserId());
        blackList.set("addsource", BlackListSourceEnum.TSC.getSource());
        blackList.set("opertype", BlackListOpEnum.ADD_BLACK_LIST.getOperateType());
        blackList.set("blareason", operateReason);

        final OperationResult operationResult = OperationServiceHelper.executeOperate("save", "tsirm_blacklist",
                new DynamicObject[]{blackList}, OperateOption.create());
        // On failure operateSuccessDesc keeps its earlier value and the caller reads the errors
        // from the returned result.
        if (operationResult.isSuccess()) {
            operateSuccessDesc = ResManager.loadKDString("加入黑名单操作成功。",
                    "BlacklistOperatePlugin_4", "tsc-tsirm-formplugin",
                    new Object[0]);
        }
        return operationResult;
    }
}
