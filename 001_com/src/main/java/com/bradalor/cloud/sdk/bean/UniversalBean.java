/*
 * Holds the outcome of one service call as four independent mutable fields, each written and read
 * through a plain setter and getter with no checks.
 */
package com.bradalor.cloud.sdk.bean;

import com.ju.lib.datacommunication.network.http.core.HiResponse;

/**
 * Result of a UniversalService call: success, the reply text or the error text, and the response.
 */
public class UniversalBean {

    /**
     * Defaults to false, so a bean nobody set reports failure. Nothing ties this flag to whether
     * result or errorMsg is filled.
     */
    private boolean success;
    private String result;
    private String errorMsg;
    private HiResponse response;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public HiResponse getResponse() {
        return response;
    }

    public void setResponse(HiResponse response) {
        this.response = response;
    }

}
