/*
 * Runs a DK list update as a chain of requests to the app. startUpdate reads the DKD certificate's
 * serial number and asks for DK ids. processDkIdList packs the returned ids, has the TEE filter
 * them against the certificate's hash, and asks for the remaining DKs. installDks installs them.
 * The static handleDkIdList and handleDkList entry points feed the app's answers into those two
 * steps. dkdCertBase64 and listener, both set by startUpdate, are shared with the later steps.
 */
package dorletec;

import app.ble.util.HexCodec;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.dkfjava.utils.KppException;
import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import app.telteno.AppUtils2;
import kpp.callback.DkIdListCallback;
import kpp.callback.DkListCallback;
import kpp.callback.DkListRequester;

public class DkListManager {
    // 日志标签
    public static final String LOG_TAG = "bb";
    public KPPService service;
    /**
     * Replaced on every startUpdate. While it is null, notifySuccess and notifyFailure report
     * nothing.
     */
    public DkListCallback listener;
    // 由App实现, 用于获取dkId列表和Dk列表
    public DkListRequester certRequester = null;
    /**
     * Passed with every request to the app, so the app's answers come back through it.
     */
    public DkIdListCallback dkCallback;
    // 主线程上的Handler
    public Handler mainHandler;

    // 当前的DKD证书, base64编码
    public String dkdCertBase64 = null;

    /**
     * Cleared by both notifySuccess and notifyFailure.
     */
    public volatile boolean updating = false;


    public DkListManager(KPPService service) {
        this.service = service;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.dkCallback = new DkIdListCallbackImpl(this);
    }

    /**
     * Both forwarders hand a raw List on to methods that treat its elements as Strings.
     */
    public static void handleDkIdList(DkListManager manager, List list) {
        manager.processDkIdList(list);
    }

    public static void handleDkList(DkListManager manager, List list) {
        manager.installDks(list);
    }

    public static Handler getMainHandler(DkListManager manager) {
        return manager.mainHandler;
    }



    /*********************************************更新DKList****************************************/

