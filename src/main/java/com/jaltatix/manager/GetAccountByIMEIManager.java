/*
 * Locks the account field on the login screen when Config enables the rule and the saved account
 * equals the one obtained by IMEI. It reads two stored strings and, on a match, calls
 * setCannotEditAccount on the main view's login manager. A call made while there is no main view
 * or login manager has no effect.
 */
package com.jaltatix.manager;

import android.text.TextUtils;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;

//通过IMEI获取的账号：部分机器获取后不允许再修改账号
public class GetAccountByIMEIManager {

    private static GetAccountByIMEIManager instance;
    private PocService service;

    private GetAccountByIMEIManager(PocService service) {
        this.service = service;
    }

    public static GetAccountByIMEIManager getInstance(PocService service) {
        if (instance == null) {
            instance = new GetAccountByIMEIManager(service);
        }
        return instance;
    }

    public void checkCannotEditAccount() {
        if (!Config.cannotEditAccountAfterGetAccountByIMEI() || service.getMainView() == null
                || service.getMainView().getLoginManager() == null) {
            return;
        }
        String imeiAccount = AndroidUtil.loadSharedPreferences(service, Constant.IMEIAccount, (String) null);
        String account = AndroidUtil.loadSharedPreferences(service, "Account", (String) null);
        // An empty or missing IMEI account never matches, even when the stored "Account" value is
        // also missing.
        if (!TextUtils.isEmpty(imeiAccount) && imeiAccount.equals(account)) {
            service.getMainView().getLoginManager().setCannotEditAccount();
        }
    }
}
