/* Stand-in for kd.bos.form.events.FilterContainerInitArgs of Kingdee Cosmic platform: the arguments of a list's filter bar being built. */
package kd.bos.form.events;

public class FilterContainerInitArgs {

    private final FilterContainerInitEvent filterContainerInitEvent = new FilterContainerInitEvent();

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }
}
