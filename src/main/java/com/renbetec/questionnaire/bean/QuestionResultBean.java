/*
 * Holds a questionnaire result (score, total score, texts and an advice link) that can move
 * between Android components as a Parcelable or through Java serialization. writeToParcel writes
 * the eight fields in a fixed order, and the Parcel constructor, which CREATOR calls, reads them
 * back in that same order.
 */
package com.renbetec.questionnaire.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.Data;

@Data
public class QuestionResultBean implements Parcelable, Serializable {
    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<QuestionResultBean> CREATOR = new Creator<QuestionResultBean>() {
        public QuestionResultBean createBean(Parcel in) {
            return new QuestionResultBean(in);
        }

        public QuestionResultBean[] createArray(int size) {
            return new QuestionResultBean[size];
        }

        @Override
        public QuestionResultBean createFromParcel(Parcel source) {
            return createBean(source);
        }

        @Override
        public QuestionResultBean[] newArray(int size) {
            return createArray(size);
        }
    };
    private String content;
    private String instruction;
    private String hint;
    private int score;
    private String title;
    private int group;
    private int totalScore;
    private String investmentAdviceUrl;

    public QuestionResultBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the reads in the Parcel constructor exactly, since Parcel values carry
        // no field names; a new field must go at the same position in both.
        dest.writeString(this.content);
        dest.writeString(this.instruction);
        dest.writeString(this.hint);
        dest.writeInt(this.score);
        dest.writeString(this.title);
        dest.writeInt(this.group);
        dest.writeInt(this.totalScore);
        dest.writeString(this.investmentAdviceUrl);
    }

    protected QuestionResultBean(Parcel in) {
        this.content = in.readString();
        this.instruction = in.readString();
        this.hint = in.readString();
        this.score = in.readInt();
        this.title = in.readString();
        this.group = in.readInt();
        this.totalScore = in.readInt();
        this.investmentAdviceUrl = in.readString();
    }
}
