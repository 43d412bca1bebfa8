/*
 * Stand-in for kd.bos.logging.Log of Kingdee Cosmic platform: the code's log, handed to slf4j.
 */
package kd.bos.logging;

public interface Log {

    void info(String msg);

    void info(String format, Object... args);

    void debug(String msg);

    void debug(String format, Object... args);

    void warn(String msg);

    void warn(String format, Object... args);

    void error(String msg);

    void error(String format, Object... args);

    void error(Throwable t);
}
