/*
 * View and resource helpers built on the Android View and text APIs. setHighlightText splits a
 * string around the first match of highlightText and wraps that match in a LinkClickSpan. The span
 * draws the match in the given colour without underline and forwards clicks, with the matched
 * text, to a LinkClickListener. The other methods load drawables, read display and status-bar
 * sizes, toggle visibility and find the Activity behind a view.
 */
package com.renbetec.baselib.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.renbetec.baselib.core.BaseApplication;

/**
 * @category View工具类
 */
public class ViewUtils {

    /**
     * 获取drawable 图片
     *
     * @param resId drawable ID
     * @return @Drawable
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = null;
        // Any exception, such as an unknown resource id, leaves the result null.
        try {
            drawable = ContextCompat.getDrawable(context, resId);
            if (drawable != null) {
                // Bounds are set to the drawable's minimum size so it can be drawn straight away,
                // for example as a compound drawable, without the caller sizing it.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
        } catch (Exception ignored) {
        }

        return drawable;
    }

    /**
     * 获取屏幕宽度
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取状态栏高度

     * @return 状态栏高度
     */
    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the framework's "status_bar_height" dimension by name; getIdentifier returns 0
        // when it is not found, and the height then stays 0.
        int resourceId = BaseApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = BaseApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // Walks down the chain of base contexts, because a view's context may wrap the Activity.
        // Returns null once a context that is not a wrapper is reached without finding one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public interface LinkClickListener {
        void onLinkClick(View view, String text);
    }

    public static void setVisibleOrGone(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void setHighlightText(TextView textView, String text, String highlightText, @ColorInt int color, LinkClickListener listener) {
        // The view is left unchanged when it is null or either string is empty.
        if (textView != null && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(highlightText)) {
            textView.setText(null);
            if (text.contains(highlightText)) {
                // Only the first occurrence is highlighted. For "Read terms now" and "terms", the
                // index is 5, the length 5 and the tail starts at 10, giving "Read ", the span
                // "terms" and " now".
                int indexOfHighlight = text.indexOf(highlightText, 0);
                int lengthOfHighlight = highlightText.length();
                int indexOfLastPart = indexOfHighlight + lengthOfHighlight;

                textView.append(text.substring(0, indexOfHighlight));

                SpannableString spannableString = new SpannableString(highlightText);
                LinkClickSpan linkClickSpan = new LinkClickSpan(color, listener);
                linkClickSpan.setText(highlightText);
                // EXCLUSIVE_EXCLUSIVE keeps the span from spreading over text inserted at its
                // edges.
                spannableString.setSpan(linkClickSpan, 0, highlightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.append(spannableString);

                textView.append(text.substring(indexOfLastPart));
                //关键代码
                textView.setHighlightColor(Color.TRANSPARENT);
                // LinkMovementMethod routes taps to ClickableSpan.onClick, and the transparent
                // highlight colour set just before hides the background drawn on tap. Long clicks
                // are then disabled on the view.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setLongClickable(false);
            } else {
                // Without a match, the plain text is shown and no span or movement method is set.
                textView.setText(text);
            }
        }
    }

    /**
     * 处理链接点击
     */
    public static class LinkClickSpan extends ClickableSpan {
        private String text;
        private final int color;
        private final LinkClickListener listener;

        public LinkClickSpan(int color, LinkClickListener listener) {
            this.color = color;
            this.listener = listener;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // super applies the default link styling, which is then overridden with the given
            // colour and no underline.
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Clicks are ignored when no text was set or no listener was given.
            if (!TextUtils.isEmpty(getText()) && listener != null) {
                listener.onLinkClick(widget, getText());
            }
        }
    }
}
