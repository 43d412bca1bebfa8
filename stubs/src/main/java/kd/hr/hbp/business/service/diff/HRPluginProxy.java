/*
 * Stand-in for kd.hr.hbp.business.service.diff.HRPluginProxy of Kingdee HR platform: calls the extensions
 * of one extension point. callBefore/callAfter run the deployed extensions (none here);
 * callReplaceIfPresent runs them in place of the default implementation, or the default when there is
 * none (the function gets null when there is no default either). Each call gives the list of answers.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultImpl;
    private final List<T> extensions = Collections.emptyList();

    HRPluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    public <R> List<R> callBefore(Function<T, R> call) {
        return callAll(extensions, call);
    }

    public <R> List<R> callAfter(Function<T, R> call) {
        return callAll(extensions, call);
    }

    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        if (!extensions.isEmpty()) {
            return callAll(extensions, call);
        }
        List<R> answers = new ArrayList<>(1);
        answers.add(call.apply(defaultImpl));
        return answers;
    }

    private static <T, R> List<R> callAll(List<T> plugins, Function<T, R> call) {
        List<R> answers = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            answers.add(call.apply(plugin));
        }
        return answers;
    }
}
