/*
 * Mutable holder for one Object value, which is left null by the no-argument constructor.
 */
package com.zalmevik.baselibrary.bean;

public class HashMapValueBean {

    public Object valueObject = null;

    public HashMapValueBean(Object valueInfo){
        this.valueObject = valueInfo;
    }

    public HashMapValueBean(){

    }
}
