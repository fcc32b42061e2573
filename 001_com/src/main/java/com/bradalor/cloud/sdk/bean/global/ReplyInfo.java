package com.bradalor.cloud.sdk.bean.global;

import java.io.Serializable;

/**
 * Base of the reply beans: result code (0 is success), the error when there is one, and the description.
 */
public class ReplyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int reply;
    private ErrorInfo error;
    private String desc;

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
