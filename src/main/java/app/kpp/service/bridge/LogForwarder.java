/*
 * Log sink for a BLE log bridge. It passes each tag and message to the service's log interface
 * only while the service logger is enabled, and drops them otherwise.
 */
package app.kpp.service.bridge;

import com.fennetix.kppsdkv2.service.KPPService;

import app.ble.util.LogBridgeHolder;
import dorletec.KppLogger;

public class LogForwarder implements LogBridgeHolder.LogSink {
    public final KPPService service;

    public LogForwarder(KPPService service) {
        this.service = service;
    }

    @Override
    public void log(String tag, String message) {
        KppLogger logUtil = service.kppLog;
        if (logUtil.enabled) {
            logUtil.logInterface.log(tag, message);
        }
    }
}
