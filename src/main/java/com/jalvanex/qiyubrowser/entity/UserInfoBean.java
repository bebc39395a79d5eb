/*
 * Holds the information returned after a user logs in, and can travel between Android components
 * as a Parcelable. writeToParcel flattens the fields in a fixed order, and the protected
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together.
 */
package com.jalvanex.qiyubrowser.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户登录后的返回的所有信息(是什么就是什么，包括用户名字段)
 */
public class UserInfoBean implements Parcelable {

    private String userID;
    private boolean isVerify;                //是否认证过
    private String device;
    private String userName;                 //用户名
    private String nickname;                 //昵称
    private String Medal;                    //授予的勋章
    private String modifyCountRemain;
    private String t;
    private String userGroup;
    private boolean M;
    private String avatarUrl;       // 存放用户头像url

    public String getMedal() {
        return Medal;
    }

    public void setMedal(String medal) {
        Medal = medal;
    }

    public boolean isM() {
        return M;
    }

    public void setM(boolean m) {
        this.M = m;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isVerify() {
        return isVerify;
    }

    public void setIsVerify(boolean isVerify) {
        this.isVerify = isVerify;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getModifyCountRemain() {
        return modifyCountRemain;
    }

    public void setModifyCountRemain(String modifyCountRemain) {
        this.modifyCountRemain = modifyCountRemain;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    /**
     * Prints each field and quotes the string ones; a null string shows inside the quotes, so a
     * null nickname appears as nickname='null'.
     */
    @Override
    public String toString() {
        return "UserInfoBean{" +
                "userID='" + userID + '\'' +
                ", isVerify=" + isVerify +
                ", device='" + device + '\'' +
                ", userName='" + userName + '\'' +
                ", nickname='" + nickname + '\'' +
                ", Medal='" + Medal + '\'' +
                ", modifyCountRemain='" + modifyCountRemain + '\'' +
                ", t='" + t + '\'' +
                ", userGroup='" + userGroup + '\'' +
                ", M=" + M +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }

    /**
     * Returns 0 because the parcel carries only strings and a byte, with no file descriptors that
     * would need the CONTENTS_FILE_DESCRIPTOR flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userID);
        // The boolean is stored as a single byte, 1 for true and 0 for false, which the
        // constructor turns back with != 0.
        dest.writeByte(this.isVerify ? (byte) 1 : (byte) 0);
        // The remaining strings follow in a fixed order; a field inserted here needs the same
        // position in the reading constructor, or every later value shifts into the wrong field.
        dest.writeString(this.device);
        dest.writeString(this.userName);
        dest.writeString(this.nickname);
        dest.writeString(this.Medal);
        dest.writeString(this.modifyCountRemain);
        dest.writeString(this.t);
        dest.writeString(this.userGroup);
        dest.writeString(this.avatarUrl);
    }

    /**
     * No-argument constructor for building an instance field by field through the setters.
     */
    public UserInfoBean() {
    }

    protected UserInfoBean(Parcel in) {
        this.userID = in.readString();
        // Any nonzero byte reads as true, so a written 1 gives true and 0 gives false.
        this.isVerify = in.readByte() != 0;
        this.device = in.readString();
        this.userName = in.readString();
        this.nickname = in.readString();
        this.Medal = in.readString();
        this.modifyCountRemain = in.readString();
        this.t = in.readString();
        this.userGroup = in.readString();
        this.avatarUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel;
     * createFromParcel hands off to the protected constructor, and newArray allocates an array of
     * null slots of the given size.
     */
    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel source) {
            return new UserInfoBean(source);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
    };
}
