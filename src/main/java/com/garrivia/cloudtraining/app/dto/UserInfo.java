/*
 * Holds one user's profile as plain mutable strings: core account fields, plus two parallel groups
 * of external-login fields prefixed wx and qq. Instances are built by UserUtil.InitUserInfo from
 * stored preferences and kept current by UserUtil's Sync methods, which write a value to storage
 * and then call the matching setter here. toJson turns the whole object into one JSON text through
 * Gson reflection over the declared fields, so a field added here is serialized without further
 * changes.
 */
package com.garrivia.cloudtraining.app.dto;

import com.google.gson.Gson;

/**
 * Every field starts as null; when built by UserUtil.InitUserInfo, a missing stored value becomes
 * "" instead.
 */
public class UserInfo {
    private String userId;
    private String userName;
    private String password;
    private String phoneNumber;

    private String wxId;
    private String wxNickname;
    private String wxFigure;
    private String wxCode;
    private String wxOpenid;
    private String wxToken;
    /**
     * Holds an already-encoded JSON document as text; toJson emits it as an escaped string value,
     * not as a nested object.
     */
    private String wxInfoJson;


    private String qqId;
    private String qqNickname;
    private String qqFigure;
    private String qqToken;
    private String qqOpenid;

    public String getUserId() { return userId;}
    public void setUserId(String userId) {this.userId = userId;}

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    public String getWxId() {
        return wxId;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }

    public String getWxFigure() {
        return wxFigure;
    }

    public void setWxFigure(String wxFigure) {
        this.wxFigure = wxFigure;
    }

    public String getWxCode() {
        return wxCode;
    }

    public void setWxCode(String wxCode) {
        this.wxCode = wxCode;
    }

    public String getWxOpenid() {
        return wxOpenid;
    }

    public void setWxOpenid(String wxOpenid) {
        this.wxOpenid = wxOpenid;
    }

    public String getWxToken() {
        return wxToken;
    }

    public void setWxToken(String wxToken) {
        this.wxToken = wxToken;
    }

    public String getWxInfoJson() {
        return wxInfoJson;
    }

    public void setWxInfoJson(String wxInfoJson) {
        this.wxInfoJson = wxInfoJson;
    }

    public String getQqId() {
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getQqNickname() {
        return qqNickname;
    }

    public void setQqNickname(String qqNickname) {
        this.qqNickname = qqNickname;
    }

    public String getQqFigure() {
        return qqFigure;
    }

    public void setQqFigure(String qqFigure) {
        this.qqFigure = qqFigure;
    }

    public String getQqToken() {
        return qqToken;
    }

    public void setQqToken(String qqToken) {
        this.qqToken = qqToken;
    }

    public String getQqOpenid() {
        return qqOpenid;
    }

    public void setQqOpenid(String qqOpenid) {
        this.qqOpenid = qqOpenid;
    }

    /**
     * A new Gson with default settings is built on each call, and it skips null fields. For
     * example, an object with only userId "7" set gives {"userId":"7"}, while one filled by
     * InitUserInfo lists every field with "" values. Password and token fields are included
     * whenever they hold a value.
     */
    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
