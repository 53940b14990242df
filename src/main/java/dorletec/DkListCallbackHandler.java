/*
 * Relays each DK list callback as a Message to DkListMessenger.handler, so that the target set by
 * DkListMessenger.answerTo handles it on the main thread. The what codes 33 to 36 must match the
 * ones that handler dispatches on. Id lists travel in the data bundle under "dkIds"; the other
 * payloads travel in obj. The handler field stays null until answerTo runs, and sendMessage would
 * then throw.
 */
package dorletec;

import android.os.Message;

import com.fennetix.kppsdkv2.digitalkey.callback.DKListCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.ArrayList;

public final class DkListCallbackHandler extends DKListCallback {
    @Override
    public void onGetDkIdListSuccess(ArrayList<String> dkIds) {
        Message message = Message.obtain();
        message.what = 33;
        message.getData().putStringArrayList("dkIds", dkIds);
        DkListMessenger.handler.sendMessage(message);

    }

    @Override
    public void onGetDkIdListFailure(KPPException exception) {
        Message message = Message.obtain();
        message.what = 34;
        message.obj = exception;
        DkListMessenger.handler.sendMessage(message);
    }

    @Override
    public void onGetDkListSuccess(ArrayList<String> dks) {
        Message message = Message.obtain();
        message.what = 35;
        message.obj = dks;
        DkListMessenger.handler.sendMessage(message);
    }

    @Override
    public void onGetDkListFailure(KPPException exception) {
        Message message = Message.obtain();
        message.what = 36;
        message.obj = exception;
        DkListMessenger.handler.sendMessage(message);
    }
}
