/*
 * Error handler for the shop-tab title request: it falls back to a fixed tab title and logs any
 * error message.
 */
package com.alnorix.yixiang

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

class ShopTitleErrorConsumer (private val activity: MainActivity) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        activity.setShopTabTitle("成为店主")
        e.message?.let { Logger.e(it) }
    }

}
