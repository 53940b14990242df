/*
 * Registers with ARouter as the "新零售" implementation of NewRetailService. User info comes from
 * values stored in SPUtil, and the login screen is opened by route path. gotoMain uses the context
 * saved by init, so init must run before it or mContext is null.
 */
package com.quarero.newRetail.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.quarero.app.common.bean.UserInfo;
import com.quarero.app.common.route.impl.newretail.NewRetailService;
import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.utils.SPUtil;

@Route(path = "/new_retail/service/NewRetailService", name = "新零售")
public class NewRetailServiceImpl implements NewRetailService {

    private Context mContext;

    @Override
    public UserInfo getUserInfo() {
        // Builds a fresh object on every call, and any key not yet stored falls back to the given
        // empty default.
        UserInfo userInfo = new UserInfo();
        userInfo.setMobile(SPUtil.getString("APP_MOBILE",""));
        userInfo.setToken(SPUtil.getString("APP_TOKEN",""));
        userInfo.setUserType(SPUtil.getString("APP_USER_TYPE",""));
        return userInfo;
    }

    @Override
    public void gotoLoginActivity() {
        // Called without a context, so ARouter chooses the context used to start the login screen.
        ARouter.getInstance().build("/new_retail/LoginActivity")
                .navigation();
    }

    @Override
    public void gotoMain() {
        MainActivity.actionStart(mContext);
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
    }
}
