/*
 * Host stand-in (not the report platform's code): makes the host's logs.
 */
package kd.bos.logging;

import org.slf4j.LoggerFactory;

public class LogFactory {
    public static Log getLog(String name) {
        return new Log(LoggerFactory.getLogger(name));
    }
}
