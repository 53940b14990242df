/*
 * Both values are read-only and null until a reply fills them. codeImg must be Base64-decoded
 * before it can be shown.
 */
package com.quarero.newRetail.model;

/** An image captcha: the PNG in Base64 and the id to check the typed code against. */
public class ImgCodeBean {
    private String codeImg;
    private String codeImgId;

    public String getCodeImg() {
        return codeImg;
    }

    public String getCodeImgId() {
        return codeImgId;
    }
}
