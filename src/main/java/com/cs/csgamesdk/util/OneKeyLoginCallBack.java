/*
 * Listener for the one-key login page. OneKeyUtil forwards the page-open result, the login result
 * and agreement-box changes to it, and ConfigUtils also receives the same object when the page's
 * look is built.
 */
package com.cs.csgamesdk.util;

/**
 * What happens on the one-key login page: whether it opened and its login result (1000 = success,
 * the result JSON carrying "token"), the other-login entries, customer service, the agreement box.
 */
public interface OneKeyLoginCallBack {
    void getOpenLoginAuthStatus(int code, String result);

    void getOneKeyLoginStatus(int code, String result);

    void onOtherClick();

    void onLoginClick();

    void onRegistClick();

    void onKefuClick();

    void onCheck(boolean check);

    void onWechatClick();
}
