/*
 * Static checks on system properties read through PropertyUtils: whether the device property names
 * one of two tablet values, and whether the air-mouse status property is switched on.
 */
package com.gallemex.hoverlibrary.util;

public class Common {

    private static final String TAG = "Common";
    
    private static final String PROP_PRODUCT_PRODUCT_DEVICE = "ro.product.product.device";
    private static final String PROP_PRODUCT_PRODUCT_DEVICE_FAMILYMOBILEPAD = "FamilyMobilePad";
    private static final String PROP_PRODUCT_PRODUCT_DEVICE_HIPAD = "HIPAD";

    public static boolean isPad() {
        try {
            // Any exception from the property lookup is caught and logged, and the method then
            // reports false, so callers only ever get a boolean.
            String ro_product_product_device = PropertyUtils.get(PROP_PRODUCT_PRODUCT_DEVICE, "");
            if(PROP_PRODUCT_PRODUCT_DEVICE_FAMILYMOBILEPAD.equals(ro_product_product_device) ||
                    PROP_PRODUCT_PRODUCT_DEVICE_HIPAD.equals(ro_product_product_device)) {
                return true;
            }
        } catch(Exception e) {
            Log.e(TAG, "get " + PROP_PRODUCT_PRODUCT_DEVICE + " failed. " + e.getMessage());
        }
        return false;
    }

    public static final String PROPERTY_AIR_MOUSE_STATUS = "sys.airmouse.status";
    private static final String PROPERTY_VALUE_DEFAULT_STRING = "0";
    private static final String PROPERTY_VALUE_SUPPORT_STRING = "1";
    public static boolean isAirMouseOpen() {
        // The default "0" means a missing property reads as off; only the exact string "1" counts
        // as open, so "true" or "2" would return false.
        String status = PropertyUtils.get(PROPERTY_AIR_MOUSE_STATUS, PROPERTY_VALUE_DEFAULT_STRING);
        if (PROPERTY_VALUE_SUPPORT_STRING.equals(status)) {
            return true;
        }
        return false;
    }
}
