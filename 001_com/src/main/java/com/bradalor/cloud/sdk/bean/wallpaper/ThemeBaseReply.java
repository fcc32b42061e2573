package com.bradalor.cloud.sdk.bean.wallpaper;

import com.bradalor.cloud.sdk.bean.global.ErrorInfo;
import java.io.Serializable;

/**
 * Base of the theme replies: result code (0 is success), the error when there is one, and the description.
 */
public class ThemeBaseReply implements Serializable {

    private static final long serialVersionUID = 1L;

    private int resultCode;
    private ErrorInfo error;
    private String desc;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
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
