/*
 * Static helpers for an Android client that talks to a BLE device: little-endian byte conversions
 * and length-prefixed framing, TLV decoding, SHA-256 and MD5 digests, app-private file and
 * string-preference storage, and entry points that queue init and authorize tasks. A retry limiter
 * is kept in the context's default preferences. setFailTimes stores a failure count that
 * isRetryAllowed compares with 5, setLastFreezeTime stores a timestamp that isFreezeExpired
 * compares with a 30-second window, and resetFreezeState clears both. The static appContext and
 * prefs must be assigned before the file and string-preference helpers run, since those helpers
 * dereference them directly.
 */
package app.telteno;

import app.wrapper.model.AuthListener;
import app.wrapper.model.InitResult;
import app.wrapper.model.SignResult;
import app.wrapper.core.TeltenoManager;
import app.wrapper.task.AuthRequest;
import app.wrapper.task.AuthorizeTask;
import app.wrapper.task.InitParams;
import app.wrapper.task.InitTask;
import app.wrapper.task.Task;
import app.wrapper.task.TaskQueue;
import app.kpp.ble.BleClient;
import app.kpp.ble.device.DeviceManager;
import app.kpp.code.AuthCodeMap;
import app.kpp.code.ConnectCodeMap;
import app.kpp.code.LoginCodeMap;
import app.kpp.code.PairCodeMap;
import app.kpp.code.ResetCodeMap;
import app.kpp.code.RevokeCodeMap;
import app.kpp.code.ScanCodeMap;
import app.kpp.code.SyncCodeMap;
import app.kpp.code.UpdateCodeMap;
import app.kpp.code.WakeupCodeMap;
import app.kpp.log.Logger;
import app.kpp.tlv.TlvParser;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.fennetix.ble_sdk.ble.data.BleDevice;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppUtils2 {
    public static Context appContext;

    /**
     * Reads the first four bytes, lowest byte first, so {0x78, 0x56, 0x34, 0x12} gives 0x12345678.
     * The array needs at least four bytes, and any bytes after the fourth are ignored.
     */
    public static int bytesToIntLe(byte[] data) {
        int result = (data[0]&0xff);
        result |= ((data[1]&0xff)<<8);
        result |= ((data[2]&0xff)<<16);
        result |= ((data[3]&0xff)<<24);
        return result;
    }

    public static SharedPreferences prefs;

    public static boolean deleteFile(String name) {
        return appContext.deleteFile(name);
    }

    /**
     * MODE_APPEND makes repeated writes to the same name accumulate, so readFile returns
     * everything written since the last deleteFile. Exceptions are printed and swallowed, so the
     * caller is not told of a failed write.
     */
    public static void writeFile(String name, String value) {
        try (FileOutputStream fos = appContext.openFileOutput(name, Context.MODE_APPEND)) {
            byte[] dataToWrite = value.getBytes();
            fos.write(dataToWrite);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null name, a missing file or any read error, and otherwise returns the
     * whole file contents.
     */
    public static String readFile(String name) {
        if(name==null)
            return null;
        try (FileInputStream fis = appContext.openFileInput(name)) {
            byte[] inputBuffer= new byte[1024];
            int n;
            // The bytes are decoded once, as writeFile encoded them, so a character split across two
            // reads is kept whole.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((n = fis.read(inputBuffer)) != -1) {
                bytes.write(inputBuffer, 0, n);
            }
            return bytes.toString();
        } catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the first two bytes as a signed short and widens it, so {0xFF, 0xFF} gives -1 rather
     * than 65535. Fewer than two bytes throws.
     */
    public static int bytesToShortLe(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] =  (byte) ((value>>24) & 0xFF);
        src[2] =  (byte) ((value>>16) & 0xFF);
        src[1] =  (byte) ((value>>8)  & 0xFF);
        src[0] =  (byte) ((value)     & 0xFF);
        return src;
    }

    /**
     * Retries are allowed while the stored count is 0 through 4. Once setFailTimes has stored 5 or
     * more, this returns false until the count is reset.
     */
    public static boolean isRetryAllowed(Context context) {
        int failTime = getFailTimes(context);

        if (failTime < 5) {
            Logger.info("Telteno.TeltenoAntiBruteForceStrategy", "telteno: fail time available", new Object[0]);
            return true;
        }
        return false;
    }

    /**
     * The count is read from the default preferences under key_fail_times, not through the static
     * prefs field, and it defaults to 0 when never set.
     */
    public static int getFailTimes(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int currentTimes = sharedPreferences.getInt("key_fail_times", 0);
        Logger.info("Telteno.TeltenoAntiBruteForceStrategy", "telteno: current retry time: " + currentTimes, new Object[0]);
        return currentTimes;
    }

    /**
     * Negative counts and a null context are logged and ignored. apply() writes asynchronously,
     * but a later read in the same process already sees the new value.
     */
    public static void setFailTimes(Context context, int retryTime) {
        Logger.info("Telteno.TeltenoAntiBruteForceStrategy", "telteno: setting to time: " + retryTime, new Object[0]);
        if (retryTime < 0) {
            Logger.warn("Telteno.TeltenoAntiBruteForceStrategy", "telteno: illegal fail time", new Object[0]);
            return;
        }
        if (context == null) {
            Logger.error("Telteno.TeltenoAntiBruteForceStrategy", "telteno: context is null", new Object[0]);
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("key_fail_times", retryTime);
        editor.apply();
    }

    /**
     * Values below -1 are rejected. -1 is allowed because it is the "no freeze" value that
     * resetFreezeState writes and isFreezeExpired uses as its default.
     */
    public static void setLastFreezeTime(Context context, long freezeTime) {
        Logger.info("Telteno.TeltenoAntiBruteForceStrategy", "telteno: setting last freeze time: " + freezeTime, new Object[0]);
        if (freezeTime < -1L) {
            Logger.warn("Telteno.TeltenoAntiBruteForceStrategy", "telteno: illegal setLastFreezeTime", new Object[0]);
            return;
        }
        if (context == null) {
            Logger.error("Telteno.TeltenoAntiBruteForceStrategy", "telteno: context is null", new Object[0]);
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("key_last_freeze_time", freezeTime);
        editor.apply();
    }

    /**
     * Writes -1 as the freeze time so that isFreezeExpired sees a very old timestamp and reports
     * the freeze as over, then sets the failure count back to 0.
     */
    public static void resetFreezeState(Context context) {
        setLastFreezeTime(context, -1L);
        setFailTimes(context, 0);
    }

    /**
     * Returns null only if the platform lacks SHA-256. Base64.DEFAULT wraps lines and ends the
     * text with a newline, so comparisons must use the same flag.
     */
    public static String sha256Base64(byte[] data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        digest.update(data);
        return Base64.encodeToString(digest.digest(), Base64.DEFAULT);
    }

    /**
     * Returns the tag of the first device the BLE client's device manager lists, or null when
     * there is no manager or the list is empty.
     */
    public static String getFirstDeviceId() {
        List<BleDevice> dev;
        DeviceManager fp = BleClient.Holder.INSTANCE.deviceManager;
        dev = fp == null ? null : fp.getDevices();
        if(dev==null || dev.size()==0)
            return null;
        return dev.get(0).getTag();
    }

    /**
     * Elapsed time is truncated to whole seconds, and the freeze counts as over only when more
     * than 30 seconds have passed. For example, a freeze stored 45,000 ms ago gives 45 and returns
     * true, while one stored exactly 30,000 ms ago gives 30 and returns false. With the default -1
     * the difference is about the current epoch time and returns true.
     */
    public static boolean isFreezeExpired(Context context) {

        long now = System.currentTimeMillis();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastFreezeTime = sharedPreferences.getLong("key_last_freeze_time", -1L);

        Logger.info("Telteno.TeltenoAntiBruteForceStrategy", "telteno: current last freeze time: " + lastFreezeTime, new Object[0]);
        int twin = (int) ((now - lastFreezeTime) / 1000L);
        Logger.info("Telteno.TeltenoAntiBruteForceStrategy", "telteno: tween sec after last freeze: " + twin, new Object[0]);

        if (twin > 30) {
            Logger.debug("Telteno.TeltenoAntiBruteForceStrategy", "telteno: after last freeze", new Object[0]);
            return true;
        }
        return false;
    }

    /**
     * Clears queued tasks first, then resets the manager.
     */
    public static void release(){
        TaskQueue.getInstance().clear();
        TeltenoManager.getInstance().reset();
    }

    /**
     * Wraps the params in an InitTask, attaches the listener and queues it with a fresh
     * InitResult. If the queue refuses the task, that is only logged and nothing is thrown.
     */
    public static void initTelteno(Context context, AuthListener<InitResult> listener, @NonNull InitParams params) {
        Task task = new InitTask(context, params);
        task.listener = listener;
        if (!TaskQueue.getInstance().addTask(task, new InitResult())) {
            Logger.error("Telteno.TeltenoWrapperApi", "telteno: add init task failed.", new Object[0]);
        }
    }

    /**
     * Queues an AuthorizeTask in the same way with a fresh SignResult. A refused task is only
     * logged at debug level.
     */
    public static void requestAuthorizeAndSign(AuthListener<SignResult> listener, @NonNull AuthRequest authRequest) {
        Logger.info("Telteno.TeltenoWrapperApi", "telteno: request authorize provide challenge. scene: %d", new Object[]{authRequest.scene});
        Task task = new AuthorizeTask(authRequest);
        task.listener = listener;
        if (!TaskQueue.getInstance().addTask(task, new SignResult())) {
            Logger.debug("Telteno.TeltenoWrapperApi", "telteno: add requestAuthorizeAndSign task failed.", new Object[0]);
        }
    }

    /**
     * A null context or an empty permission is reported as denied. Below API 23 the answer is
     * granted without a check, which also keeps the call to Context.checkSelfPermission, added in
     * API 23, off older platforms.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (context == null) {
            Logger.error("Telteno.FingerprintManagerCompatApi23", "telteno: check self permission: context is null", new Object[0]);
            return PackageManager.PERMISSION_DENIED;
        }

        if (isNullOrEmpty(permission)) {
            Logger.error("Telteno.FingerprintManagerCompatApi23", "telteno: requested permission is null or nil", new Object[0]);
            return PackageManager.PERMISSION_DENIED;
        }

        if (!isApi23OrAbove()) {
            Logger.debug("Telteno.FingerprintManagerCompatApi23", "telteno: below 23. directly return.", new Object[0]);
            return PackageManager.PERMISSION_GRANTED;
        }

        return context.checkSelfPermission(permission);
    }

    /**
     * Throws TeltenoException when the statement is false, carrying msg when msg is non-null.
     */
    public static void checkArgument(String msg, boolean statement) {
        if (!statement) {
            if (msg == null) {
                throw new TeltenoException();
            }
                throw new TeltenoException(msg);
        }
    }

    public static void checkArgument(boolean statement) {
        if(!statement){
            throw new TeltenoException();
        }
    }

    public static boolean isNullOrEmpty(String s) {
        return (null == s || s.length() <= 0);
    }

    public static boolean isNullOrEmpty(byte[] bytes) {
        return (null == bytes || bytes.length <= 0);
    }

    /**
     * Chooses which code map translates the code. Algorithms 0 and 1, 2 and 3, and 8 and 9 share a
     * map, and any other value returns the code unchanged.
     */
    public static int applyAlgorithm(int code, int algorithm) {
        switch (algorithm) {
            case 0: // fall through
            case 1:
                code = LoginCodeMap.lookup(code);
                break;
            case 2:
            case 3:
                code = AuthCodeMap.lookup(code);
                break;
            case 4:
                code = SyncCodeMap.lookup(code);
                break;
            case 5:
                code = UpdateCodeMap.lookup(code);
                break;
            case 6:
                code = ResetCodeMap.lookup(code);
                break;
            case 7:
                code = PairCodeMap.lookup(code);
                break;
            case 8:
            case 9:
                code = ScanCodeMap.lookup(code);
                break;
            case 10:
                code = ConnectCodeMap.lookup(code);
                break;
            case 11:
                code = RevokeCodeMap.lookup(code);
                break;
            case 12:
                code = WakeupCodeMap.lookup(code);
                break;
            default: break;
        }
        return code;
    }

    public static String getStringPref(String key) {
        return prefs.getString(key, null);
    }

    /**
     * commit() writes synchronously, unlike the fail-count setters, which use apply().
     */
    public static void putStringPref(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * tm must come from System.nanoTime(). The difference is truncated to whole milliseconds, so
     * 2,500,000 ns gives 2.
     */
    public static long elapsedMillis(long tm) {
        return (System.nanoTime() - tm)/1000/1000;
    }

    public static boolean isApi23OrAbove() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Adds each byte shifted by its position, lowest byte first, so {0x34, 0x12} gives 0x1234 and
     * an empty array gives 0.
     */
    public static int bytesToIntLeAnyLength(byte[] data) {
        int result = 0;
        for (int i=0; i<data.length; i++) {
            result += (data[i]&0xff) << (8*i);
        }
        return result;
    }

    /**
     * Layout is [prefix length as four little-endian bytes][prefix][payload], and the payload's
     * length is not recorded. For example, a 2-byte prefix and a 3-byte payload give 9 bytes
     * starting 02 00 00 00.
     */
    public static byte[] concatWithLength(byte[] prefix, byte[] payload) {
        int prefixLength = prefix.length;
        int payloadLength = payload.length;
        int totalLength = prefixLength + payloadLength + 4;
        byte[] sum = new byte[totalLength];

        byte bytesLen[] = new byte[4];
        writeIntLe(prefixLength, bytesLen, 0);
        System.arraycopy(bytesLen, 0, sum, 0, 4);

        System.arraycopy(prefix,  0, sum, 4, prefixLength);
        System.arraycopy(payload, 0, sum, prefixLength + 4, payloadLength);
        return sum;
    }

    /**
     * Each tag decides how its value is converted. Tags 0xA1 and 0xC3 become UTF-8 strings, 0xA5,
     * 0xF1 and 0xC0 become signed shorts, 0xAF becomes a 32-bit little-endian int, and the listed
     * binary tags keep their raw bytes. Any other tag or parse error ends in a RuntimeException,
     * and an empty result returns null instead of an empty map.
     */
    public static Map<Short, Object> parseTlv(byte[] tlvBytes) {
        Map<Short, Object> outBuffer;
        try {
            Map buffer = TlvParser.parse(tlvBytes, 0, tlvBytes.length).entries;
            outBuffer = new HashMap<>();

            Iterator it = buffer.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                Short key = (Short) pair.getKey();
                byte[] bytes = (byte[]) pair.getValue();

                switch (key) {
                    case (short)0xA1:
                        outBuffer.put(key, new String(bytes, StandardCharsets.UTF_8));
                        break;
                    case (short)0xC3:
                        outBuffer.put(key, new String(bytes, StandardCharsets.UTF_8));
                        break;
                    case (short)0xA5:
                    case (short)0xF1: // 16-bit integer
                    case (short)0xC0:
                        outBuffer.put(key, bytesToShortLe(bytes));
                        break;
                    case (short)0xAF: // 32-bit integer
                        outBuffer.put(key, ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt());
                        break;
                    case (short)0xAD: // byte array
                    case (short)0xAE:
                    case (short)0xC4:
                    case (short)0xE0:
                    case (short)0xE1:
                        outBuffer.put(key, bytes);
                        break;
                    default:
                        throw new RuntimeException("Failed to parse tlv");
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return outBuffer.size() == 0 ? null : outBuffer;
    }

    /**
     * Stores the low byte at target[offset] and moves up, so offset + 4 must not exceed
     * target.length. Only the low eight bits are kept at each step, so the sign fill from the
     * shift does not matter.
     */
    public static void writeIntLe(int value, byte[] target, int offset) {
        for (int i = 0; i < 4; i++) {
            target[offset + i] = (byte) (0xFF & value);
            value >>= 8;
        }
    }

    /**
     * Turns the 16-byte digest into 32 lowercase hex characters, high nibble first, so the byte
     * 0x3A becomes "3a". Returns null if hashing fails.
     */
    public static String md5Hex(byte[] bytes) {
        final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] data = md5.digest();
            int l = data.length;
            char[] out = new char[l << 1];
            int i = 0, k = 0;
            for (; i < l; i++) {
                out[k++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
                out[k++] = DIGITS_LOWER[0x0F & data[i]];
            }
            return new String(out);
        } catch (Exception e) {
            return null;
        }
    }

}
