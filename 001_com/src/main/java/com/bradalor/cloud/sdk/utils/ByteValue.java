package com.bradalor.cloud.sdk.utils;

/**
 * 单字节类型数据
 */
public class ByteValue extends NumericValue {

    private byte value;

    /**
     * 获取字节数据的真实数值
     * 
     * @return 真实数值
     */
    @Override
    public final long getValue() {
        return value & 0xFF;
    }

    /**
     * 获取字节值
     * 
     * @return 字节
     */
    public final byte getByte() {
        return (byte) this.value;
    }

    /**
     * 构造函数
     * 
     * @param value 该字段的初始值
     */
    public ByteValue(long value) {
        super();
        this.value = (byte) value;
    }

    /**
     * 给字节数据赋值
     * 
     * @param value 值
     */
    public final void setValue(long value) {
        this.value = (byte) value;
    }

}
