/*
 * Stand-in for kd.bos.id.IDService of Kingdee Cosmic platform: new ids from the in-memory store.
 */
package kd.bos.id;

public class IDService {

    private static final IDService INSTANCE = new IDService();

    public static IDService get() {
        return INSTANCE;
    }

    public long[] genLongIds(int count) {
        return ID.genLongIds(count);
    }
}
