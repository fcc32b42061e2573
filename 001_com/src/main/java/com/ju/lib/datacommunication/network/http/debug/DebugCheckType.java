/*
 * Each of the four trace checks carries the name of the file that its matching traces are appended
 * to.
 */
package com.ju.lib.datacommunication.network.http.debug;

public enum DebugCheckType {
    Param("traceParam.txt"),
    Url("traceUrl.txt"),
    RespCode("traceStatusCode.txt"),
    RespBody("traceResponse.txt");

    public String filePath;

    DebugCheckType(String filePath){
        this.filePath = filePath;
    }
}
