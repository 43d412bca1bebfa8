/*
 * Stand-in for kd.hr.hbp.common.util.NumberGenerater of Kingdee HR platform: unique numbers made of a
 * prefix, the time stamp and an in-process counter.
 */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class NumberGenerater {

    private static final NumberGenerater INSTANCE = new NumberGenerater();

    private final AtomicLong counter = new AtomicLong();

    private NumberGenerater() {
    }

    public static NumberGenerater getInstance() {
        return INSTANCE;
    }

    public String generaterNextNumber(Date date, String prefix) {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date == null ? new Date() : date);
        return (prefix == null ? "" : prefix) + stamp + String.format("%04d", counter.incrementAndGet() % 10000);
    }
}
