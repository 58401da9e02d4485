package com.renbetec.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow that tells its PopupWindowListener when it shows and when it is dismissed (the
 * screens dim their content meanwhile).
 */
public class BasePopupWindow extends PopupWindow {

    public interface PopupWindowListener {
        void popupWindowShow();

        void popupWindowDismiss();
    }

    private final Context context;
    private PopupWindowListener popupWindowListener;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setPopupWindowListener(PopupWindowListener listener) {
        this.popupWindowListener = listener;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        if (popupWindowListener != null) {
            popupWindowListener.popupWindowShow();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (popupWindowListener != null) {
            popupWindowListener.popupWindowShow();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (popupWindowListener != null) {
            popupWindowListener.popupWindowDismiss();
        }
    }
}
