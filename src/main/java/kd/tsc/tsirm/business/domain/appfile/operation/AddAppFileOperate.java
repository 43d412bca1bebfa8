/*
 * Reacts to finished candidate-adding operations by opening the follow-up page that matches each
 * one. supportAfter accepts an operation key only if it is in ADD_OP_SETS, and handleAfter then
 * switches on that same key. No page opens when the operation result is absent or unsuccessful.
 * The invite-update path takes a resume id from the view's loaded data entity, and the import path
 * opens a modal import wizard with fixed parameters.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

/**
 * 增加候选人 处理类
 */
public class AddAppFileOperate implements AppFileOperate{

    /**
     * Keys accepted by supportAfter; each needs a case in handleAfter to have any effect, and
     * "viewimtresult" is accepted but opens nothing.
     */
    private static final Set<String> ADD_OP_SETS = Sets.newHashSet("openfillresadd",
            "analysisresadd",
            "importtpladd","viewimtresult", "inviteupdate");

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        return ADD_OP_SETS.contains(operateKey);
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        // A null result is treated the same as a failure, so no page opens.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            switch (args.getOperateKey()) {
                case "openfillresadd":
                    AppFileHelper.showFillAddCandidatePage(plugin.getView());
                    break;
                case "analysisresadd":
                    plugin.getView().showForm(FormShowHelper
                            .createFormShowParameter("tsirm_addcandidate", null,
                                    ShowType.MainNewTabPage, null));
                    break;
                case "importtpladd":
                    this.importSysTpl(plugin);
                    break;
                case "inviteupdate":
                    this.inviteUpdateRsm(plugin);
                    break;
                case "viewimtresult":
                default:
                    break;
            }
        }
    }

    private void inviteUpdateRsm(AbstractFormPlugin plugin) {
        DynamicObject appFileObject = plugin.getView().getModel().getDataEntity();
        // The id is read through the "appres" reference, so the form's data entity must carry that
        // property or the lookup fails here.
        this.handleAppFileInviteUpdate(appFileObject.getLong("appres.id"), plugin);
    }

    private void importSysTpl(AbstractFormPlugin plugin) {
        // Exactly five entries are put below, matching the expected size given here.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(5);
        params.put("ServiceAppId", "tsrbs");
        params.put("CheckRightAppId", (Object)null);
        params.put("BillFormId", "tsirm_appfile_view");
        params.put("ListName", "候选人列表");
        params.put("ImportPlugin", "kd.tsc.tsrbs.formplugin.web.resume.ImportResumePlugin");
        plugin.getView().showForm(FormShowHelper.createFormShowParameter("tsrbs_importstart", (String)null, ShowType.Modal, params));
    }

    private void handleAppFileInviteUpdate(long rsmId, AbstractFormPlugin plugin){
        FormShowParameter showParameter = FormShowHelper.createFormShowParameter("tsirm_srrsminviteupdate", null, ShowType.MainNewTabPage, null);
        // The resume id reaches the opened page as custom parameter "objId".
        showParameter.setCustomParam("objId", (Object)rsmId);
        plugin.getView().showForm(showParameter);
    }
}
