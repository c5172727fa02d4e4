/*
 * No-op RxJava Action for subscribers that need no completion handling.
 */
package com.alnorix.yixiang

import io.reactivex.functions.Action

/**
 * 空方法
 */
object EmptyAction : Action {

    override fun run() {}

}
