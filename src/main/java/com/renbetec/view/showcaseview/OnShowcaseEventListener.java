package com.renbetec.view.showcaseview;

import android.view.MotionEvent;

public interface OnShowcaseEventListener {
    void onShowcaseViewHide(ShowcaseView showcaseView);

    void onShowcaseViewShow(ShowcaseView showcaseView);

    /** A touch that the overlay kept from the screen below. */
    void onShowcaseViewTouchBlocked(MotionEvent motionEvent);
}
