/*
 * Data holder for one device list entry: name, MAC, list flag and item type. The two-argument
 * constructor sets only name and type, leaving the MAC null and blackWhiteType 0.
 */
package com.zalmevik.multiscreen.devicemanagerlib.utilis;

public class DeviceInfo {
    public int itemType;
    public String DeviceName;
    public String DeviceMac;
    public int blackWhiteType;

    public DeviceInfo(String title, int type) {
        itemType = type;
        DeviceName = title;
    }

    public DeviceInfo(String name,String mac,int bwtype, int type) {
        DeviceName = name;
        DeviceMac = mac;
        itemType = type;
        blackWhiteType = bwtype;
    }
}
