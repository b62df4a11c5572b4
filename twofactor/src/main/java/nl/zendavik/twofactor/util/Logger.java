/*
 * Prints lines to standard output, tagged with the plugin version and a LoggerType name, e.g.
 * [2FA-version/ERROR] msg.
 */
package nl.zendavik.twofactor.util;

import nl.zendavik.twofactor.Main;

public class Logger {
    public static void info(String msg, LoggerType type) {
        System.out.println("[2FA-"+ Main.getInstance().getDescription().getVersion() + "/" + type.name().toUpperCase() + "] " + msg);
    }

    public enum LoggerType {
        ERROR,
        WARNING,
        INFO,
        UPDATE
    }
}
