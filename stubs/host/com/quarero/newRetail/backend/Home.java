package com.quarero.newRetail.backend;

import android.content.pm.Signature;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Properties;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

/**
 * The home's part of the backend stand-in: the app's version record and the APK it offers
 * (the app's package, signed with the vendor's release key) and the live activity on now (the
 * signed-in users' vehicles are in Vehicles). The release key is made once per run with the JDK's keytool.
 */
public class Home {
    private static final char[] PASSWORD = "release".toCharArray();
    private static PrivateKey releaseKey;
    private static X509Certificate releaseCertificate;

    private final Backend backend;
    /** The newest version on offer; the app's own version by default, so no upgrade is offered. */
    public volatile String latestVersion = "1.3.2";
    /** The live activity on now (0: none), shown with a picture from /files. */
    public volatile int liveActivityId;
    private byte[] apk;

    private Home(Backend backend) {
        this.backend = backend;
    }

    static Home install(Backend backend) {
        Home home = new Home(backend);
        backend.route("/zkapi/jac-admin/admin/deviceVersionRecord/searchDeviceVersionRecordOne", r ->
                Backend.ok(new JSONObject().put("deviceType", "android").put("versionNumber", home.latestVersion)
                        .put("downloadUrl", home.apkUrl())));
        backend.route("/zkapi/jac-admin/admin/deviceVersionRecord/updateDeviceVersionRecord", r -> Backend.ok(null));
        backend.route("/zkapi/dk-dm-portal-api/activity/activityShow", r -> Backend.ok(home.liveActivityId == 0 ? null
                : new JSONObject().put("activityId", home.liveActivityId).put("imgUrl", backend.url() + "/files/live.png")));
        return home;
    }

    /** Where the APK on offer downloads from. */
    public String apkUrl() {
        return backend.url() + "/files/latest.apk";
    }

    /** The body of a file this part serves, or null. */
    synchronized byte[] file(String path) throws Exception {
        if (!"/files/latest.apk".equals(path)) {
            return null;
        }
        if (apk == null) {
            apk = sign(appPackage());
        }
        return apk;
    }

    /** The certificate of the vendor's release key, as a device reports an app's signer. */
    public static Signature releaseSignature() throws Exception {
        releaseKey();
        return new Signature(releaseCertificate.getEncoded());
    }

    private static String appPackage() throws Exception {
        Properties config = new Properties();
        try (InputStream in = Home.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return config.getProperty("android_resource_apk");
    }

    private static byte[] sign(String packagePath) throws Exception {
        releaseKey();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipFile zip = new ZipFile(packagePath)) {
            new JarSigner.Builder(releaseKey, CertificateFactory.getInstance("X.509")
                    .generateCertPath(Collections.singletonList(releaseCertificate)))
                    .signerName("RELEASE").build().sign(zip, out);
        }
        return out.toByteArray();
    }

    private static synchronized void releaseKey() throws Exception {
        if (releaseKey != null) {
            return;
        }
        File store = File.createTempFile("release", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                "-alias", "release", "-dname", "CN=newRetail release", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        releaseKey = (PrivateKey) keyStore.getKey("release", PASSWORD);
        releaseCertificate = (X509Certificate) keyStore.getCertificate("release");
    }
}
