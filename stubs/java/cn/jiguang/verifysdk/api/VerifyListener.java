// Stand-in for cn.jiguang.verifysdk.api.VerifyListener of the unserved JVerification SDK (a
// sign-in service): the answer to loginAuth. Code 6000 carries the login token.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {

    void onResult(int code, String content, String operator);
}
