/*
 * Removes a record from the blacklist. The constructor stores the target object id and the
 * captions for the operation page, all in fields inherited from AbstractOperateBlacklist.
 * checkDataPermission asks StdRsmBusiAppHelper about the data status and blocks the action when a
 * message comes back. operateBlacklist then builds a new tsirm_blacklist record marked as a
 * removal and runs the "edit" operation on it.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black;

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

/**
 * 移除黑名单
 */
public class RemoveBlacklistImpl extends AbstractOperateBlacklist {
    private static final long serialVersionUID = 1L;

    public RemoveBlacklistImpl(long operateObjId){
        this.pageCaption = ResManager.loadKDString("移除黑名单", "BlacklistOperatePlugin_0", "tsc-tsirm-formplugin");
        this.operateReasonFieldCaption = ResManager.loadKDString("移除黑名单原因", "BlacklistOperatePlugin_2", "tsc-tsirm-formplugin");
        this.operateObjId = operateObjId;
    }
    @Override
    public boolean checkDataPermission() {
        // A non-empty message is the reason the data cannot be operated on. It is kept in
        // dataCheckDesc and false is returned. A null or empty message lets the operation go
        // ahead.
        String checkResult = StdRsmBusiAppHelper.checkBlacklistDetailPageStdRsmDataStatus(this.operateObjId);
        if (ObjectUtils.isNotEmpty(checkResult)) {
            this.dataCheckDesc = checkResult;
            return false;
        }
        return true;
    }

    @Override
    public OperationResult operateBlacklist(String operateReason) {
        // The record is created new rather than loaded. The target is identified only by objid,
        // while addsource and opertype tell the "edit" operation where the request came from and
        // that it is a removal.
        DynamicObject blackList = BusinessDataServiceHelper.newDynamicObject("tsirm_blacklist");
        blackList.set("objid",operateObjId);
        blackList.set("addsource",BlackListSourceEnum.TSC.getSource());
        blackList.set("opertype",BlackListOpEnum.REMOVE_BLACK_LIST.getOperateType());
        blackList.set("blareason",operateReason);
        OperationResult operationResult = OperationServiceHelper.executeOperate("edit",
                "tsirm_blacklist", new DynamicObject[]{blackList}, OperateOption.create());
        // The success text is set only on success. On failure the returned result carries the
        // errors and operateSuccessDesc is left untouched.
        if (operationResult.isSuccess()) {
            this.operateSuccessDesc = ResManager.loadKDString("移除黑名单操作成功。", "BlacklistOperatePlugin_5", "tsc-tsirm-formplugin");
        }
        return operationResult;
    }
}
