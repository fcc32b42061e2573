/*
 * Carries one customer and device record on top of the inherited reply code, error and
 * description. The fields are mutable and have plain accessors, with no validation and no derived
 * values. The class extends a Serializable base and pins serialVersionUID, so instances can be
 * written with Java serialization. The bean only stores what a caller or mapper sets, so check the
 * inherited reply before trusting these fields.
 */
package com.bradalor.cloud.sdk.bean.account;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

/**
 * Reply of cam/user/get_customer_info.
 */
public class CustomerInfo extends ReplyInfo {

    /**
     * Fixed at 1L, so Java serialization treats added or removed fields as compatible changes.
     * Fields missing from an older stream come back as 0, false or null instead of failing with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive ints such as this one default to 0, so an id that was never set cannot be told
     * apart from an id of 0. Switching to Integer would change that, but it would also change the
     * getter's return type.
     */
    private int subscriberId;
    /**
     * String fields like this one stay null until set. Getters return null rather than an empty
     * string, so callers must null-check.
     */
    private String serviceNumber;
    private String mac;
    private String deviceCode;
    /**
     * status, customerType, customerStatus and registType are raw ints. This class has no
     * constants or range checks, so any value passes through unchanged.
     */
    private int status;
    /**
     * createdTime, activatedTime, birthday and createdDate are longs stored exactly as given. No
     * unit or time zone conversion happens here, and an unset one reads as 0.
     */
    private long createdTime;
    private long activatedTime;
    private int customerId;
    private String loginName;
    private String deviceName;
    private String name;
    private int sex;
    private String email;
    private String address;
    private String zipCode;
    private int idType;
    private String idNumber;
    private String phone;
    private String mobilePhone;
    private long birthday;
    private String nickName;
    /**
     * The picture URL and picture id are separate fields with no link enforced between them;
     * setting one never updates the other.
     */
    private String customerPicUrl;
    private String customerPicId;
    /**
     * isUseSubPin, emailChecked and mobilePhoneChecked are ints rather than booleans, so whatever
     * integer is set is kept. Code that reads them as flags must decide for itself how to treat
     * values other than 0 and 1.
     */
    private int isUseSubPin;
    private String clientIp;
    /**
     * createdDate is independent of createdTime. The two can hold different values, and neither
     * setter touches the other.
     */
    private long createdDate;
    private int customerType;
    private int customerStatus;
    private int score;
    private int emailChecked;
    private int mobilePhoneChecked;
    private int registType;

    public int getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(int subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getActivatedTime() {
        return activatedTime;
    }

    public void setActivatedTime(long activatedTime) {
        this.activatedTime = activatedTime;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public int getIdType() {
        return idType;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCustomerPicUrl() {
        return customerPicUrl;
    }

    public void setCustomerPicUrl(String customerPicUrl) {
        this.customerPicUrl = customerPicUrl;
    }

    public String getCustomerPicId() {
        return customerPicId;
    }

    public void setCustomerPicId(String customerPicId) {
        this.customerPicId = customerPicId;
    }

    public int getIsUseSubPin() {
        return isUseSubPin;
    }

    public void setIsUseSubPin(int isUseSubPin) {
        this.isUseSubPin = isUseSubPin;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public int getCustomerType() {
        return customerType;
    }

    public void setCustomerType(int customerType) {
        this.customerType = customerType;
    }

    public int getCustomerStatus() {
        return customerStatus;
    }

    public void setCustomerStatus(int customerStatus) {
        this.customerStatus = customerStatus;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getEmailChecked() {
        return emailChecked;
    }

    public void setEmailChecked(int emailChecked) {
        this.emailChecked = emailChecked;
    }

    public int getMobilePhoneChecked() {
        return mobilePhoneChecked;
    }

    public void setMobilePhoneChecked(int mobilePhoneChecked) {
        this.mobilePhoneChecked = mobilePhoneChecked;
    }

    public int getRegistType() {
        return registType;
    }

    public void setRegistType(int registType) {
        this.registType = registType;
    }

}
