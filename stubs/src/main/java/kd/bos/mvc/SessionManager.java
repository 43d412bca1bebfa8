/* Stand-in for kd.bos.mvc.SessionManager of Kingdee Cosmic platform: the current session, which finds open views by page id. */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    /** Called by a view when it opens. */
    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    /** Called by a view when it closes. */
    public void unregister(IFormView view) {
        views.remove(view.getPageId());
    }

    /** Forgets every open view: a new run starts with none. */
    public void clear() {
        views.clear();
    }
}
