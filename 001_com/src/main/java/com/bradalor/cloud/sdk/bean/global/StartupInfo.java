/*
 * Groups four independent values that describe an app launch: an int type plus command, URL and
 * package name strings. Nothing here chooses among them by startupType. That int is stored as
 * given and defaults to 0, and the strings stay null until set.
 */
package com.bradalor.cloud.sdk.bean.global;

import java.io.Serializable;

/**
 * How an app is launched: startup type, command, URL and package (see StartAppUtil).
 */
public class StartupInfo implements Serializable {

    /**
     * The fixed UID keeps previously serialized instances readable.
     */
    private static final long serialVersionUID = 1L;

    private int startupType;
    private String startupCommand;
    private String startupUrl;
    private String packageName;

    public int getStartupType() {
        return startupType;
    }

    public void setStartupType(int startupType) {
        this.startupType = startupType;
    }

    public String getStartupCommand() {
        return startupCommand;
    }

    public void setStartupCommand(String startupCommand) {
        this.startupCommand = startupCommand;
    }

    public String getStartupUrl() {
        return startupUrl;
    }

    public void setStartupUrl(String startupUrl) {
        this.startupUrl = startupUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
