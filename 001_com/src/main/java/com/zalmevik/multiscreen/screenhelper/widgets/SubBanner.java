/*
 * Mutable data holder for one banner entry. It carries title and description text, local and
 * network image URLs, two GuideImage lists, an optional action, package and button name, and
 * several int identifiers. Beyond plain getters and setters there is no logic. Lists are stored
 * and returned by reference, so a caller that changes a returned list changes the banner's list
 * too.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import java.util.ArrayList;

public class SubBanner {
    /**
     * The three text fields start as empty strings, unlike imageUrl and imageNetUrl, which start
     * null.
     */
    private String title = "";
    private String describeTop = "";
    private String describeBottom = "";
    private String imageUrl;
    private String imageNetUrl;
    /**
     * Public and also reachable through getters and setters, so a direct write and a setter call
     * have the same effect.
     */
    public int id;
    public int index;
    public int productCode;
    private int bannerId;
    private int startStyle;
    /**
     * Read and written through getHelperImageList and setHelperImageList, whose names differ from
     * the field's; it is null until set.
     */
    private ArrayList<GuideImage> helpImageList;
    private ArrayList<GuideImage> helpImageListNetUrl;
    /**
     * All three stay null until their setters run.
     */
    private String actionName = null;
    private String packageName = null;
    private String buttonName = null;

    /**
     * Starts at -1 until setIndexOfPictureWithApp is called.
     */
    private int indexOfPictureWithApp = -1;

    public int getIndexOfPictureWithApp() {
        return indexOfPictureWithApp;
    }

    public void setIndexOfPictureWithApp(int indexOfPictureWithApp) {
        this.indexOfPictureWithApp = indexOfPictureWithApp;
    }


    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    /**
     * Returns the actionName field, null if setAction was never called.
     */
    public String getAction(){

        return actionName;
    }
    public String getPackageName(){
        return packageName;
    }


    public void setAction(String actionName){

        this.actionName = actionName;
    }

    public void setPackageName(String packageName){
        this.packageName = packageName;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProductCode() {
        return productCode;
    }

    public void setProductCode(int productCode) {
        this.productCode = productCode;
    }


    public String getImageNetUrl() {
        return imageNetUrl;
    }

    public void setImageNetUrl(String imageNetUrl) {
        this.imageNetUrl = imageNetUrl;
    }

    /**
     * Returns the same list object that was stored, or null if none was set.
     */
    public ArrayList<GuideImage> getHelpImageListNetUrl() {
        return helpImageListNetUrl;
    }

    public void setHelpImageListNetUrl(ArrayList<GuideImage> helpImageListNetUrl) {
        this.helpImageListNetUrl = helpImageListNetUrl;
    }

    /**
     * Starts at -1 until setInfo_ok is called.
     */
    private int info_ok = -1;

    public int getInfo_ok() {
        return info_ok;
    }

    public void setInfo_ok(int info_ok) {
        this.info_ok = info_ok;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribeTop() {
        return describeTop;
    }

    public String getDescribeBottom() {
        return describeBottom;
    }

    public int getBannerId() {
        return bannerId;
    }

    public int getStartStyle() {
        return startStyle;
    }

    public void setStartStyle(int startStyle) {
        this.startStyle = startStyle;
    }

    /**
     * Returns helpImageList itself, not a copy.
     */
    public ArrayList<GuideImage> getHelperImageList() {
        return helpImageList;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescribeTop(String describeTop) {
        this.describeTop = describeTop;
    }

    public void setDescribeBottom(String describeBottom) {
        this.describeBottom = describeBottom;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }


    public void setHelperImageList(ArrayList<GuideImage> helpImageList) {
        this.helpImageList = helpImageList;
    }
}
