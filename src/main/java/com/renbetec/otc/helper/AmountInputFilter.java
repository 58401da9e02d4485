/*
 * Limits typed amounts to at most integerLimit digits before the decimal point and decimalLimit
 * digits after it, and allows only one point. For each edit it splits the current text at its
 * point and counts both parts into the shared length fields. It then uses the insertion position
 * to decide which part is being edited, and returns an empty string to refuse the edit when that
 * part is already full.
 */
package com.renbetec.otc.helper;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class AmountInputFilter implements InputFilter {
    private int decimalLimit=Integer.MAX_VALUE, integerLimit=8;
    private int decimalLength=0, integerLength=0;
    public AmountInputFilter(int IntLimit, int decimalLimit){
        this.integerLimit = IntLimit;
        this.decimalLimit = decimalLimit;
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
        //字符中包含"."
        if(dest.toString().contains(".") && source.toString().contains(".")) {
            return "";
        }
        boolean isInt = true;
        // The counts are reset on every call, so values from the previous edit never carry over
        // into this one.
        integerLength = 0; decimalLength = 0;
        //计算小数点位数
        if(!TextUtils.isEmpty(dest)){
            //字符中包含"."
            if(dest.toString().contains(".")){
                int dotIndex = dest.toString().indexOf(".");
                String intStr = dest.toString().substring(0, dotIndex);
                String decimalStr = dest.toString().substring(dotIndex+1, dest.toString().length());
                integerLength = TextUtils.isEmpty(intStr)? 0 : intStr.length();
                decimalLength = TextUtils.isEmpty(decimalStr)? 0 : decimalStr.length();
                // An insertion at or before the point edits the integer part: for "12.3", dstart 2
                // counts as integer and dstart 3 as decimal.
                isInt = dotIndex>=dstart;
            }
            else {
                //字符中不包含"."
                integerLength = dest.toString().length();
                decimalLength = 0;
            }
        }
        if (isInt) {
            // A point may still be typed when the integer part is full: with limit 2, "12" still
            // accepts "." and becomes "12.".
            if(integerLength >= integerLimit && !TextUtils.equals(source, ".")){
                return "";
            }
        }
        else{ //小数位
            if(decimalLength >= decimalLimit){
                return "";
            }
        }
        return source;
    }
}
