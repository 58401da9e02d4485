/*
 * Limits an amount field to one decimal point and maxDecimals fractional digits: returning an
 * empty string drops an insert, and null keeps it. maxDecimals starts at 0, so no digit is
 * accepted after the point until setMaxDecimals is called.
 */
package com.renbetec.finance.util;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalInputFilter implements InputFilter {
    private int maxDecimals = 0;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
        int dotIndex = -1;
        int contentLength = dest.length();
        for (int i = 0; i < contentLength;i++){
            char c = dest.charAt(i);
            if(c == '.'){
                dotIndex = i;
                break;
            }
        }

        if(dotIndex >= 0){

            // 已有小数点时不允许再输入小数点
            if(".".contentEquals(source)){
                return "";
            }

            // 在小数点之后输入且小数位已达上限时拒绝输入
            if(dend > dotIndex){
                // The count includes the point itself. With maxDecimals 2, "1.2" gives 2 and the
                // insert is accepted, while "1.23" gives 3 and it is rejected.
                int decimals = contentLength - dotIndex;
                if(decimals > maxDecimals){
                    return "";
                }
            }
        }
        return null;
    }

    public void setMaxDecimals(int maxDecimals) {
        this.maxDecimals = maxDecimals;
    }

}
