package com.alnorix.yixiang.event

//刷新个人中心
class RefreshMineEvent
