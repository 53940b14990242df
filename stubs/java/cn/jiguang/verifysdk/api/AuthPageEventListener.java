// Stand-in for cn.jiguang.verifysdk.api.AuthPageEventListener of the unserved JVerification SDK (a
// sign-in service): the events of its authorization page. The stand-in shows no page, so it sends
// none.
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {

    void onEvent(int cmd, String msg);
}
