// Stand-in for Alibaba Baichuan's AlibcFailModeType (what to do when the client cannot be opened).
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeJumpH5
}
