/*
 * Logging contract in which five methods each take a tag, a message and varargs arguments, and one
 * takes a tag, a Throwable and a format string.
 */
package com.fennetix.common.utils;

public interface ILogger {
    void d(String tag, String message, Object... args);
    void e(String tag, String message, Object... args);
    void w(String tag, String message, Object... args);
    void i(String tag, String message, Object... args);
    void v(String tag, String message, Object... args);
    void printErrStackTrace(String tag, Throwable tr, String format);
}
