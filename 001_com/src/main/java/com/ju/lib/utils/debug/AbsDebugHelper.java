/*
 * Base class for settings read from system properties. A subclass gives a name, chooses the
 * persistent or non-persistent prefix, and parses the string into T. The debug flag is read once
 * when the class loads and is true only when jhk.plat.d equals "DEBUG". Without it, the base
 * getSystemProperty returns getDefaultValue and reads no property.
 */
package com.ju.lib.utils.debug;

import android.os.SystemProperties;

import com.ju.lib.utils.consum.TimeConsumingAnalysisHelper;
import com.ju.lib.utils.log.LogUtil;

public abstract class AbsDebugHelper<T> {
    public static final String DEFAULT_VALUE = "default";
    
    private static final String NOT_PERSIST_PROPERTY = "jhk.plat.d";
    private static final String PERSIST_PROPERTY = "persist.jhk.d";
    
    /**
     * Runs during construction, before a subclass's own field initializers. So isPersist,
     * systemPropertyName and getDefaultValue must not depend on subclass fields. The string is
     * read once per instance.
     */
    private String systemProperty = getSystemProperty();
    private static boolean sDebug;
    private boolean hasPrint = false;
    protected abstract boolean isPersist();

    // 子类重写这个方法提供一个属性名
    protected abstract String systemPropertyName();

    public T getConfigureValue() {
        T res = getConfigureValueImp(systemProperty);
        // Parsing repeats on each call, but the value is logged only on the first call per
        // instance.
        if (!hasPrint) {
            TimeConsumingAnalysisHelper.printMessage(getClass().getSimpleName(),  systemPropertyName(), " = ", res);
            hasPrint = true;
        }
        return res;
    }

    protected abstract T getConfigureValueImp(String string);

    // 获取到配置属性对应的默认值
    protected String getDefaultValue() {
        return DEFAULT_VALUE;
    }

    private static boolean sHasPrintDebug = false;
    public static boolean isDebug() {
        if (sDebug) {
            if (!sHasPrintDebug) {
                TimeConsumingAnalysisHelper.printMessage("AbsDebugHelper", "\u5728Debug\u72b6\u6001\u4e0b");
                sHasPrintDebug = true;
            }
        }
        return sDebug;
    }


    protected String getSystemPropertyName() {
        String property = isPersist() ? PERSIST_PROPERTY : NOT_PERSIST_PROPERTY;
        // Example: isPersist true and name "foo" give "persist.jhk.d.foo".
        return new StringBuffer()
                .append(property).append(".").append(systemPropertyName()).toString();
    }

    protected String getSystemProperty() {
        if (!sDebug) {
            // 只有设置了DEBUG系统属性，才读取不持久化的属性值和持久化属性值
            return getDefaultValue();
        }
        return SystemProperties.get(getSystemPropertyName(), getDefaultValue());
    }
    
    static{
        // 系统属性 jhk.plat.d 为 DEBUG 时进入调试状态
        boolean isDebug = "DEBUG".equals(SystemProperties.get(NOT_PERSIST_PROPERTY, ""));
        sDebug = isDebug;
    }
    
    /**
     * debug和release log判断
     * @return 系统属性 log.tag.JHK 是否为 DEBUG
     */
    public static final boolean isLogDebug() {
        // Read on every call, unlike sDebug, and logged each time.
        boolean isDebugMode = "DEBUG".equals(SystemProperties.get("log.tag.JHK",""));
        LogUtil.i("AbsDebugHelper","JHK, isDebugMode=============>", isDebugMode);
        return isDebugMode;
    }
}
