/*
 * Java entry point to the native dkf_java library, which is loaded when the class is first used.
 * initialize calls the native init once, keeps the returned long in the static handle, and sets
 * the initialized flag under the class lock. release calls the native destroy and clears the flag,
 * so a later initialize runs init again. Every other operation is a static native method, and
 * beginDhPack only forwards to skGenBeginPack.
 */
package com.fennetix.dkfjava.api;

import android.util.Log;

import com.fennetix.dkfjava.utils.EnumClass;
import com.fennetix.dkfjava.utils.KppException;

public class DkfBase {
    static {
        System.loadLibrary("dkf_java");
    }
    //记录kpp_handle的值
    public static long handle;
    public static boolean initialized = false;

    //初始化kpp_handle
    public static synchronized void initialize(byte[] aal) throws KppException {
        // While initialized is true a second call does nothing, even with different aal bytes, so
        // the first handle stays in use.
        if (!initialized) {
            long result = DkfBase.init(aal);
            Log.e("init Method", "handle addr" + result);
            handle = result;
            initialized = true;
        }
    }

    /**
     * release does not reset handle, so after release this still returns the last value from init.
     */
    public static long getHandle() {
        Log.e("Call Method", "have called get handle " + handle);
        return handle;
    }

    public static synchronized void release() {
        if (initialized) {
            Log.e("Destroy handle: ", "do Finalize");
            destroy();
            initialized = false;
        }
    }

    /**
     * 密钥协商开始
     */
    public static byte[] beginDhPack(EnumClass.DHAlgType algType, EnumClass.EcCurve curve,
                                     byte[] pubKey) throws KppException {
        return skGenBeginPack(algType, curve, pubKey);
    }

    public static native long init(byte[] data);

    public static native byte[] skGenBeginPack(EnumClass.DHAlgType alg_type, EnumClass.EcCurve curve,
                                               byte[] kv_pub_key);

    public static native byte[] skGenBeginParse(byte[] handle_addr, byte[] pkg);

    public static native byte[] skGenEndPack(byte[] pkg, byte[] kv_pub_key, byte[] dk_pubkey, byte[] shared_vid);

    public static native void skGenEndParse(byte[] pkg);

    public static native byte[] skDestroy();

    public static native void destroy();

    public static native void dkInstall(byte[] ddk_pkg);

    public static native void kssInstall(byte[] kss_pkg);

    public static native void dkdInstall(byte[] kss_pkg);

    public static native byte[] dkIdGet(byte[] kss_pub_key, byte[] vid);

    public static native byte[] dkIdCheck(byte[] kss_pub_key, byte[] vid);

    public static native int bleAuthDataGen(int auth_type, byte[] vid);

    public static native byte[] reqCertifyVehicle(byte[] vid, byte[] dk_id);

    public static native void rspCertifyVehicle(byte[] pkg);

    public static native byte[] dkdCertGet(byte[] vid);

    public static native byte[] deviceIdGet();

    public static native byte[] reqVehicleOp(byte[] simple_op);

    public static native byte[] rspVehicleOp(byte[] pkg);

    public static native byte[] reqKeepHeart();

    public static native long rspHeart(byte[] pkg);

    public static native void deviceDataRemove(byte[] vid);
}
