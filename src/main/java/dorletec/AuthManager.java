/*
 * Holds the authenticator state for one user: the remote AuthenticatorManager, the current user
 * id, and the certificate storage that AuthBindListener writes into. requestDkdCert sets the user
 * on both this object and the storage. It should run before bindAuth, because bindAuth puts
 * this.userId into the payload. isCertMissing decides whether the stored device certificate for a
 * type must be obtained again. bindAuth clears that certificate and starts a bind whose outcome
 * arrives through AuthBindListener.
 */
package dorletec;

import app.ble.util.HexCodec;

import sdk.kpp.remote.storage.CertificateStorage;

import app.kpp.async.AsyncResult;
import app.kpp.async.Gate;

import android.text.TextUtils;

import app.auth.remote.AuthenticatorManager;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.uauth.UAuthApi;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {

    public AuthManager() {
        this.gate = new Gate();
        this.certStore = new CertificateStorage();
    }

    public final Gate gate;

    public AuthenticatorManager dkdService;

    public String userId;

    public CertificateStorage certStore;

    /**
     * dkdService must already be set, which AuthenticatorInitCallback does. The result completes whenever
     * changeUserReference calls back, whatever the Boolean.
     */
    public AsyncResult<Void> requestDkdCert(final String userId) {
        AsyncResult completer = new AsyncResult<>();
        this.userId = userId;
        this.certStore.setUserId(userId);
        // The array {2} is the same value 2 that isCertMissing checks with isCredentialBound.
        this.dkdService.changeUserReference(userId, new int[]{2}, new BooleanCompletionAdapter(this, completer));
        return completer;
    }

    /**
     * Returns false in one case only: a credential is bound, a certificate id is stored, and that
     * certificate parses and is within its validity period. In that case the type is also recorded
     * as auth_type. An exception from the service, a stored id with no bound credential (the
     * stored certificate is then removed), or any read or parse error all return true.
     */
    public boolean isCertMissing(UAuthApi.AuthenticatorType auType) {
        String type = auType.name();
        String dkdHash = this.certStore.getDkdCertId(type);
        try {
            if (!this.dkdService.isCredentialBound(auType, 2)) {
                GlobalLog.info("KPP-AuthManager", "no user credential for type " + type);
                if (dkdHash != null) {
                    GlobalLog.info("KPP-AuthManager", "dkd cert of type " + type + " needs to be deleted");
                    this.certStore.removeCert(type);
                }
                return true;
            }
        } catch (Exception e) {
            return true;
        }

        if (dkdHash == null) {
            GlobalLog.info("KPP-AuthManager", "dkd cert of type " + type + " does not exist");
            return true;
        }
        try {
            // The stored id is a hex string used to fetch the raw certificate. The first 13 bytes
            // are skipped and the rest is parsed as X.509. A result shorter than 13 bytes makes
            // the array size negative, which the general catch turns into true.
            byte[] dkdCert = DkfBase.dkdCertGet(HexCodec.decode(dkdHash.toCharArray()));
            byte[] buffer = new byte[dkdCert.length - 13];
            System.arraycopy(dkdCert, 13, buffer, 0, buffer.length);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(buffer));
            // checkValidity throws a CertificateException subtype when the certificate is expired
            // or not yet valid, which returns true.
            certificate.checkValidity();
            GlobalLog.info("KPP-AuthManager", "valid dkd cert of type " + type);
            this.certStore.putString("auth_type", type);
            return false;
        } catch (CertificateException e) {
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public boolean isGateOpen() {
        return gate.isOpen();
    }


    /**
     * Builds a JSON payload with deviceId, userId and subMobile. Every error completes the
     * returned AsyncResult instead of being thrown, and the result string is supplied later by
     * AuthBindListener.
     */
    public AsyncResult<String> bindAuth(AuthenticatorManager authenticatorManager, String mobileId, String mobile, final String signingKey, UAuthApi.AuthenticatorType authType) {

        final AsyncResult<String> completer = new AsyncResult<>();
        String sPayload;
        try {
            JSONObject payload = new JSONObject();
            payload.put("deviceId", mobileId);
            payload.put("userId", this.userId);
            payload.put("subMobile", mobile);
            sPayload = String.valueOf(payload);
        } catch (JSONException e) {
            completer.setError(e);
            return completer;
        }
        GlobalLog.info("KPP-AuthManager", "bind object " + sPayload);
        final String authTypeName = authType.name();
        GlobalLog.info("bind auth_type", authTypeName);
        if (TextUtils.isEmpty(authTypeName)) {
            completer.setError(new KPPException(2001003, "Invalid type"));
            return completer;
        }
        try {

            // The stored certificate for this type is removed before the bind starts.
            // isCertMissing therefore reports it missing from now on, whether or not the bind
            // succeeds.
            certStore.removeCert(authTypeName);
            authenticatorManager.bindCredential(sPayload, "#########sampleNonce", 2, authType, new AuthBindListener(this, authType, authTypeName, completer));
        } catch (Exception e) {
            e.printStackTrace();
            completer.setError(new KPPException(2004001, e.getMessage()));
        }
        return completer;
    }
}
