/*
 * Holds one tab's display name and enabled flag; a tab starts enabled until setEnabled(false) is
 * called.
 */
package com.qualeren.widget.tvwidget;

public class HiTabInfo {
    private String mTabName;
    private boolean mIsEnabled = true;

    public HiTabInfo(String name) {
        mTabName = name;
    }

    public String getName() {
        return mTabName;
    }

    public void setName(String name) {
        mTabName = name;
    }

    public boolean isEnabled(){
        return mIsEnabled;
    }

    public void setEnabled(boolean isEnabled){
        mIsEnabled = isEnabled;
    }
}
