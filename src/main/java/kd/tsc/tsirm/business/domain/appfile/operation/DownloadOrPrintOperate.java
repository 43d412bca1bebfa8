/*
 * After any of four download or print operation keys, the code runs the view's "printpreview"
 * operation and sends the view's form actions. Only when the preview succeeds does it record a
 * print-resume operation for the current record's id, under the recruiter role name.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 下载/打印简历的操作服务
 */
public class DownloadOrPrintOperate implements AppFileOperate {
    /**
     * These operation keys are handled identically, since handleAfter does not look at which one
     * fired.
     */
    private final Set<String> operates = Sets.newHashSet("downloadappfile"
            , "printappfile"
            , "downloadfile"
            , "printfile");

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs args) {
        return operates.contains(args.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        bosPrint(plugin);
    }

    /**
     * 调用打印预览，成功后记录打印操作
     *
     * @param plugin 作用插件
     */
    private void bosPrint(AbstractFormPlugin plugin) {
        OperationResult operationResult = plugin.getView().invokeOperation("printpreview");

        plugin.getView().sendFormAction(plugin.getView());

        // 记录打印简历操作记录
        if (operationResult.isSuccess()) {
            // Whichever key fired, the record always holds exactly one id, taken from the model's
            // current data entity.
            List<Long> appFileIdList = Collections.singletonList(plugin.getView().getModel().getDataEntity().
                    getLong("id"));

            AppFileOpRecordService.getInstance().
                    sendOpRecord(AppFileResManagerHelper.getRecRoleName(),
                            OpDefEnum.TSIRM_PRINT_APPFILE, appFileIdList,
                            null);
        }
    }

}
