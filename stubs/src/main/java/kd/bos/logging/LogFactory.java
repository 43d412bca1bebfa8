/*
 * Stand-in for kd.bos.logging.LogFactory of Kingdee Cosmic platform: logs written through slf4j
 * (no binding here, so they are dropped unless one is on the class path).
 */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = LoggerFactory.getLogger(name);
        return new Log() {
            @Override
            public void info(String msg) {
                logger.info(msg);
            }

            @Override
            public void info(String format, Object... args) {
                logger.info(format, args);
            }

            @Override
            public void debug(String msg) {
                logger.debug(msg);
            }

            @Override
            public void debug(String format, Object... args) {
                logger.debug(format, args);
            }

            @Override
            public void warn(String msg) {
                logger.warn(msg);
            }

            @Override
            public void warn(String format, Object... args) {
                logger.warn(format, args);
            }

            @Override
            public void error(String msg) {
                logger.error(msg);
            }

            @Override
            public void error(String format, Object... args) {
                logger.error(format, args);
            }

            @Override
            public void error(Throwable t) {
                logger.error(String.valueOf(t), t);
            }
        };
    }
}
