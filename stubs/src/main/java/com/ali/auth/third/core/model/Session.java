// Stand-in for the Taobao login session of Alibaba's auth SDK; every field is null while nobody is signed in.
package com.ali.auth.third.core.model;

public class Session {
    public String userid;
    public String nick;
    public String topAccessToken;
    public String topExpireTime;

    @Override
    public String toString() {
        return "Session{userid=" + userid + ", nick=" + nick + ", topExpireTime=" + topExpireTime + "}";
    }
}
