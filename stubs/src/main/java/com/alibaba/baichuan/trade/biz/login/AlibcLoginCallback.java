// Stand-in for Alibaba Baichuan's AlibcLoginCallback, the result of AlibcLogin showLogin/logout.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {

    void onSuccess(int code, String openId, String userNick);

    void onFailure(int code, String msg);
}
