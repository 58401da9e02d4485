package com.renbetec.view.showcaseview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Cuts the highlighted shape around the target out of the dimmed overlay. */
public interface ShowcaseDrawer {
    void drawShowcase(Canvas canvas, Rect target, Paint clearPaint);
}
