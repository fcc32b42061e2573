/*
 * Holds an order list reply: a count and a list of order entries beside the base result fields,
 * with no check that the count matches the list.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.util.List;

public class ThemeOrderReply extends ThemeBaseReply {

    private static final long serialVersionUID = 1L;

    private int count;
    private List<OrderInfo> orderList;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<OrderInfo> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderInfo> orderList) {
        this.orderList = orderList;
    }

}
