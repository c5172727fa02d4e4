package com.alnorix.yixiang

import c.e.b.f_2
import io.reactivex.functions.Consumer

class ShopTitleErrorConsumer (private val activity: MainActivity) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // Any failure resets the shop tab title. The message is forwarded only when it is
        // non-null.
        activity.setShopTabTitle("成为店主")
        e.message?.let { f_2.b(it) }
    }

}
