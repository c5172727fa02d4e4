package com.alnorix.yixiang.event

//刷新商家页面
class RefreshShopEvent
