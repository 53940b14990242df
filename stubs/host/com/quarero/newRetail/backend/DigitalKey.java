package com.quarero.newRetail.backend;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the digital-key server (the app's Api.API_BLUE_HEAD_URL), served by the backend
 * stand-in under /dk/. In memory: the users' key cars, the keys they shared, the instructions
 * waiting for each car and the results the phone synced back. It makes its own certificate chain
 * (a root and the key-server signing certificate, EC P-256) and issues the phone's DKD certificate
 * from the SDK's UAuth registration, signed by that chain. Replies use the key server's envelope
 * {status: SUCCEED | FAILED, errorMessage, data}; the caller is the phone in identityParam.
 */
public class DigitalKey {
    public static final String MODEL_ID = "94c9cafc690842bcb8c145804bd14a84";
    private static final Map<Backend, DigitalKey> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

    private final KeyPair kssKeys;
    /** The chain served by kssCertChain: the key-server signing certificate, then the root. */
    public final X509Certificate kss;
    public final X509Certificate root;
    /** Each phone's key cars: vin, plateLicenseNo, seriesName, brandName. */
    public final Map<String, List<JSONObject>> cars = new HashMap<>();
    /** Shared keys: uuid, vin, owner phone, secondPhone, times. */
    public final List<JSONObject> shares = new ArrayList<>();
    /** Instructions waiting for each car, handed out once by queryPreExec. */
    public final Map<String, List<String>> pending = new HashMap<>();
    /** Execution results the phone synced back. */
    public final List<String> results = new ArrayList<>();
    /** The DKD certificate issued to each phone (Base64 DER). */
    public final Map<String, String> enrolled = new HashMap<>();

    private DigitalKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair rootKeys = generator.generateKeyPair();
        kssKeys = generator.generateKeyPair();
        root = certificate("CN=Digital Key Root", rootKeys.getPublic(), "CN=Digital Key Root", rootKeys.getPrivate(), true);
        kss = certificate("CN=Digital Key Server", kssKeys.getPublic(), "CN=Digital Key Root", rootKeys.getPrivate(), true);
    }

    public static void install(Backend backend) {
        DigitalKey dk;
        try {
            dk = new DigitalKey();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ALL.put(backend, dk);
        dk.route(backend, "inpublic/cert/kssCertChain", (r, phone) -> {
            if (!(("vehicleModelId=" + MODEL_ID).equals(r.query))) {
                throw new IllegalArgumentException("unknown vehicle model");
            }
            return new JSONArray().put(b64(dk.kss.getEncoded())).put(b64(dk.root.getEncoded()));
        }, false);
        dk.route(backend, "public/cert/dkdApply", (r, phone) -> dk.enrol(phone, r.body), true);
        dk.route(backend, "public/digitalKey/vehicleList", (r, phone) -> new JSONArray(dk.carsOf(phone)), true);
        dk.route(backend, "public/digitalKey/defaultVehicle", (r, phone) -> dk.carsOf(phone).get(0), true);
        dk.route(backend, "public/digitalKey/getVehicleCode", (r, phone) -> {
            JSONArray out = new JSONArray();
            for (JSONObject car : dk.carsOf(phone)) {
                String vin = car.getString("vin");
                out.put(new JSONObject().put("vin", vin).put("vehicleCode", code(vin))
                        .put("dataHash", hex(sha256(calibration(vin, r.body.optString("unitType"))))));
            }
            return out;
        }, true);
        dk.route(backend, "public/digitalKey/downloadCalibrationData", (r, phone) -> {
            JSONArray out = new JSONArray();
            JSONArray vins = r.body.getJSONArray("vins");
            for (int i = 0; i < vins.length(); i++) {
                String vin = dk.ownCar(phone, vins.getString(i)).getString("vin");
                out.put(new JSONObject().put("vin", vin).put("vehicleCode", code(vin))
                        .put("data", b64(calibration(vin, r.body.optString("unitType")))));
            }
            return out;
        }, true);
        dk.route(backend, "public/instructions/queryPreExec", (r, phone) -> {
            String vin = r.query == null ? "" : r.query.replace("vin=", "");
            List<String> list = dk.pending.remove(vin);
            return new JSONArray(list == null ? new ArrayList<String>() : list);
        }, true);
        dk.route(backend, "public/instructions/execResultSync", (r, phone) -> {
            JSONArray contents = r.body.getJSONArray("cmdContents");
            for (int i = 0; i < contents.length(); i++) {
                dk.results.add(contents.getString(i));
            }
            return null;
        }, true);
        dk.route(backend, "public/digitalKey/dkIdList", (r, phone) -> new JSONArray(dk.keyIds(phone)), true);
        dk.route(backend, "public/digitalKey/dkList", (r, phone) -> {
            List<String> ids = dk.keyIds(phone);
            JSONArray asked = r.body.getJSONArray("dkIds");
            JSONArray out = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                String id = asked.getString(i).toLowerCase();
                if (!ids.contains(id)) {
                    throw new IllegalArgumentException("no such key " + id);
                }
                out.put(dk.keyPackage(phone, id));
            }
            return out;
        }, true);
        dk.route(backend, "public/digitalKey/shareList", (r, phone) -> dk.shareList(phone), true);
        dk.route(backend, "public/digitalKey/share", (r, phone) -> dk.share(phone, r.body), true);
        dk.route(backend, "public/digitalKey/revoke", (r, phone) -> dk.revoke(phone, r.body), true);
    }

    /** The key server of that backend. */
    public static DigitalKey of(Backend backend) {
        return ALL.get(backend);
    }

    public synchronized void addCar(String phone, String vin, String plate, String series) throws Exception {
        cars.computeIfAbsent(phone, p -> new ArrayList<>()).add(new JSONObject().put("vin", vin)
                .put("plateLicenseNo", plate).put("seriesName", series).put("brandName", "示例汽车"));
    }

    private interface Handler {
        Object handle(Backend.Request r, String phone) throws Exception;
    }

    private void route(Backend backend, String path, Handler handler, boolean signedIn) {
        backend.route("/dk/" + path, r -> {
            JSONObject reply = new JSONObject();
            try {
                String phone = new JSONObject(r.header("identityParam").isEmpty() ? "{}" : r.header("identityParam")).optString("phone");
                if (signedIn && phone.isEmpty()) {
                    throw new IllegalArgumentException("未登录");
                }
                Object data;
                synchronized (this) {
                    data = handler.handle(r, phone);
                }
                return reply.put("status", "SUCCEED").put("errorMessage", JSONObject.NULL).put("data", data == null ? JSONObject.NULL : data);
            } catch (Exception e) {
                return reply.put("status", "FAILED").put("errorMessage", e.getMessage());
            }
        });
    }

    private List<JSONObject> carsOf(String phone) {
        List<JSONObject> list = cars.get(phone);
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException("没有数字钥匙车辆");
        }
        return list;
    }

    private JSONObject ownCar(String phone, String vin) throws Exception {
        for (JSONObject car : carsOf(phone)) {
            if (car.getString("vin").equals(vin)) {
                return car;
            }
        }
        throw new IllegalArgumentException("不是您的车辆：" + vin);
    }

    /**
     * Issues the phone's DKD certificate for a request whose signature holds: the SDK's UAuth
     * registration (JSON: the business key's public key and its signature over the Base64 bound data).
     */
    private String enrol(String phone, JSONObject body) throws Exception {
        if (!phone.equals(body.optString("mobile"))) {
            throw new IllegalArgumentException("mobile mismatch");
        }
        JSONObject registration = new JSONObject(body.getString("csr"));
        JSONObject signed = registration.getJSONObject("signatureResult");
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.getMimeDecoder().decode(registration.getJSONObject("businessKey").getString("publicKey"))));
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(key);
        check.update(signed.getString("data").getBytes(StandardCharsets.UTF_8));
        if (!check.verify(Base64.getMimeDecoder().decode(signed.getString("signatureBase64")))) {
            throw new IllegalArgumentException("registration signature invalid");
        }
        return issue(phone, key);
    }

    private String issue(String phone, PublicKey key) throws Exception {
        String cert = b64(certificate("CN=" + phone, key, kss.getSubjectX500Principal().getName(), kssKeys.getPrivate(), false).getEncoded());
        enrolled.put(phone, cert);
        return cert;
    }

    private JSONArray shareList(String phone) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject share : shares) {
            boolean mine = share.getString("phone").equals(phone);
            if (mine || share.getString("secondPhone").equals(phone)) {
                // "0": a key this user shared (revocable); "1": a key shared to this user.
                out.put(new JSONObject(share.toString()).put("status", mine ? "0" : "1").put("shareStatus", "1"));
            }
        }
        return out;
    }

    private JSONObject share(String phone, JSONObject body) throws Exception {
        JSONObject car = ownCar(phone, body.getString("vin"));
        String to = body.getString("phone");
        long start = body.getLong("startTime");
        long end = body.getLong("endTime");
        if (!to.matches("1\\d{10}") || to.equals(phone)) {
            throw new IllegalArgumentException("手机号无效");
        }
        if (end <= start) {
            throw new IllegalArgumentException("结束时间须晚于开始时间");
        }
        if (body.optString("shareData").isEmpty()) {
            throw new IllegalArgumentException("分享请求未签名");
        }
        JSONObject share = new JSONObject().put("uuid", UUID.randomUUID().toString().replace("-", ""))
                .put("vin", car.getString("vin")).put("vehiclePlate", car.getString("plateLicenseNo"))
                .put("vehicleModel", car.getString("seriesName")).put("userCode", phone).put("phone", phone)
                .put("secondPhone", to).put("startTime", start).put("endTime", end)
                .put("shareData", body.getString("shareData"));
        shares.add(share);
        return share;
    }

    private Object revoke(String phone, JSONObject body) throws Exception {
        for (JSONObject share : shares) {
            if (share.getString("uuid").equals(body.getString("uuid"))) {
                if (!share.getString("phone").equals(phone)) {
                    throw new IllegalArgumentException("只有分享人可以收回授权");
                }
                if (body.optString("revokeData").isEmpty()) {
                    throw new IllegalArgumentException("收回请求未签名");
                }
                shares.remove(share);
                return null;
            }
        }
        throw new IllegalArgumentException("没有该授权");
    }

    /** The user's keys, as 16-byte hex ids: one per own car (of its vin) and one per key shared to the user (of its uuid). */
    private List<String> keyIds(String phone) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JSONObject car : cars.getOrDefault(phone, new ArrayList<>())) {
            ids.add(keyId(car.getString("vin")));
        }
        for (JSONObject share : shares) {
            if (share.getString("secondPhone").equals(phone)) {
                ids.add(keyId(share.getString("uuid")));
            }
        }
        return ids;
    }

    private static String keyId(String key) throws Exception {
        return hex(Arrays.copyOf(sha256(key.getBytes(StandardCharsets.UTF_8)), 16));
    }

    /**
     * A key as the phone installs it, Base64: its id, the SHA-256 of the phone's DKD certificate,
     * then its record (JSON) with the key server's signature over that record.
     */
    private String keyPackage(String phone, String id) throws Exception {
        JSONObject record = new JSONObject().put("id", id);
        for (JSONObject car : cars.getOrDefault(phone, new ArrayList<>())) {
            if (keyId(car.getString("vin")).equals(id)) {
                record.put("vin", car.getString("vin")).put("startTime", 0).put("endTime", 0);
            }
        }
        for (JSONObject share : shares) {
            if (keyId(share.getString("uuid")).equals(id)) {
                record.put("vin", share.getString("vin")).put("startTime", share.getLong("startTime"))
                        .put("endTime", share.getLong("endTime"));
            }
        }
        byte[] text = record.toString().getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(kssKeys.getPrivate());
        signer.update(text);
        byte[] data = new JSONObject().put("record", b64(text)).put("signature", b64(signer.sign())).toString()
                .getBytes(StandardCharsets.UTF_8);
        byte[] dkd = sha256(Base64.getDecoder().decode(enrolled.get(phone)));
        ByteBuffer dk = ByteBuffer.allocate(48 + data.length);
        for (int i = 0; i < 32; i += 2) {
            dk.put((byte) Integer.parseInt(id.substring(i, i + 2), 16));
        }
        return b64(dk.put(dkd).put(data).array());
    }

    private static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey signer, boolean ca) throws Exception {
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        long now = System.currentTimeMillis();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(SERIAL.incrementAndGet())));
        tbs.setIssuer(new X500Name(issuer));
        tbs.setSubject(new X500Name(subject));
        tbs.setStartDate(new Time(new Date(now - 3_600_000L)));
        tbs.setEndDate(new Time(new Date(now + 3650L * 86_400_000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        tbs.setSignature(algorithm);
        tbs.setExtensions(new Extensions(new Extension(Extension.basicConstraints, true, new BasicConstraints(ca).getEncoded())));
        TBSCertificate unsigned = tbs.generateTBSCertificate();
        byte[] toSign = unsigned.getEncoded(ASN1Encoding.DER);
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(signer);
        signature.update(toSign);
        byte[] der = new DERSequence(new ASN1Encodable[]{unsigned, algorithm,
                new DERBitString(signature.sign())}).getEncoded(ASN1Encoding.DER);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** A car's calibration data for one unit type: derived from both, the same on each download. */
    private static byte[] calibration(String vin, String unitType) throws Exception {
        return sha256((vin + "/" + unitType).getBytes(StandardCharsets.UTF_8));
    }

    private static String code(String vin) {
        return "VC" + vin.substring(Math.max(0, vin.length() - 6));
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
