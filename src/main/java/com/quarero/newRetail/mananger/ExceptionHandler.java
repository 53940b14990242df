/*
 * Turns any Throwable into a message for the user in two steps: it first reduces the throwable to
 * an error code, then looks that code up through HttpExceptionConvertor.convert, falling back to a
 * fixed general message when the lookup yields nothing.
 */
package com.quarero.newRetail.mananger;

import android.text.TextUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import timber.log.Timber;

public class ExceptionHandler {

   private static final String ERROR_CODE_GLOBAL_STRING = "系统异常，请稍后再试！";
    /**
     * 将{@link Throwable} 转化成{@link String}。
     *
     * @param throwable 异常
     * @return 异常描述
     */
    public static String handleException(Throwable throwable) {
        Timber.tag("ExceptionHandler").w("---handleException --" + throwable.getMessage());
        String errorCode = throwable.getMessage();
        if (throwable instanceof HttpException) {
            errorCode = ((HttpException) throwable).getErrorCode();
        } else if (throwable instanceof SocketTimeoutException) {
            errorCode = "time out";
        } else if (throwable instanceof UnknownHostException) {
            // An unresolvable host is treated the same as a timeout, so it shows the timeout
            // message.
            errorCode = "time out";
        } else {
            if (errorCode == null) {
                errorCode = "";
            }
            // Each matching check replaces the code with its keyword, so later checks see only
            // that keyword: a message holding both "timeout" and "failed to connect" ends as "time
            // out".
            if (errorCode.contains("time out") || errorCode.contains("timeout") || errorCode.contains("timed out")) {
                errorCode = "time out";
            }
            if (errorCode.contains("failed to connect")) {
                errorCode = "failed to connect";
            }

            if (errorCode.contains("json parse error")) {
                errorCode = "json parse error";
            }

            if (TextUtils.isEmpty(errorCode)) {
                errorCode = "system error";
            }
        }
        //转换对应的错误码描述.
        String errorMsg = HttpExceptionConvertor.convert(errorCode);
        if (TextUtils.isEmpty(errorMsg)) {
            //当未找到对应的错误码描述时，直接提示系统异常.
            errorMsg = ERROR_CODE_GLOBAL_STRING;

        }

        return errorMsg;
    }
}
