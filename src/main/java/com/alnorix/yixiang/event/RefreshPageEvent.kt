package com.alnorix.yixiang.event

//刷新页面
class RefreshPageEvent
