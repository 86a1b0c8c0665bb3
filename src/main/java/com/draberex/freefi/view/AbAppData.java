/*
 * Process-wide static switches for logging and listening, plus the log start time in milliseconds.
 */
package com.draberex.freefi.view;

public class AbAppData {

    /** 日志总开关 */
    public static boolean DEBUG = false;

    /** 是否开启监听 */
    public static boolean mMonitorOpened = false;

    /** 日志开始的毫秒级时间 */
    public static long startLogTimeInMillis = 0;
}
