/*
 * Stand-in for Baidu's LBS key check (com.baidu.lbsapi.auth, as packaged in Baidu's Navi HUD SDK):
 * the answer of an authenticate() call. Only what the app calls is here.
 */
package com.baidu.lbsapi.auth.navisdkhud;

public interface LBSAuthManagerListener {

    /**
     * status 0 means the key passed; any other value is the server's refusal code.
     */
    void onAuthResult(int status, String msg);
}
