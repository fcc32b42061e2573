/*
 * Describes one tile with four int fields: index, id, productCode and typeCode. It also has a
 * columnBackImage string, a params string, and four nested objects: showInfo, topicInfo, appInfo
 * and parambean. Getters and setters cover only the int fields, columnBackImage and params. The
 * nested objects are reached only through their public fields.
 */
package com.zalmevik.multiscreen.bean;

public class TileBean {

    public int index;
    public int id;
    public int productCode;
    public int typeCode;
    public String columnBackImage;
    /**
     * Parameters kept as a plain string; the separate parambean field is not derived from it here,
     * so the two are set independently.
     */
    public String params;
    public ShowInfoBean showInfo;
    public TopicInfo topicInfo;
    public AppInfoBean appInfo;
    public ParamsBean parambean;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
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

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public String getColumnBackImage() {
        return columnBackImage;
    }

    public void setColumnBackImage(String columnBackImage) {
        this.columnBackImage = columnBackImage;
    }

    /**
     * Nested objects print through their own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "TileBean{" +
                "index=" + index +
                ", id=" + id +
                ", productCode=" + productCode +
                ", typeCode=" + typeCode +
                ", columnBackImage='" + columnBackImage + '\'' +
                ", params='" + params + '\'' +
                ", showInfo=" + showInfo +
                ", topicInfo=" + topicInfo +
                ", appInfo=" + appInfo +
                ", parambean=" + parambean +
                '}';
    }

}
