// Stand-in for the device package manager's signature check of an APK archive (a device part):
// the framework's verifier needs native code that Robolectric lacks, so the archive's v1 (JAR)
// signature is verified with java.util.jar and its signer's certificate is reported, as the device
// would. An unsigned, partly signed or altered archive gives no package info.
package com.quarero.newRetail.device;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSigningPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        if ((flags & PackageManager.GET_SIGNATURES) == 0) {
            return super.getPackageArchiveInfo(archiveFilePath, flags);
        }
        PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
        // Only the v1 (JAR) signature is read here, so an APK signed only with scheme v2 or later
        // gives null, where Android would report its signer.
        Certificate signer = signer(archiveFilePath);
        if (info == null || signer == null) {
            return null;
        }
        try {
            info.signatures = new Signature[]{new Signature(signer.getEncoded())};
        } catch (Exception e) {
            return null;
        }
        return info;
    }

    /** The one certificate that signed every entry, or null. */
    private static Certificate signer(String path) {
        Certificate signer = null;
        byte[] buffer = new byte[8192];
        try (JarFile jar = new JarFile(path, true)) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // reading to the end verifies the entry's digest
                    }
                }
                Certificate[] chain = entry.getCertificates();
                if (chain == null || (signer != null && !signer.equals(chain[0]))) {
                    return null;
                }
                signer = chain[0];
            }
        } catch (Exception e) {
            return null;
        }
        return signer;
    }
}
