/*
 * Base for numeric fields: subclasses supply getValue, and toString prints that value in decimal.
 */
package com.bradalor.cloud.sdk.utils;

public abstract class NumericValue {

    /**
     * 得到数值型数据的值
     * 
     * @return 数值
     */
    public abstract long getValue();

    /**
     * 重载Object的toString方法
     * 
     * @return 数值的字符串形式
     */
    @Override
    public String toString() {
        return String.valueOf(this.getValue());
    }
}
