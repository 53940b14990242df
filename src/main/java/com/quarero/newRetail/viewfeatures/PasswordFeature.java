/*
 * Callbacks of a password screen on top of BaseFeature's toast: messages, a login redirect and
 * image code updates.
 */
package com.quarero.newRetail.viewfeatures;

import com.quarero.newRetail.model.ImgCodeBean;

public interface PasswordFeature extends BaseFeature {
    void showContent(String msg);

    void showRegRepeat(String msg, int type);

    void toLogin();

    void changeNewAuthCode(int code);

    void initImgCode(ImgCodeBean bean);
}
