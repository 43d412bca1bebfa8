/*
 * Routes the application-file form's UI events to registered operation handlers through one shared
 * instance. A static block fills one handler list per event type, and each public method walks its
 * list asking every handler whether it supports the event. In the before-click and
 * before-operation lists only the first supporting handler runs. In the after-operation and
 * close-callback lists every supporting handler runs, in registration order. Before a toolbar
 * click proceeds, the record's current process and stage decide whether the clicked operation is
 * still offered, and a stale click is cancelled.
 */
package kd.tsc.tsirm.business.domain.appfile.service.operation;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.operation.AddAppFileOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.AppFileFlowLockOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.AppFileOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.ArchiveOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.ArrangeIntvOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.BackgroundSurveyOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.ChangeStageStatusOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.DownloadOrPrintOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.EliminateOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.ExamOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.ExaminationOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.HireOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.ModLabelOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.OfferOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.RecommendFilterOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.RecoverOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.SaveTalentOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.SendMsgOperate;
import kd.tsc.tsirm.business.domain.appfile.operation.TransferPositionOperate;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description: 申请单操作服务
 */
public class AppFileOperateService {
    /**
     * Created eagerly at class load; the static block below then fills its lists, so callers of
     * getInstance get a fully wired instance.
     */
    private static AppFileOperateService singleInstance = new AppFileOperateService();
    /**
     * 操作链 before
     */
    private final List<AppFileOperate> beforeItemClickOperateList = Lists.newArrayList();
    private final List<AppFileOperate> itemClickOperateList = Lists.newArrayList();
    /**
     * OPERATE_BEFORE(前于操作)
     * 操作链 before
     */
    private final List<AppFileOperate> beforeOperateList = Lists.newArrayList();
    /**
     * 操作链 after
     */
    private final List<AppFileOperate> afterOperateList = Lists.newArrayList();

    /**
     * Handlers for dialog close callbacks; every handler that supports the event runs, not just
     * the first.
     */
    private final List<AppFileOperate> closeCallBackOperateList = Lists.newArrayList();

    static {
        //beforeItemClick
        singleInstance.beforeItemClickOperateList.add(new RecoverOperate());
        // Order matters here: dispatch stops at the first supporting handler, so an entry added
        // earlier shadows any later one that supports the same event.
        singleInstance.beforeItemClickOperateList.add(new AppFileFlowLockOperate());
        singleInstance.beforeItemClickOperateList.add(new ArchiveOperate());
        //beforeOperate
        singleInstance.beforeOperateList.add(new RecommendFilterOperate());
        // Same first-match rule as the click list, so the order of these five entries sets
        // precedence.
        singleInstance.beforeOperateList.add(new ArrangeIntvOperate());
        singleInstance.beforeOperateList.add(new SendMsgOperate());
        singleInstance.beforeOperateList.add(new HireOperate());
        singleInstance.beforeOperateList.add(new ExamOperate());
        //afterOperate
        singleInstance.afterOperateList.add(new EliminateOperate());
        // Every supporting handler in this list runs, in this order, so one completed operation
        // may trigger several handlers; types shared with the before lists are registered as
        // separate instances.
        singleInstance.afterOperateList.add(new TransferPositionOperate());
        singleInstance.afterOperateList.add(new ChangeStageStatusOperate());
        singleInstance.afterOperateList.add(new RecoverOperate());
        singleInstance.afterOperateList.add(new RecommendFilterOperate());
        singleInstance.afterOperateList.add(new ArrangeIntvOperate());
        singleInstance.afterOperateList.add(new SendMsgOperate());
        singleInstance.afterOperateList.add(new AddAppFileOperate());
        singleInstance.afterOperateList.add(new ModLabelOperate());
        singleInstance.afterOperateList.add(new HireOperate());
        singleInstance.afterOperateList.add(new ExamOperate());
        singleInstance.afterOperateList.add(new ExaminationOperate());
        singleInstance.afterOperateList.add(new BackgroundSurveyOperate());
        singleInstance.afterOperateList.add(new AppFileFlowLockOperate());
        singleInstance.afterOperateList.add(new OfferOperate());
        singleInstance.afterOperateList.add(new SaveTalentOperate());
        singleInstance.afterOperateList.add(new DownloadOrPrintOperate());
        singleInstance.afterOperateList.add(new ArchiveOperate());

        //closeCallBack
        singleInstance.closeCallBackOperateList.add(new EliminateOperate());
        // Close callbacks run through all matching handlers in this order, like the
        // after-operation list.
        singleInstance.closeCallBackOperateList.add(new ChangeStageStatusOperate());
        singleInstance.closeCallBackOperateList.add(new ExamOperate());
        singleInstance.closeCallBackOperateList.add(new ExaminationOperate());
        singleInstance.closeCallBackOperateList.add(new BackgroundSurveyOperate());
        singleInstance.closeCallBackOperateList.add(new ArrangeIntvOperate());
        singleInstance.closeCallBackOperateList.add(new RecommendFilterOperate());
        singleInstance.closeCallBackOperateList.add(new HireOperate());
        singleInstance.closeCallBackOperateList.add(new ModLabelOperate());
        singleInstance.closeCallBackOperateList.add(new OfferOperate());
        singleInstance.closeCallBackOperateList.add(new TransferPositionOperate());
        singleInstance.closeCallBackOperateList.add(new SaveTalentOperate());
        singleInstance.closeCallBackOperateList.add(new SendMsgOperate());
    }

