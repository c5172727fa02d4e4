// Stand-in for Alibaba Baichuan's AlibcLogin (Taobao sign-in): nobody is signed in and showLogin fails unless a test sets testSession.
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {

    public static final int CODE_FAILED = -1;

    /** Test hook, never set by app code: when non-null, showLogin signs this user in and answers onSuccess; null (default) answers onFailure. */
    public static volatile Session testSession;

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private Session session;

    private AlibcLogin() {
    }

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isLogin() {
        return session != null;
    }

    /** The signed-in user's session; an empty one while nobody is signed in. */
    public synchronized Session getSession() {
        return session != null ? session : new Session();
    }

    public void showLogin(AlibcLoginCallback callback) {
        Session user = testSession;
        if (user != null) {
            synchronized (this) {
                session = user;
            }
            callback.onSuccess(0, user.userid, user.nick);
        } else {
            callback.onFailure(CODE_FAILED, "Taobao login is not available");
        }
    }

    public void logout(AlibcLoginCallback callback) {
        boolean wasLoggedIn;
        synchronized (this) {
            wasLoggedIn = session != null;
            session = null;
        }
        if (wasLoggedIn) {
            callback.onSuccess(0, null, null);
        } else {
            callback.onFailure(CODE_FAILED, "not logged in");
        }
    }
}
