// Stand-in for the SOTER key service (a device service in its own app, com.tencent.soter.soterserver):
// RSA keys per uid, an app secure key and named auth keys, held in this process; signing in
// sessions (initSign opens one over a challenge, finishSign signs it, SHA256withRSA).
package com.tencent.soter.soterserver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import app.keymaster.core.remote.TeltenoService;

import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

public class SoterKeyService extends TeltenoService.AuthServiceInterface {
    private static final String APP_SECURE_KEY = "\u0000ask";
    private final Map<String, KeyPair> keys = new HashMap<>();
    private final Map<Long, String[]> sessions = new HashMap<>();
    private long nextSession = 1;

    /** Makes bindService with the service's action and package reach a new instance of this service. */
    public static SoterKeyService install(Application app) {
        SoterKeyService service = new SoterKeyService();
        String pkg = "com.tencent.soter.soterserver";
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(pkg + ".ITeltenoService").setPackage(pkg), new ComponentName(pkg, pkg + ".SoterService"), service);
        return service;
    }

    private synchronized int generate(int uid, String name) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys.put(uid + "/" + name, generator.generateKeyPair());
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    private synchronized SoterExportResult export(int uid, String name) {
        SoterExportResult result = new SoterExportResult();
        KeyPair pair = keys.get(uid + "/" + name);
        result.errorCode = pair == null ? 2 : 0;
        result.keyData = pair == null ? null : pair.getPublic().getEncoded();
        return result;
    }

    @Override
    public synchronized SoterSessionResult initSign(int uid, String name, String challenge) {
        SoterSessionResult result = new SoterSessionResult();
        if (!keys.containsKey(uid + "/" + name)) {
            result.errorCode = 2;
            return result;
        }
        result.session = nextSession++;
        sessions.put(result.session, new String[]{uid + "/" + name, challenge});
        return result;
    }

    @Override
    public synchronized SoterSignResult finishSign(long session) {
        SoterSignResult result = new SoterSignResult();
        String[] open = sessions.remove(session);
        KeyPair pair = open == null ? null : keys.get(open[0]);
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(pair.getPrivate());
            signature.update(open[1].getBytes(StandardCharsets.UTF_8));
            result.signature = signature.sign();
        } catch (Exception e) {
            result.errorCode = 3;
        }
        return result;
    }

    @Override
    public int generateAuthKey(int uid, String name) {
        return hasAppSecureKey(uid) ? generate(uid, name) : 4;
    }

    @Override
    public synchronized boolean hasAuthKey(int uid, String name) {
        return keys.containsKey(uid + "/" + name);
    }

    @Override
    public SoterExportResult getAuthKey(int uid, String name) {
        return export(uid, name);
    }

    @Override
    public synchronized int removeAuthKey(int uid, String name) {
        return keys.remove(uid + "/" + name) == null ? 2 : 0;
    }

    @Override
    public SoterExportResult getAppSecureKey(int uid) {
        return export(uid, APP_SECURE_KEY);
    }

    @Override
    public int generateAppSecureKey(int uid) {
        return generate(uid, APP_SECURE_KEY);
    }

    @Override
    public boolean hasAppSecureKey(int uid) {
        return hasAuthKey(uid, APP_SECURE_KEY);
    }
}
