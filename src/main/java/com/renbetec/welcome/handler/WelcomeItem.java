package com.renbetec.welcome.handler;

import com.renbetec.baselib.adapter.ViewHandlerNamed;

/**
 * One welcome page: image (and optional shadow), title drawn in a start-to-end colour gradient,
 * description, and on the last page a button that reports to the listener.
 */
public class WelcomeItem implements ViewHandlerNamed {

    public interface OnExperienceClickListener {
        void onExperienceClick();
    }

    public int imageRes;
    public int shadowRes;
    public String title;
    public String description;
    public int startColor;
    public int endColor;
    public boolean showButton;
    public OnExperienceClickListener listener;
    public String buttonText;
    public int buttonTextColor;
    public int buttonIcon;

    @Override
    public String getViewHandlerName() {
        return WelcomeItemHandler.class.getName();
    }
}
