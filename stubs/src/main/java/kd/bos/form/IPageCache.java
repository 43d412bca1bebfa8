/* Stand-in for kd.bos.form.IPageCache of Kingdee Cosmic platform: a page's cache of texts by key. */
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    Map<String, String> getAll();
}
