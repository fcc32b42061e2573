/*
 * Holds four strings: packagename, action, info and type. A TileBean can reach one through its
 * parambean field. All four fields are public. Getters exist for all except none missing, but
 * setters exist only for packagename and action. So info and type can be written only through
 * their public fields.
 */
package com.zalmevik.multiscreen.bean;

public class ParamsBean {

    public String packagename;
    public String action;
    public String info;
    public String type;

    public String getInfo() {
        return info;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ParamsBean{" +
                "packagename='" + packagename + '\'' +
                ", action='" + action + '\'' +
                ", info='" + info + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

}
