/*
 * Adds contact fields, parsed by Gson, to UserInfo and copies them to and from preferences.
 * loadProfile sets uid and then reads the other values. saveProfile writes them under this
 * instance's uid, and the static clearProfile removes them using only a uid.
 */
package com.renbetec.login.usercenter.data.source.bean;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.baselib.util.SpUtils;

import java.util.List;

/**
 * Its answer also carries the account record (UserInfo). Also kept in the "user_config" preferences under keys prefixed by uid. For example, uid "42"
 * gives "42_config_email". countryIds is never saved or loaded.
 */
public class UserProfile extends UserInfo {

    @SerializedName("email")
    private String email;
    @SerializedName("uid")
    private String uid;
    @SerializedName("fullname")
    private String fullname;
    @SerializedName("phone")
    private String phone;
    @SerializedName("country_id")
    private List<Integer> countryIds;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<Integer> getCountryIds() {
        return countryIds;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * A value that was never saved comes back as an empty string, not null. countryIds and the
     * inherited fields are left untouched.
     */
    public void loadProfile(String uid) {
        // uid is set first, so a later saveProfile writes under the same prefix it was read from.
        setUid(uid);
        setFullname(PrefUtil.getString("user_config", uid + "_config_fullname", ""));
        setEmail(PrefUtil.getString("user_config", uid + "_config_email", ""));
        setPhone(PrefUtil.getString("user_config", uid + "_config_phone", ""));
    }

    public void saveProfile() {
        // The prefix comes from the uid field. If uid was never set, the keys become
        // "null_config_email" and similar.
        String uid = this.uid;
        // Also stores the uid itself, for example "42" under "42_config_uid". loadProfile never
        // reads this key.
        PrefUtil.putString("user_config", uid + "_config_uid", getUid());
        PrefUtil.putString("user_config", uid + "_config_fullname", getFullname());
        PrefUtil.putString("user_config", uid + "_config_email", getEmail());
        PrefUtil.putString("user_config", uid + "_config_phone", getPhone());
    }

    /**
     * Besides the four keys written by saveProfile, this also removes "<uid>_assetPassword", which
     * this class never writes.
     */
    public static void clearProfile(String uid) {
        SpUtils.remove("user_config", uid + "_config_uid");
        SpUtils.remove("user_config", uid + "_config_fullname");
        SpUtils.remove("user_config", uid + "_config_email");
        SpUtils.remove("user_config", uid + "_config_phone");
        SpUtils.remove("user_config", uid + "_assetPassword");
    }
}
