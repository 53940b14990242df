/*
 * Sends every SDK log call to Timber at info level, joining the tag and message with no separator.
 * Error calls also append the throwable's message.
 */
package com.quarero.newRetail.blue;

import com.fennetix.kppsdkv2.digitalkey.callback.LogInterface;

import timber.log.Timber;

class BlueControlLogImpl implements LogInterface {
    BlueControlLogImpl(BlueControlHelpUtils blueControlHelpUtils) {

    }

    @Override
    public void log(String tag, String msg) {
        Timber.i(tag + msg);
    }

    @Override
    public void logDebugMessage(String tag, String msg) {
        Timber.i(tag + msg);
    }

    @Override
    public void logErrorMessage(String tag, String msg, Throwable throwable) {
        Timber.i(tag + msg + throwable.getMessage());
    }

    @Override
    public void logInfoMessage(String tag, String msg) {
        Timber.i(tag + msg);
    }


}
