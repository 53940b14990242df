/*
 * Handles the DKD certificate the app returns for AuthSuccessCallback's request and settles that
 * request's AsyncResult. onCertReceived decodes the Base64 certificate, stores a JSON record with
 * its SHA-256 hash, serial number and Base64 text under keys suffixed with the current auth type,
 * then installs it through DkfBase; a storing failure gives error 2003001, an install failure
 * 2003002, and success sets a null result. onError forwards the app's code and message as the
 * error.
 */
package app.kpp.service.bridge;

import app.authresult.StringUtils2;
import app.ble.util.HexCodec;
import kpp.callback.DkdCallback;
import app.kpp.async.AsyncResult;

import android.util.Base64;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONObject;

public class DkdCertCallback extends DkdCallback.Stub {
    public final AsyncResult callback;
    public final AuthSuccessCallback holder;

    public DkdCertCallback(AuthSuccessCallback authSuccessCallback, AsyncResult asyncResult) {
        this.holder = authSuccessCallback;
        this.callback = asyncResult;
    }

    @Override // kpp.callback.DkdCallback
    public void onCertReceived(String str) {
        JSONObject jSONObject;
        this.holder.service.kppLog.logInfoMessage(KPPService.TAG, "base 64 dkdCert: " + str);
        try {
            jSONObject = new JSONObject();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // Base64 flag 0 is Base64.DEFAULT; the same string is decoded again for each later
            // use.
            messageDigest.update(Base64.decode(str, 0));
            jSONObject.put("hash" + KPPService.getAuthType(this.holder.service), HexCodec.toHex(messageDigest.digest()));
            // The serial number is written as uppercase hex; for example, a serial of 255 becomes
            // "FF".
            jSONObject.put("sn" + KPPService.getAuthType(this.holder.service), ((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.decode(str, 0)))).getSerialNumber().toString(16).toUpperCase());
            jSONObject.put("dkdCert" + KPPService.getAuthType(this.holder.service), str);
            this.holder.service.store.removeCert(KPPService.getAuthType(this.holder.service));
            // Records in dkdMap.txt are separated by a "###" entry appended after each JSON
            // object.
            this.holder.service.store.append("dkdMap.txt", String.valueOf(jSONObject));
            this.holder.service.store.append("dkdMap.txt", "###");
            this.holder.service.kppLog.logInfoMessage(KPPService.TAG, "dkd cert is: " + HexCodec.toHexString(Base64.decode(str, 0), true));
            this.holder.service.kppLog.logInfoMessage(KPPService.TAG, "dkd cert is: " + Base64.decode(str, 0).length);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse, hash or storage failure returns before install, so the certificate is not
            // installed and passFlag is left unchanged.
            this.callback.setError(new KPPException(2003001, e.getMessage()));
            return;
        }
        try {
            DkfBase.dkdInstall(Base64.decode(str, 0));
            this.holder.service.kppLog.logInfoMessage(KPPService.TAG, "Install dkd cert success");
        } catch (Exception e2) {
            e2.printStackTrace();
            // passFlag records the install outcome: false here and in onError, true only after
            // dkdInstall returns normally.
            KPPService.passFlag(this.holder.service, false);
            StringBuilder message = StringUtils2.newStringBuilder("Install dkd cert failure");
            message.append(e2.getMessage());
            this.holder.service.kppLog.logErrorMessage(KPPService.TAG, message.toString());
            this.callback.setError(new KPPException(2003002, e2.getMessage()));
            return;
        }
        KPPService.passFlag(this.holder.service, true);
        this.callback.setResult(null);
    }

    @Override // kpp.callback.DkdCallback
    public void onError(int i, String str) {
        KPPService.passFlag(this.holder.service, false);
        this.callback.setError(new KPPException(i, str));
    }

    @Override // kpp.callback.DkdCallback
    public void onList(String[] strArr) {
    }

    @Override // kpp.callback.DkdCallback
    public void onWarning(int i, String str) {
    }
}
