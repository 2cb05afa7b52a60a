// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate.chat): the options given to
// EMClient.init. With auto-login on, a signed-in account stays "logged in before" until logout.
package com.hyphenate.chat;

public class EMOptions {
    private boolean autoLogin = true;

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }
}
