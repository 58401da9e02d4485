/*
 * Shows and hides the soft keyboard through InputMethodManager. hideKeyboard uses the window token
 * of the activity's decor view. showKeyboard only asks for the keyboard once the view has taken
 * focus. closeSoftInput hides the keyboard and also stops the EditText from raising it again on
 * focus.
 */
package com.renbetec.baselib.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 键盘工具类
 */
public class KeyboardUtils {

    /**
     * 关闭键盘
     */
    public static void hideKeyboard(Activity mContext) {
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
        imm.hideSoftInputFromWindow(mContext.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 弹起键盘
     */
    public static void showKeyboard(final Activity mContext, final View view) {
        if (mContext != null && view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // requestFocus returns false when the view cannot take focus, and then no show request
            // is made.
            if (view.requestFocus()) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * 隐藏系统键盘
     */
    public static boolean closeSoftInput(EditText editText, Context context) {
        boolean closeFlag = false;
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide result is captured before the reflection below, so the return value only
        // reports whether this call closed the keyboard.
        if (imm.isActive()) {
            closeFlag = imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        String methodName = null;
        // Chooses by platform level which EditText method turns off show-on-focus; below API 14 no
        // method is tried.
        if (Build.VERSION.SDK_INT >= 16) {
            // 4.1 API 16
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            // 4.0 API 14
            methodName = "setSoftInputShownOnFocus";
        }
        // Without a method to call, the field falls back to the TYPE_NULL input type.
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                // A missing method also falls back to TYPE_NULL; the other failures below are only
                // logged and leave the field as it was.
                editText.setInputType(InputType.TYPE_NULL);
                Logger.logException(e);
            } catch (IllegalAccessException e) {
                Logger.logException(e);
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            } catch (InvocationTargetException e) {
                Logger.logException(e);
            }
        }
        // 如果软键盘已经关闭，再次调用 imm.hideSoftInputFromWindow() 方法已经不能隐藏键盘
        // 返回true，说明经过上面的代码层的处理，已经关闭了软键盘；
        // 返回false，说明是have no effect，已经是关闭状态没有影响
        return closeFlag;
    }
}
