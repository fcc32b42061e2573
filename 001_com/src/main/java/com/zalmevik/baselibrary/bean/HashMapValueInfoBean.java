/*
 * Mutable holder for one ApplicationInfo value; the no-argument constructor leaves it null.
 */
package com.zalmevik.baselibrary.bean;

import android.content.pm.ApplicationInfo;

public class HashMapValueInfoBean {

    public ApplicationInfo valueInfo = null;

    public HashMapValueInfoBean(ApplicationInfo valueInfo){
        this.valueInfo = valueInfo;
    }

    public HashMapValueInfoBean(){

    }
}
