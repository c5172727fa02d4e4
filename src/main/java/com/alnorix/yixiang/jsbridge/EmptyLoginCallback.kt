/*
 * Login callback whose success and failure methods do nothing, so every result is dropped.
 */
package com.alnorix.yixiang.jsbridge

import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback

class EmptyLoginCallback : AlibcLoginCallback {

    override fun onSuccess(code: Int, first: String?, second: String?) {

    }

    override fun onFailure(code: Int, message: String?) {

    }
}
