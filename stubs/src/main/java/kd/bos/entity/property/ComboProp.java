/*
 * Stand-in for kd.bos.entity.property.ComboProp of Kingdee Cosmic platform: a drop-down field
 * (no items are kept: an item's caption is its value).
 */
package kd.bos.entity.property;

public class ComboProp extends FieldProp {

    public ComboProp() {
    }

    public ComboProp(String name) {
        super(name, String.class);
    }

    /** The caption of the item whose value is {@code value}: the value itself. */
    public String getItemByName(String value) {
        return value;
    }
}
