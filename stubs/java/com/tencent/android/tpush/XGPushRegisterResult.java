// Stand-in for com.tencent.android.tpush.XGPushRegisterResult of the unserved XG push SDK (a push
// service). The receiver's callback names it; the stand-in reports registration through
// XGIOperateCallback only, so it carries nothing.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
