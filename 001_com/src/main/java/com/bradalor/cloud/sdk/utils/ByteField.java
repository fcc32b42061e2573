package com.bradalor.cloud.sdk.utils;

/**
 * 单字节类型数据
 */
public final class ByteField extends ByteValue {

    /**
     * 构造函数
     * 
     * @param value 该字段的初始值
     */
    public ByteField(long value) {
        super(value);
    }

    /**
     * 构造函数 默认值为0
     */
    public ByteField() {
        super(0);
    }
}
