/*
 * Adds a single string to the inherited reply code, error and description. It stays null until
 * setDevSerial is called, and its format is never checked.
 */
package com.bradalor.cloud.sdk.bean.account;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

/**
 * Reply of aaa/get_dev_serial.
 */
public class DevSerialReply extends ReplyInfo {

    private static final long serialVersionUID = 1L;

    private String devSerial;

    public String getDevSerial() {
        return devSerial;
    }

    public void setDevSerial(String devSerial) {
        this.devSerial = devSerial;
    }

}
