/*
 * Stand-in for kd.hr.hbp.business.service.diff.HRPluginProxy of Kingdee HR platform: calls the extensions
 * of one extension point. No extension is deployed here: callBefore/callAfter answer nothing and
 * callReplaceIfPresent runs the default implementation (the function gets null when there is none).
 * Each call gives the list of answers.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultImpl;

    HRPluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    public <R> List<R> callBefore(Function<T, R> call) {
        return new ArrayList<>();
    }

    public <R> List<R> callAfter(Function<T, R> call) {
        return new ArrayList<>();
    }

    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> answers = new ArrayList<>(1);
        answers.add(call.apply(defaultImpl));
        return answers;
    }
}
