/*
 * Carries the reply to an order commit: goods name and description, a notify URL, an order number
 * and the total fee, all kept as strings beside the base result fields.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

public class ThemeOrderCommitReply extends ThemeBaseReply {

    private static final long serialVersionUID = 1L;

    private String goodsDesc;
    private String goodsName;
    private String notifyUrl;
    private String ordersn;
    /**
     * The fee is text, not a number, so any parsing or arithmetic on it is left to the code that
     * reads this reply.
     */
    private String totalFee;

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getOrdersn() {
        return ordersn;
    }

    public void setOrdersn(String ordersn) {
        this.ordersn = ordersn;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

}
