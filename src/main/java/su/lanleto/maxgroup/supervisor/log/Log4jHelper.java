/*
 * On the first request for any logger, adds one console appender to the root logger, with a time,
 * level, logger-name and message pattern, and sets the root level to INFO. The method is
 * synchronized so that two first calls cannot both add an appender.
 */
package su.lanleto.maxgroup.supervisor.log;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Gives log4j loggers that write to the console, configured on first use.
 */
public class Log4jHelper {
    private static boolean configured = false;

    public static synchronized Logger getLogger(String name) {
        if (!configured) {
            Logger.getRootLogger().addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss} %-5p %c: %m%n")));
            Logger.getRootLogger().setLevel(Level.INFO);
            configured = true;
        }
        return Logger.getLogger(name);
    }
}
