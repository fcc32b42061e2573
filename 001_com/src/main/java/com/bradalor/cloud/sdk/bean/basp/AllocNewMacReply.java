/*
 * Holds two reply values on top of ReplyInfo, an int allocResult and a String mac; each accessor
 * reads or overwrites its field with no checks, so unset fields stay 0 and null.
 */
package com.bradalor.cloud.sdk.bean.basp;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

public class AllocNewMacReply extends ReplyInfo {

    private static final long serialVersionUID = -2658220106052357128L;

    private int allocResult;
    private String mac;

    public int getAllocResult() {
        return allocResult;
    }

    public void setAllocResult(int allocResult) {
        this.allocResult = allocResult;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

}
