/* Stand-in for kd.bos.form.container.Container of Kingdee Cosmic platform: a container; keeps its child controls. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();

    public Container(String key) {
        super(key);
    }

    public List<Control> getItems() {
        return items;
    }

    public void addControls(List<Control> controls) {
        for (Control control : controls) {
            control.setView(getView());
            items.add(control);
        }
    }

    public void deleteControls(String... keys) {
        List<String> gone = Arrays.asList(keys);
        items.removeIf(c -> gone.contains(c.getKey()));
    }
}
