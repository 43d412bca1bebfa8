/*
 * A singleton helper used by the message senders. setOperatorParam writes the current user's
 * department and company names into a caller's parameter map. The queryPositionById overloads load
 * position records from the "tsirm_position" entity, either one record by id or an array of
 * records for a list of ids. The constructor is private, so the one instance is built eagerly when
 * the class loads and is obtained through getInstance.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 消息中心&通知 公共业务层
 */
public class SendMsgServiceHelper {

    /**
     * 设定发送人私有参数
     *
     * @param paramMap
     */
    public void setOperatorParam(Map<String, Object> paramMap) {
        // The user comes from the request context, so the names reflect whoever is running the
        // current request.
        long currUserId = RequestContext.get().getCurrUserId();

        // 操作人公司&部门
        long userMainOrgId = UserServiceHelper.getUserMainOrgId(currUserId);
        Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(userMainOrgId);
        DynamicObject userMainOrg = BusinessDataServiceHelper.loadSingle(userMainOrgId, "bos_org", "name");
        // A missing org record gives an empty department name instead of null.
        String departmentName = Optional.ofNullable(userMainOrg).map(m -> m.getString("name")).orElseGet(() -> "");

        String companyName = "";
        // An empty company map means no company was resolved from the user's main org, so the
        // company name falls back to the root node text of org view "01".
        if (companyfromOrg.size() > 0) {
            companyName = (String) companyfromOrg.get("name");
        } else {
            OrgTreeParam param = new OrgTreeParam();
            param.setOrgViewNumber("01");
            TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
            rootNode.getText();
            // 当前租户下的默认公司
            companyName = rootNode.getText();
        }

        // Both keys are written on every call, replacing any values the map already held under
        // them.
        paramMap.put("departmentname", departmentName);
        paramMap.put("companyname", companyName);
    }

    public DynamicObject queryPositionById(Long positionId) {
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper(PAGE_TSPR_POSITION);
        return positionHelper.loadSingle(positionId);
    }

    public DynamicObject[] queryPositionById(List<Long> positionIdList) {
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper(PAGE_TSPR_POSITION);
        return positionHelper.loadDynamicObjectArray(positionIdList.toArray());
    }

    public static final String PAGE_TSPR_POSITION = "tsirm_position";

    private SendMsgServiceHelper() {
        super();
    }

    /**
     * Initialized eagerly and never reassigned, so getInstance always returns this one object.
     */
    private static SendMsgServiceHelper sendMsgServiceHelper = new SendMsgServiceHelper();

    public static SendMsgServiceHelper getInstance() {
        return sendMsgServiceHelper;
    }
}
