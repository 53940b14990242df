// Stand-in for cn.jiguang.verifysdk.api.JVerifyUIClickCallback of the unserved JVerification SDK
// (a sign-in service): a click on a view the app adds to the authorization page.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {

    void onClicked(Context context, View view);
}
