// Stand-in for Alibaba Baichuan's AlibcTradeResult; callers only print it.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
