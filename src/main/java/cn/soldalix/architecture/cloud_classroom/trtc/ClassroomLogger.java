/*
 * Thin static wrapper that passes tagged classroom log lines to FileLogger.debug.
 */
package cn.soldalix.architecture.cloud_classroom.trtc;

import cn.soldalix.groups.utils.FileLogger;

import java.util.concurrent.atomic.AtomicInteger;

public final class ClassroomLogger {
    static {
        new AtomicInteger();
    }

    public static void log(String tag,String  content){
        FileLogger.debug(tag,content);
    }
}
