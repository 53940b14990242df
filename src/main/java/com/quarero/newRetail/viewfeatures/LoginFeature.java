package com.quarero.newRetail.viewfeatures;

public interface LoginFeature extends BaseFeature {
    /**
     * To the login
     */
    void toLogin();

    /**
     * To the home pages
     */
    void toHomePage();

    /**
     * Receives the phone number and code that the binding step continues with.
     */
    void toBindPhone(String phone, String code);

    void toBindDevice();

    void showCodeToast();
}
