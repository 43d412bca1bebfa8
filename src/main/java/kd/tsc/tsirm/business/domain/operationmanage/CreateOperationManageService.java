/*
 * Keeps one operation-management entry per employee in "tsirm_operationmanage" and logs its status
 * changes as "tsirm_operationmanagerd" records. The first call of addOperationManage for an
 * employee creates the entry with activation status A and saves it together with an A/A record in
 * one transaction. Later calls only refresh the entry's last login time.
 * cancelToUpdateOperationManage moves an entry from status B to D and writes a D/D record in a
 * nested transaction. The service is reached through the Singleton enum, and it uses two static
 * helper singletons for all reads and writes.
 */
package kd.tsc.tsirm.business.domain.operationmanage;

import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageRecordServiceHelper;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageServiceHelper;
import kd.tsc.tsirm.common.enums.operationmanage.ActivationStatus;
import kd.tsc.tsirm.common.enums.operationmanage.OperatevalEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.exception.TSCBizException;

/**
 * 新增运营管理
 */
public class CreateOperationManageService {

    private static final Log LOG = LogFactory.getLog(CreateOperationManageService.class);
    private static final OperationManageRecordServiceHelper MANAGE_RECORD_SERVICE_HELPER = OperationManageRecordServiceHelper.Singleton.INSTANCE.getInstance();
    private static final OperationManageServiceHelper MANAGE_SERVICE_HELPER = OperationManageServiceHelper.Singleton.INSTANCE.getInstance();

    /**
     * Private so the only instance is the one held by the Singleton enum.
     */
    private CreateOperationManageService() {
    }

    /**
     * Returns either the employee's existing entry, updated in place, or a newly saved one.
     */
    public DynamicObject addOperationManage(Long employeeId) {
        LOG.info("CreateOperationManageService.addOperationManage param employeeId : {}",employeeId);
        Objects.nonNull(employeeId);
        DynamicObject operationManageObj = MANAGE_SERVICE_HELPER.getDynamicObjectOneByEmployeeId(employeeId);
        if (operationManageObj != null) {
            LOG.info("CreateOperationManageService.addOperationManage has exit data employeeId : {}",employeeId);
            // An existing entry keeps its activation status, and no history record is written;
            // only lastlogintime moves to now.
            operationManageObj.set("lastlogintime", DateUtils.nowDateTime());
            MANAGE_SERVICE_HELPER.updateOne(operationManageObj);
            return operationManageObj;
        }
        // A new entry starts with status A, and its activation, first-login and last-login times
        // are set to now.
        operationManageObj = buillOperationMangeObj(employeeId, ActivationStatus.A);
        doSaveDb(operationManageObj);
        return operationManageObj;
    }

    /**
     * Saves the new entry and its first history record as one unit; the record is built only after
     * saveOne and copies the entry's id.
     */
    private void doSaveDb(DynamicObject operationManageObj) {
        try (TXHandle tx = TX.required()) {
            try {
                MANAGE_SERVICE_HELPER.saveOne(operationManageObj);
                DynamicObject operationmanagerdObj = buildOperationmanagerd(operationManageObj, ActivationStatus.A, OperatevalEnum.A);
                MANAGE_RECORD_SERVICE_HELPER.saveOne(operationmanagerdObj);
            }
            catch (Exception e) {
                LOG.error("CreateOperationManageService.doSaveDb error ", e);
                // Marking rollback before rethrowing makes neither the entry nor the record commit
                // when either save fails.
                tx.markRollback();
                // The original exception is wrapped, so callers see a TSCBizException carrying the
                // cause.
                throw new TSCBizException(e);
            }
        }
    }


    /**
     * 取消申请
     */
    public void cancelToUpdateOperationManage(Long employeeId) {
        LOG.info("CreateOperationManageService.cancelToUpdateOperationManage employeeId : {}",employeeId);

        // If no entry exists for the employee, nothing is cancelled and no record is written.
        DynamicObject operationMangeObj =
            MANAGE_SERVICE_HELPER.loadDynamicObject(new QFilter("employee", "=", employeeId));
        if (operationMangeObj == null) {
            return;
        }

        // Only entries in status B are cancelled; any other status leaves the entry untouched and
        // writes no record.
        if(ActivationStatus.B.code.equals(operationMangeObj.getString("activationstatus"))){
            LOG.info("CreateOperationManageService.cancelToUpdateOperationManage start");
            operationMangeObj.set("activationstatus", ActivationStatus.D.code);
            operationMangeObj.set("activationtime", DateUtils.nowDateTime());
            operationMangeObj.set("user", RequestContext.get().getCurrUserId());

            // The D/D record is built before the transaction opens, but it is saved inside it
            // together with the entry update.
            DynamicObject operationmanagerdObj = buildOperationmanagerd(operationMangeObj, ActivationStatus.D, OperatevalEnum.D);
            try (TXHandle tx = TX.nested()) {
                try {
                    MANAGE_SERVICE_HELPER.updateOne(operationMangeObj);
                    MANAGE_RECORD_SERVICE_HELPER.saveOne(operationmanagerdObj);
                }
                catch (Exception e) {
                    LOG.error("CreateOperationManageService.cancelToUpdateOperationManage error :",e);
                    tx.markRollback();
                    // Callers get a fixed message; the underlying exception appears only in the
                    // error log.
                    throw new KDBizException("CreateOperationManageService.cancelToUpdateOperationManage error");
                }
            }
        }
    }


    /**
     * Builds an unsaved history record that references the entry by its id and stamps the current
     * user and time; the caller must save it.
     */
    public DynamicObject buildOperationmanagerd(DynamicObject operationManageObj, ActivationStatus activationStatus, OperatevalEnum operatevalEnum) {
        DynamicObject operationManagerdObj = BusinessDataServiceHelper.newDynamicObject("tsirm_operationmanagerd");
        operationManagerdObj.set("operationmanage", operationManageObj.get("id"));
        operationManagerdObj.set("activationstatus", activationStatus.code);
        operationManagerdObj.set("user", RequestContext.get().getCurrUserId());
        operationManagerdObj.set("activationtime", DateUtils.nowDateTime());
        operationManagerdObj.set("operateval", operatevalEnum.code);
        return operationManagerdObj;
    }


    /**
     * Builds an unsaved entry; each timestamp comes from a separate nowDateTime call, and the
     * current user is recorded as the operator.
     */
    public DynamicObject buillOperationMangeObj(Long employeeId, ActivationStatus activationStatus) {
        DynamicObject operationManageObj = BusinessDataServiceHelper.newDynamicObject("tsirm_operationmanage");
        operationManageObj.set("employee", employeeId);
        operationManageObj.set("activationstatus", activationStatus.code);
        operationManageObj.set("activationtime", DateUtils.nowDateTime());
        operationManageObj.set("lastlogintime", DateUtils.nowDateTime());
        operationManageObj.set("firstlogintime", DateUtils.nowDateTime());
        operationManageObj.set("user", RequestContext.get().getCurrUserId());
        return operationManageObj;
    }

    /**
     * The enum constant creates the single service instance once, when the enum is initialised.
     */
    public enum Singleton {
        INSTANCE;
        private final CreateOperationManageService instance;
        Singleton(){
            this.instance = new CreateOperationManageService();
        }

        public CreateOperationManageService getInstance(){
            return instance;
        }
    }
}
