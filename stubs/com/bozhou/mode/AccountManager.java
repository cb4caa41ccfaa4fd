// Stand-in for the MAX11 vendor SDK's account display: keeps the login shown to the device.
package com.bozhou.mode;

public class AccountManager {
    private static AccountManager instance;
    private boolean loggedIn;
    private String name;
    private String group;

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public synchronized void showNoLogin() {
        loggedIn = false;
        name = null;
        group = null;
    }

    public synchronized void showLogin(String name, String group) {
        loggedIn = true;
        this.name = name;
        this.group = group;
    }
}
