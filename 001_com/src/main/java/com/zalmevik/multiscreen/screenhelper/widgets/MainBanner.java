/*
 * Serializable banner model with a local path, a network URL, an optional local resource id,
 * titles, a text colour and a list of sub-banners. The five-argument constructor marks a banner as
 * local data. The no-argument one leaves that flag false, and no setter changes it afterwards.
 * Equality and hashing use only the network URL, title, widget, subtitle and the local flag.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class MainBanner implements Serializable {
	
	private String widget;
	
	/**
	 * Stays -1 unless given by the five-argument constructor; there is no setter.
	 */
	private int localResource = -1;
	
	private String imageUrl = null;	// 本地图片
    private String imageNetUrl = null; // 网络地址

    private boolean isLocalData = false;
    
    private String title;
    
    private String subTitle;
    
    private int colorid;
    
    
    /**
     * Stored and returned as the same list object; serializing a banner needs every SubBanner in
     * the list to be Serializable too.
     */
    private ArrayList<SubBanner> subBannerList; //子Banner列表
    
	public MainBanner(final String localPath, final String netUrl, final String title, final String subTitle, final int localResource){
        this.imageUrl = localPath;
        this.imageNetUrl = netUrl;
        
        this.title = title;
        this.subTitle = subTitle;
        
        this.localResource = localResource;
        
        this.isLocalData = true;
    }
	
	public MainBanner(){
        
    }
	
	public String getWidget(){
	    return this.widget;
	}
	
	public void setWidget(final String widget){
	    this.widget = widget;
	}
	
	public int getLocalResource(){
	    return this.localResource;
	}
	
	public String getImageNetUrl() {
        return imageNetUrl;
    }

    public void setImageNetUrl(final String imageNetUrl) {
        this.imageNetUrl = imageNetUrl;
    }
	
	public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imagePath) {
        this.imageUrl = imagePath;
    }
    
    public String getTitle(){
        return this.title;
    }
    
    public void setTitle(final String title){
        this.title = title;
    }
    
    public String getSubTitle(){
        return this.subTitle;
    }
    
    public void setSubTitle(final String subTitle){
        this.subTitle = subTitle;
    }
    
    public void setDescribetextcolor(int colorid) {
    	this.colorid = colorid;
    }
    
    public int getDescribetextcolor() {
    	return colorid;
    }
    
	
	public ArrayList<SubBanner> getSubBannerList(){
        return this.subBannerList;
    }
    
    public void setSubBannerList(final ArrayList<SubBanner> banners){
        this.subBannerList = banners;
    }
    
    
    public boolean isLocalData(){
        return this.isLocalData;
    }
    
    /**
     * Local path, resource id, colour and sub-banners are ignored. So two banners with the same
     * URL, titles, widget and flag but different local resources compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final MainBanner mainbanner = (MainBanner) o;
        return isLocalData == mainbanner.isLocalData && Objects.equals(imageNetUrl, mainbanner.imageNetUrl)
                && Objects.equals(title, mainbanner.title) && Objects.equals(widget, mainbanner.widget) 
                && Objects.equals(subTitle, mainbanner.subTitle);
    }

    /**
     * Hashes the same five fields that equals compares, so equal banners get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(imageNetUrl, title, widget, isLocalData, subTitle);
    }
}
