/*
 * Holds the signed-in user's profile and token, and implements Parcelable so it can travel in
 * Android intents and bundles. writeToParcel and the Parcel constructor must handle fields in
 * exactly the same order and with the same types. Any new field has to be added at the same
 * position in both, or every later read shifts.
 */
package com.evrobex.mitebex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class UserInfoBean implements Parcelable {

    public String uid;
    public String nickname;
    public int  status;
    public String token;
    public String user_img;
    public String signature;
    public Integer gender;
    public String anchorCategory; //"2"表示真实主播
    public Boolean isAdmin;
    public String phone;
    public Integer isRegister;
    public String userFlag;

    public Integer level;//普通用户的等级

    public UserInfoBean() {

    }

    @JSONField(serialize = false)
    public Boolean isRealAnchor() {
        // TextUtils.equals treats null as different from "2", so a missing category gives false.
        return TextUtils.equals(anchorCategory, "2");
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeInt(this.status);
        dest.writeString(this.token);
        dest.writeString(this.user_img);
        dest.writeString(this.signature);
        // Nullable boxed fields use writeValue and readValue so a null survives the round trip,
        // which writeInt could not carry.
        dest.writeValue(this.gender);
        dest.writeString(this.anchorCategory);
        dest.writeValue(this.isAdmin);
        dest.writeString(this.phone);
        dest.writeValue(this.level);
        dest.writeValue(this.isRegister);
        dest.writeString(this.userFlag);
    }

    public UserInfoBean(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
        this.status = in.readInt();
        this.token = in.readString();
        this.user_img = in.readString();
        this.signature = in.readString();
        this.gender = (Integer) in.readValue(Integer.class.getClassLoader());
        this.anchorCategory = in.readString();
        this.isAdmin = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.phone = in.readString();
        this.level = (Integer) in.readValue(Integer.class.getClassLoader());
        // A null level read from the parcel becomes 1, so an unpacked user always has a level even
        // if the sender had none.
        if (level == null) {
            level = 1;
        }
        this.isRegister = (Integer) in.readValue(Integer.class.getClassLoader());
        this.userFlag = in.readString();
    }

    public static final Creator<UserInfoBean> CREATOR = new Creator() {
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
