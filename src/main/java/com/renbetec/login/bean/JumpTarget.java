/*
 * A Parcelable LoginRequest holding two optional intents, so it can travel as an Intent extra to
 * the login screen and be rebuilt there. show starts the target intent and back starts the other,
 * and either does nothing when its intent is null. The parcel is written target then back, and the
 * parcel constructor reads in that same order, so the two must always change together.
 */
package com.renbetec.login.bean;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pair of intents: target is started after a login, back when the login is left without one.
 * Either may be null, which starts nothing.
 */
public class JumpTarget implements LoginRequest, Parcelable {
    private final Intent target;
    private final Intent back;

    public JumpTarget(Intent target, Intent back) {
        this.target = target;
        this.back = back;
    }

    protected JumpTarget(Parcel in) {
        // The read order here must mirror writeToParcel, or target and back come back swapped.
        target = in.readParcelable(Intent.class.getClassLoader());
        back = in.readParcelable(Intent.class.getClassLoader());
    }

    @Override
    public boolean allowTrader() {
        // Any account, trader or not, is sent on to the target.
        return true;
    }

    @Override
    public void show(Activity activity) {
        if (target != null) {
            activity.startActivity(target);
        }
    }

    public void back(Activity activity) {
        if (back != null) {
            activity.startActivity(back);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(target, flags);
        dest.writeParcelable(back, flags);
    }

    public static final Creator<JumpTarget> CREATOR = new Creator<JumpTarget>() {
        @Override
        public JumpTarget createFromParcel(Parcel in) {
            return new JumpTarget(in);
        }

        @Override
        public JumpTarget[] newArray(int size) {
            return new JumpTarget[size];
        }
    };
}
