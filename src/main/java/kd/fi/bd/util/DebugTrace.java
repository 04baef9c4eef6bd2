package kd.fi.bd.util;

/**
 * 调试跟踪：系统属性 fi.debugtrace 为 true 时执行跟踪动作
 */
public class DebugTrace {

    public static void action(Runnable action) {
        if (Boolean.getBoolean("fi.debugtrace")) {
            action.run();
        }
    }
}
