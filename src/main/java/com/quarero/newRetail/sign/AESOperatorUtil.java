/*
 * Encrypts and decrypts strings with AES in CBC mode using PKCS5 padding, with a key and IV held
 * as fields, and carries the ciphertext as Base64 text. One instance is shared through
 * getInstance. encrypt returns an empty string and decrypt returns null on any failure, so callers
 * must check both.
 */
package com.quarero.newRetail.sign;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESOperatorUtil {

    /**
     * 16 characters give a 16-byte key, i.e. AES-128; any other length that AES does not accept
     * makes cipher.init throw.
     */
    private final String sKey = "acegik0123456789"; //密钥
    /**
     * Must be exactly 16 bytes, the AES block size, or the CBC init fails.
     */
    private final String ivParameter = "0123456789acegik";//偏移

    private static AESOperatorUtil instance = null;

    private AESOperatorUtil() {

    }

    public static AESOperatorUtil getInstance() {
        // Created on the first call and reused after that.
        if (instance == null)
            instance = new AESOperatorUtil();
        return instance;
    }

    // 加密
    public String encrypt(String sSrc) {
        String encryptStr = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
            byte[] raw = sKey.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());//使用CBC模式，需要一个向量iv
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // Padding rounds the UTF-8 input up to a full 16-byte block, e.g. "123456789" (9
            // bytes) becomes 16 bytes, which encode as 24 Base64 characters ending in "==".
            byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));
            BASE64Encoder base64Encoder = new BASE64Encoder();
            encryptStr = base64Encoder.encode(encrypted);


        } catch (Exception e) {
            // On failure encryptStr keeps its initial empty value.
            e.printStackTrace();
        }
        return encryptStr;
    }


    // 解密
    public String decrypt(String sSrc) {
        try {
            byte[] raw = sKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            BASE64Decoder decoder = new BASE64Decoder();
            // The Base64 decoding must come before doFinal, and a wrong key or damaged input makes
            // doFinal throw, which returns null.
            byte[] encrypted = decoder.decodeBuffer(sSrc);//先用base64解码
            byte[] original = cipher.doFinal(encrypted);
            return new String(original, "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Runs an encrypt and a decrypt from the command line; it may call the private constructor
     * because it sits inside the class.
     */
    public static void main(String[] args) {

        AESOperatorUtil cry = new AESOperatorUtil();
        String content = "123456789";

        String enc = cry.encrypt(content);
        String dec = cry.decrypt("Vw0DzI2wC7t/w9pZlny4Pw==");

        System.out.println("***加密：" + enc + "***");
        System.out.println("***解密：" + dec + "***");
    }

}
