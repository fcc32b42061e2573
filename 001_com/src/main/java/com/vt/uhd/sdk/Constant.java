/*
 * Byte constants used as message head and report identifiers, plus the service package and class
 * name that UhdManager passes when it starts and binds the service.
 */
package com.vt.uhd.sdk;

public class Constant {
    public static final byte HEAD_DTOH_BATTERY = 0x58;
    public static final byte HEAD_DTOH_BLE = 0X5E;
    public static final byte HEAD_DTOH_MAC = 0X5D;
    public static final byte RID_RC_MAC_ADDR = 0X5B;

    public static final byte HEAD_DTOH_AIRMOUSE = 0X6A;
    public static final byte HEAD_DTOH_LIGHT = 0X5C;
    public static final byte HEAD_DTOH_BUZZER = 0X70;

    // rpt id,g_hidraw, dat[0]->rpt id
    public static final byte RID_TOUCH = 0X40;
    public static final byte RID_VOICE = 0X5E;
    public static final byte RID_GENERAL = 0X60;
    public static final byte RID_AIR_MOUSE = 0X6f;
    public static final byte RID_IR_FW_DATA = 0X61;

    public static final String PKG = "com.vt.uhd.svc";
    /**
     * SVC is built from PKG, so changing the package also changes the class name that is started
     * and bound.
     */
    public static final String SVC = PKG + ".UhdService";
}
