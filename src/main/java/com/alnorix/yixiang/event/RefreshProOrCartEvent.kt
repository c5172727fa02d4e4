package com.alnorix.yixiang.event

//刷新产品列表或购物车
class RefreshProOrCartEvent
