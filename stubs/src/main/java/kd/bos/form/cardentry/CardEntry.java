/*
 * Stand-in for kd.bos.form.cardentry.CardEntry of Kingdee Cosmic platform: an entry shown as cards. It
 * keeps the field controls of a card.
 */
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;

public class CardEntry extends EntryGrid {

    private final List<FieldEdit> fieldEdits = new ArrayList<>();

    public CardEntry(String key) {
        super(key);
    }

    public List<FieldEdit> getFieldEdits() {
        return fieldEdits;
    }

    /** Nothing to show or hide without a client. */
    public void setChildVisible(boolean visible, int row, String... keys) {
    }
}
