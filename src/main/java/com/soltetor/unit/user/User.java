/*
 * Gson model of a user profile, Serializable so it can be passed whole between screens. id and
 * joinTime are read-only; every other field, including the token, has a setter, so a profile can
 * be edited on the device. Age, height, weight, foot size, uniform number and the two bounce
 * values are kept as strings, exactly as received.
 */
package com.soltetor.unit.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * gender: 1 male, 2 female; position: 1..5, the items of choose_position.
 */
public class User implements Serializable {
    @SerializedName("id")
    private String id;

    /**
     * The token travels with the profile, so serializing a User also writes out its token.
     */
    @SerializedName("token")
    private String token;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar_url")
    private String avatarUrl;

    /**
     * 0 when the key is missing, which matches neither listed gender.
     */
    @SerializedName("gender")
    private int gender;

    /**
     * 0 when the key is missing, which is outside the 1..5 range.
     */
    @SerializedName("position")
    private int position;

    /**
     * These numeric-looking fields are text; StringUtils.toInt can turn them into numbers, giving
     * 0 for text that is not a number, e.g. " 25 " becomes 25.
     */
    @SerializedName("age")
    private String age;

    @SerializedName("area")
    private String area;

    @SerializedName("slogon")
    private String slogon;

    @SerializedName("height")
    private String height;

    @SerializedName("weight")
    private String weight;

    @SerializedName("foot_size")
    private String footSize;

    @SerializedName("uniform_number")
    private String uniformNumber;

    @SerializedName("vertical_bounce")
    private String verticalBounce;

    @SerializedName("runup_bounce")
    private String runupBounce;

    /**
     * Has no setter, unlike the other profile text fields.
     */
    @SerializedName("join_time")
    private String joinTime;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSlogon() {
        return slogon;
    }

    public void setSlogon(String slogon) {
        this.slogon = slogon;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getFootSize() {
        return footSize;
    }

    public void setFootSize(String footSize) {
        this.footSize = footSize;
    }

    public String getUniformNumber() {
        return uniformNumber;
    }

    public void setUniformNumber(String uniformNumber) {
        this.uniformNumber = uniformNumber;
    }

    public String getVerticalBounce() {
        return verticalBounce;
    }

    public void setVerticalBounce(String verticalBounce) {
        this.verticalBounce = verticalBounce;
    }

    public String getRunupBounce() {
        return runupBounce;
    }

    public void setRunupBounce(String runupBounce) {
        this.runupBounce = runupBounce;
    }

    public String getJoinTime() {
        return joinTime;
    }
}
