/*
 * Other modules look up this provider through ARouter to read the current UserInfo and to open the
 * login or main screens.
 */
package com.quarero.app.common.route.impl.newretail;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.quarero.app.common.bean.UserInfo;

/** What the new-retail module offers other modules through ARouter. */
public interface NewRetailService extends IProvider {
    UserInfo getUserInfo();

    void gotoLoginActivity();

    void gotoMain();
}
