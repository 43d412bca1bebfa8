/*
 * Defines the hooks a candidate-file action handler can implement. Each of five events has a
 * support predicate and a handler: before-item-click, item-click, before-operation,
 * after-operation and close-callback. The defaults return false and do nothing, so an
 * implementation overrides only the events it handles.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;

/**
 * 候选人 处理类
 */
public interface AppFileOperate {

    default boolean supportBeforeItemClick(BeforeItemClickEvent evt) {
        return false;
    }

    default void handleBeforeItemClick(AbstractFormPlugin plugin, BeforeItemClickEvent evt) {
    }

    default boolean supportItemClick(ItemClickEvent evt) {
        return false;
    }

    default void handleItemClick(AbstractFormPlugin plugin, ItemClickEvent evt) {

    }

    default boolean supportBefore(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        return false;
    }

    default void handleBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args) {

    }

    default boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return false;
    }

    default void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {

    }

    default boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return false;
    }

    default void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {

    }

    /**
     * A list plugin is reloaded through the list helper. Any other form runs its own "refresh"
     * operation instead.
     */
    default void refresh(AbstractFormPlugin plugin) {
        if (plugin instanceof AbstractListPlugin) {
            AppFileListHelper.reload((AbstractListPlugin) plugin);
        } else {
            plugin.getView().invokeOperation("refresh");
        }
    }
}
