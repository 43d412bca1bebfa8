/*
 * Stand-in for kd.bos.entity.property.ComboProp of Kingdee Cosmic platform: a drop-down field
 * whose items map a value to its caption.
 */
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

public class ComboProp extends FieldProp {

    private final Map<String, String> items = new LinkedHashMap<>();

    public ComboProp() {
    }

    public ComboProp(String name) {
        super(name, String.class);
    }

    public void addItem(String value, String caption) {
        items.put(value, caption);
    }

    /** The caption of the item whose value is {@code value}. */
    public String getItemByName(String value) {
        return items.getOrDefault(value, value);
    }
}
