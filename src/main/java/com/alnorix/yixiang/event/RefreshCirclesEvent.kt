package com.alnorix.yixiang.event

//刷新圈子
class RefreshCirclesEvent
