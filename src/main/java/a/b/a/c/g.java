package a.b.a.c;

import android.util.SparseBooleanArray;
import com.fennetix.uauth.model.AttestablePubKeyModel;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class g {
    public static int d;
    public static final SparseBooleanArray e_3 = new SparseBooleanArray();

    public static boolean a() {
        return false;
    }

    public static void g() {
    }

    public static AttestablePubKeyModel e() {
        return null;
    }

    public static a.b.a.b.a.e a(String scene, boolean b) {
        a.b.a.b.a.e r = new a.b.a.b.a.e();
        r.a_5 = -1;
        return r;
    }

    public static boolean a(String scene) {
        return false;
    }

    public static boolean b(String scene, boolean b) {
        return false;
    }

    public static void a(a_2 core) {
    }
}
