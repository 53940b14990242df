/*
 * Holds the app's DownLoadCalibrationDataCallback so the service side can reach it. The
 * constructor keeps only the callback and stores nothing else.
 */
package dorletec;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.DownLoadCalibrationDataCallback;

/** The app's calibration-data downloader, as handed to the service. */
public class CalibrationDownloadAdapter {
    public final DownLoadCalibrationDataCallback callback;

    public CalibrationDownloadAdapter(KPPManager manager, DownLoadCalibrationDataCallback callback) {
        this.callback = callback;
    }
}