    /**
     * Private so the eagerly built instance stays the only one.
     */
    private AppFileOperateService() {
    }

    public static AppFileOperateService getInstance() {
        return singleInstance;
    }

    /**
     * Runs in two phases: the first supporting click handler runs, then a staleness check runs
     * regardless of what that handler did, and it may cancel the click.
     */
    public void handleBeforeItemClick(AbstractFormPlugin plugin, BeforeItemClickEvent evt) {
        //beforeItemClick处理
        for (AppFileOperate appFileOperate : beforeItemClickOperateList) {
            // First match wins; the break keeps later handlers from seeing the event.
            if (appFileOperate.supportBeforeItemClick(evt)) {
                appFileOperate.handleBeforeItemClick(plugin, evt);
                break;
            }
        }

        //校验按钮是否无权限或是被隐藏
        String operationKey = evt.getOperationKey();
        //打印简历不拦截
        if (AppFileOperateEnum.PRINTFILE.getOpKey().equals(operationKey)) {
            // Printing a resume returns before the staleness check, so it is never cancelled here.
            return;
        }
        //特殊处理解锁为锁定从而获取按钮
        if (AppFileOperateEnum.UNLOCK.getOpKey().equals(operationKey) ||
            AppFileOperateEnum.UNLOCK.getOpRightKey().equals(operationKey)) {
            // Unlock has no visibility entry of its own, so it is checked under the lock key;
            // either unlock key maps to LOCK's op key.
            operationKey = AppFileOperateEnum.LOCK.getOpKey();
        }

        // An enum entry matches on either its op key or its right key; if no entry matches, the
        // event is left untouched.
        for (AppFileOperateEnum value : AppFileOperateEnum.values()) {
            //没有找到的操作跳过
            if (!operationKey.equals(value.getOpKey()) && !operationKey.equals(value.getOpRightKey())) {
                continue;
            }
            //操作可见性差一下数据是否过期
            DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
            // The process and stage ids come from the form's current data entity and decide which
            // operations should still be visible.
            long procId = dataEntity.getLong("recruproc.id");
            long stgId = dataEntity.getLong("recrustg.id");
            // The helper fills both empty lists in place; only the left collection is read below,
            // and it is compared with the enum's ctrl key.
            Pair<Collection<String>, Collection<String>> operationVisibleTuple = Pair.of(Lists.newArrayList(),
                    Lists.newArrayList());
            AppFileListHelper.handleOperateVisible(procId, stgId, operationVisibleTuple);
            //该操作不在显示的操作项里,则提示数据已过期
            if (operationVisibleTuple.getLeft().stream().noneMatch(ctrlKey -> value.getCtrlKey().equals(ctrlKey))) {
                // When the operation is not among those visible for the record's current process
                // and stage, the page is out of date, so the user gets a data-changed tip and the
                // click is cancelled.
                plugin.getView().showTipNotification(
                        AppFileResManagerHelper.getDataChangedTip());
                evt.setCancel(true);
            }
            // Stops after the first matching enum entry, so the visibility lookup runs at most
            // once per click.
            break;
        }
    }

    public void handleItemClick(AbstractFormPlugin plugin, ItemClickEvent itemClickEvent) {
        //itemClick处理
        for (AppFileOperate appFileOperate : itemClickOperateList) {
            // Only the first handler that supports the click runs.
            if (appFileOperate.supportItemClick(itemClickEvent)) {
                appFileOperate.handleItemClick(plugin, itemClickEvent);
                break;
            }
        }
    }

    /**
     * handle operate before
     *
     * @param plugin
     * @param beforeDoOperationEventArgs
     */
    public void handleOperateBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        //前置操作
        for (AppFileOperate appFileOperate : beforeOperateList) {
            // First supporting handler wins; this list holds five handlers, checked in
            // registration order.
            if (appFileOperate.supportBefore(beforeDoOperationEventArgs)) {
                appFileOperate.handleBefore(plugin, beforeDoOperationEventArgs);
                break;
            }
        }
    }

    /**
     * handle operate after
     *
     * @param plugin
     * @param afterDoOperationEventArgs
     */
    public void handleOperateAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs afterDoOperationEventArgs) {
        //操作后置处理
        for (AppFileOperate appFileOperate : afterOperateList) {
            // No break: each supporting handler runs, in list order.
            if (appFileOperate.supportAfter(afterDoOperationEventArgs)) {
                appFileOperate.handleAfter(plugin, afterDoOperationEventArgs);
            }
        }
    }

    /**
     * handle operate close callback
     *
     * @param plugin
     * @param closeCallBack
     */
    public void handleOperateCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        //关闭回调处理
        for (AppFileOperate appFileOperate : closeCallBackOperateList) {
            // No break: each supporting handler runs, in list order.
            if (appFileOperate.supportCloseCallBack(closeCallBack)) {
                appFileOperate.handleCloseCallBack(plugin, closeCallBack);
            }
        }
    }
}
