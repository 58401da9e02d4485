package com.renbetec.view.showcaseview;

import android.view.MotionEvent;

/** An OnShowcaseEventListener that ignores every event; override the ones needed. */
public class SimpleShowcaseEventListener implements OnShowcaseEventListener {

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
    }
}
