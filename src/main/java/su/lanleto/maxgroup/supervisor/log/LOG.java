/*
 * Static wrappers over one log4j Logger named "LOG", obtained from Log4jHelper. The two-argument
 * forms prefix the message with its tag, so tag "Net" and message "down" are logged as
 * "<Net>:down".
 */
package su.lanleto.maxgroup.supervisor.log;

import org.apache.log4j.Logger;

public class LOG{
    public static final Logger logger = Log4jHelper.getLogger("LOG");
    public static void info(String __message)
    {
        logger.info(__message);
    }
    public static void error(String __message)
    {
        logger.error(__message);
    }
    public static void warn(String __message)
    {
        logger.warn(__message);
    }
    public static void info(String __tag,String __message)
    {
        logger.info("<"+__tag+">:"+__message);
    }
    public static void error(String __tag,String __message)
    {
        logger.error("<"+__tag+">:"+__message);
    }
    public static void warn(String __tag,String __message)
    {
        logger.warn("<"+__tag+">:"+__message);
    }
}
