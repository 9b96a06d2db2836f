/*
 * Holds one user's profile as plain strings, with a getter and a setter for each field and no
 * validation. Values that look numeric, such as unread_msg_count and custom_count, and times such
 * as last_time and daili_end_time, are kept as text. Any caller that does arithmetic or comparison
 * on them must parse them first and handle null or malformed values.
 */
package com.brivodex.shipin.model;

public class UserInfo {

    /**
     * id and guid are separate fields with no link between them, and setting one leaves the other
     * unchanged.
     */
    private String id;
    private String guid;
    private String wx_nickname;
    private String wx_headimgurl;
    private String last_ip;
    private String last_time;
    /**
     * Stored and returned exactly as given; the class neither creates nor checks it.
     */
    private String token;
    private String mobile;

    private String wx_unionid;

    private String company_id;

    /**
     * status_dl, daili_end_time and jine are independent strings, and nothing here checks their
     * format or ties one to another.
     */
    private String status_dl;
    private String daili_end_time;
    private String jine;

    private String circleOfFriendsImg;

    private String sfMember;//是否是会员



    /**
     * A count held as a String that stays null until set, so parse it with a null check before
     * showing or comparing it.
     */
    private String unread_msg_count;

    /**
     * Uses the same String form as unread_msg_count, and nothing here keeps the two counts
     * consistent.
     */
    private String custom_count;



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getWx_nickname() {
        return wx_nickname;
    }

    public void setWx_nickname(String wx_nickname) {
        this.wx_nickname = wx_nickname;
    }

    public String getWx_headimgurl() {
        return wx_headimgurl;
    }

    public void setWx_headimgurl(String wx_headimgurl) {
        this.wx_headimgurl = wx_headimgurl;
    }

    public String getLast_ip() {
        return last_ip;
    }

    public void setLast_ip(String last_ip) {
        this.last_ip = last_ip;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWx_unionid() {
        return wx_unionid;
    }

    public void setWx_unionid(String wx_unionid) {
        this.wx_unionid = wx_unionid;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getJine() {
        return jine;
    }

    public void setJine(String jine) {
        this.jine = jine;
    }

    public String getStatus_dl() {
        return status_dl;
    }

    public void setStatus_dl(String status_dl) {
        this.status_dl = status_dl;
    }

    public String getDaili_end_time() {
        return daili_end_time;
    }

    public void setDaili_end_time(String daili_end_time) {
        this.daili_end_time = daili_end_time;
    }

    public String getCircleOfFriendsImg() {
        return circleOfFriendsImg;
    }

    public void setCircleOfFriendsImg(String circleOfFriendsImg) {
        this.circleOfFriendsImg = circleOfFriendsImg;
    }

    public String getSfMember() {
        return sfMember;
    }

    public void setSfMember(String sfMember) {
        this.sfMember = sfMember;
    }

    public String getUnread_msg_count() {
        return unread_msg_count;
    }

    public void setUnread_msg_count(String unread_msg_count) {
        this.unread_msg_count = unread_msg_count;
    }

    public String getCustom_count() {
        return custom_count;
    }

    public void setCustom_count(String custom_count) {
        this.custom_count = custom_count;
    }

}
