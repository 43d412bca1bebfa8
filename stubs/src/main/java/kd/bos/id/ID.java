/*
 * Stand-in for kd.bos.id.ID of Kingdee Cosmic platform: new ids, unique across all entities of the
 * in-memory store.
 */
package kd.bos.id;

import kd.stubs.store.DataStore;

public class ID {

    public static long genLongId() {
        return DataStore.get().nextId();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }
}
