package com.alnorix.yixiang.event

//刷新首页
class RefreshHomeEvent
