// Stand-in for the pre-login callback of the unserved JVerification SDK (a sign-in service): the
// answer to preLogin. Code 7000 means the number can sign in.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {

    void onResult(int code, String content);
}