    /**
     * 开始更新Dk列表: 解析当前DKD证书的序列号, 并请求App获取dkId列表.
     * 任一环节出现异常, 均通过DkListCallback返回App.
     *
     * @param dk_certificate : base64编码的证书
     * @param cb : 更新结果的回调
     */
    public void startUpdate(String dk_certificate, DkListCallback cb) {
        // Stored before the initialization check, so the 3005001 failure below still reaches cb.
        this.listener = cb; // 用于更新Dk列表的回调接口
        dkdCertBase64 = dk_certificate; // 当前的DKD证书, base64编码
        //判断是否已经初始化.
        if (certRequester == null) {
            notifyFailure(new KPPException(3005001, "DKListInterface is not initialized!"));
            return;
        }
        try {
            KPPManager.getInstance().logger.logDebugMessage("local_dkdCert",dkdCertBase64);
            // 解析出base64编码的证书所携带的serialnumber
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(dk_certificate, 0));
            CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) certificatefactory.generateCertificate(bais);
            // The serial number is rendered in uppercase hex; for example, serial 255 becomes
            // "FF".
            String serialNumber = certificate.getSerialNumber().toString(16).toUpperCase();
            GlobalLog.debug(LOG_TAG,"Waiting for App get dk id list");
            certRequester.requestDkIdList(serialNumber, dkCallback);
        } catch (Exception e) {
            notifyFailure(new KPPException(3001001, e.getMessage()));
            return;
        }
    }

    /**
     * 将App传入的新Dk逐个安装到TEE中.
     * @param newDks 每一个dk均为base64编码格式
     */
    public final void installDks(List<String> newDks) {
        // A DK that is not Base64 ends the update with its failure. Otherwise every DK is attempted
        // even after one fails to install. Only the first install error is reported, after
        // translateError. An empty list reports success.
        boolean ret = true;
        // Holds only the first install error, which becomes the reported failure.
        KppException firstErr = null;
        for (String dkBase64 : newDks) {

            byte[] dk = null;
            try {
                dk = Base64.decode(dkBase64, Base64.DEFAULT); // 解码
            }catch (Exception e) {
                e.printStackTrace();
                notifyFailure(new KPPException(3003001, "DK invalid"));
                return;
            }
            try {
                DkfBase.dkInstall(dk);
                // clearPending is called after each successful install.
                service.clearPending();
            } catch (KppException e) {
                KPPManager.getInstance().logger.logErrorMessage(LOG_TAG, "Install DK " + dkBase64 + " failed");
                ret = false;
                if (firstErr == null) {
                    firstErr = e;
                }
            }
        }
        if (ret) {
            notifySuccess();
        }else {
            // The first error's code is passed through AppUtils2.applyAlgorithm with 12 before it
            // is reported.
            int error = AppUtils2.applyAlgorithm(firstErr.getCode(), 12);
            notifyFailure(new KPPException(error, "install dk failed: " + firstErr.getMessage()));
        }
    }

    /**
     * 通知App更新Dk列表的行为,目前已经失败
     */
    public void notifyFailure(KPPException e) {
        // A RemoteException thrown by the listener is dropped, and the log line is skipped in that
        // case.
        updating = false;
        try {
            if (listener != null) {
                listener.onUpdateFailure(e);
                GlobalLog.error(LOG_TAG,"update dk list failed" + e.getCode() + "\t" + e.getDescription());
            }
        } catch (RemoteException e1) {
        }

    }

    /**
     * 通知App更新Dk列表的行为,目前已经成功
     */
    public void notifySuccess() {
        // Any exception thrown by the listener is printed and not rethrown.
        updating = false;
        try {
            if (listener != null) {
                listener.onUpdateSuccess();
                GlobalLog.debug(LOG_TAG,"update dk list success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理App返回的dkId列表, 经TEE检查后请求App获取对应的Dk列表
     */
    public final void processDkIdList(List<String> stringIdList) {
        // A null list is reported straight to the listener. Every other exit passes through
        // notifySuccess or notifyFailure, including the outer catch.
        try {
            if (stringIdList == null) {
                listener.onUpdateFailure(new KPPException(3002001, "dk id list is null"));
                return;
            }
            // Each id takes a 16-byte slot, so 3 ids make a 48-byte buffer. A 32-character hex id
            // decodes to exactly 16 bytes; any other length fails with 3002002.
            byte[] idBuffer = new byte[stringIdList.size() * 16];
            ByteBuffer byteBuffer = ByteBuffer.wrap(idBuffer);
            for (String stringId : stringIdList) {
                byte[] dkId = HexCodec.decode(stringId.toCharArray());
                if (dkId.length != 16) {// dkId为hex字符串, 解码后长度须为16字节
                    notifyFailure(new KPPException(3002002, "Found bad DKID " + stringId));
                    return;
                }
                byteBuffer.put(dkId);
            }
            byte[] cert;
            try {
                cert = Base64.decode(dkdCertBase64, Base64.DEFAULT);
            } catch (Exception e) {
                notifyFailure(new KPPException(2003001, "Parse DKD cert failed"));
                return;
            }

            X509Certificate parsedCert;
            byte[] dkdCertHash;
            try {
                parsedCert = (X509Certificate) CertificateFactory
                        .getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(cert));
                byte[] certBytes = Base64.decode(dkdCertBase64, Base64.DEFAULT);
                // The TEE receives the SHA-256 digest of the certificate's DER bytes, together
                // with the packed ids.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(certBytes);
                dkdCertHash = digest.digest();
            } catch (Exception e) {
                notifyFailure(new KPPException(2003001, "Parse DKD cert failed"));
                return;
            }

            try {
                byte[] byteDkIdList = DkfBase.dkIdCheck(dkdCertHash, idBuffer);

                // The TEE returns the ids that are still to be fetched, as concatenated 16-byte
                // ids. For example, 32 bytes are two ids, while 20 bytes fail the update.
                if (byteDkIdList.length % 16 != 0) {
                    notifyFailure(new KPPException(3002002, "Found bad dk id"));
                    return;
                }
                ArrayList<String> filteredStringDkIdList = new ArrayList<>();
                ByteBuffer dkIdListBuffer = ByteBuffer.wrap(byteDkIdList);
                int dkIdBase64Size = 16;
                byte[] dkIdBase64 = new byte[dkIdBase64Size];
                while (dkIdListBuffer.hasRemaining()) {
                    dkIdListBuffer.get(dkIdBase64);
                    String filteredString = HexCodec.encode(dkIdBase64);
                    filteredStringDkIdList.add(filteredString);
                }
                // If no id remains, the update succeeds without asking the app for any DKs.
                if (filteredStringDkIdList.size() == 0) {
                    notifySuccess();
                } else {
                    GlobalLog.debug(LOG_TAG, "Waiting for App get dk list");
                    // Uses the same uppercase hex serial form as startUpdate.
                    BigInteger serialNumber = parsedCert.getSerialNumber();
                    String hexNumber = serialNumber.toString(16).toUpperCase();
                    certRequester.requestDkList(hexNumber, filteredStringDkIdList, dkCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure(new KPPException(3002003, "Parse DKD cert failed"));
            }
        }catch (Exception e){
            e.printStackTrace();
            notifyFailure(new KPPException(3002002, "Found bad DKID"));
        }

    }

}
