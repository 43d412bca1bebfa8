/*
 * Stand-in for kd.bos.form.cardentry.CardEntry of Kingdee Cosmic platform: an entry shown as cards. It
 * keeps the field controls of a card and which child controls are shown on which row.
 */
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;

public class CardEntry extends EntryGrid {

    private final List<FieldEdit> fieldEdits = new ArrayList<>();
    private final Map<String, Boolean> childVisible = new HashMap<>();

    public CardEntry(String key) {
        super(key);
    }

    public List<FieldEdit> getFieldEdits() {
        return fieldEdits;
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            childVisible.put(key + "#" + row, visible);
        }
    }

    /** Whether child control {@code key} was shown (true), hidden (false) or left alone (null) on row {@code row}. */
    public Boolean isChildVisible(String key, int row) {
        return childVisible.get(key + "#" + row);
    }
}
