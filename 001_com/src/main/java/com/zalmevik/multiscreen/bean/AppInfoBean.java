package com.zalmevik.multiscreen.bean;

/**
 * The app a tile points at (TileBean.appInfo); the code reads none of its fields.
 */
public class AppInfoBean {
}
