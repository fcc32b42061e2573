/*
 * Holds contact details for one entry as strings plus a list of further contacts. It implements
 * Serializable itself so it can travel inside serialized reply beans.
 */
package com.bradalor.cloud.sdk.bean.basp;

import java.io.Serializable;
import java.util.List;

public class Callcenter implements Serializable {

    /**
     * The fixed UID keeps older serialized forms readable after fields are added or removed.
     */
    private static final long serialVersionUID = 1L;

    private String country;
    private String market;
    private String hotline;
    private String faxnum;
    private String email;
    /**
     * The List implementation that is set must itself be serializable, or Java serialization of
     * this object fails. The reference is kept, not copied.
     */
    private List<String> altcontactlist;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public String getFaxnum() {
        return faxnum;
    }

    public void setFaxnum(String faxnum) {
        this.faxnum = faxnum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<String> getAltcontactlist() {
        return altcontactlist;
    }

    public void setAltcontactlist(List<String> altcontactlist) {
        this.altcontactlist = altcontactlist;
    }

}
