// Stand-in for com.tencent.android.tpush.XGIOperateCallback of the unserved XG push SDK (a push
// service): the answer to a register or unbind call.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
