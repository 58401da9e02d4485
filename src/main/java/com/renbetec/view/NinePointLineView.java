/*
 * Maps touches onto a 3x3 grid laid in the top-left square of the view and records the order in
 * which the finger enters each point's hit circle. onTouchEvent fills the path list and keeps
 * drawing and the finger position up to date. onDraw reads those fields, plus error and drawSmart,
 * to paint the circles, the joining lines and the trailing line to the finger. Each ACTION_DOWN
 * first calls finishDraw, so a new drag starts from an empty path in the normal colour.
 */
package com.renbetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock pad: nine points in a 3x3 grid, numbered 0-8 row by row. A drag joins the points
 * it passes; lifting the finger hands the joined numbers ("0148...") to the ICompleteListener.
 * The path stays shown until finishDraw; in the error state it shows in the error colour.
 * With drawSmart off the path is drawn only between points, not to the finger.
 */
public class NinePointLineView extends View {

    private static final int NORMAL_COLOR = 0xFF1B73E8;
    private static final int ERROR_COLOR = 0xFFE0294A;

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Point numbers in the order the finger reached them. The contains check in onTouchEvent keeps
     * each point in it at most once, so it holds at most nine entries.
     */
    private final List<Integer> path = new ArrayList<>();
    private ICompleteListener listener;
    private boolean drawSmart = true;
    private boolean error;
    private boolean drawing;
    /**
     * Last touch position, kept so onDraw can end the trailing line at the finger.
     */
    private float fingerX;
    private float fingerY;
    private String passInfo = "";

    public NinePointLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6);
    }

    public void init(ICompleteListener listener) {
        this.listener = listener;
    }

    public void setDrawSmart(boolean drawSmart) {
        this.drawSmart = drawSmart;
    }

    /** Keeps the info of the last drawing; clear also drops the shown path. */
    public void setPassinfo(String passInfo, boolean clear) {
        this.passInfo = passInfo;
        if (clear) {
            invalidate();
        }
    }

    public void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    public void finishDraw() {
        path.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    /**
     * Side of one grid cell, taken from the shorter side so the grid stays square. For example, a
     * 300x400 view gives cells of 100.
     */
    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /**
     * Column is point % 3 and row is point / 3. With cells of 100, point 5 sits in column 2 and
     * row 1, so its centre is (250, 150).
     */
    private float centerX(int point) {
        return (point % 3 + 0.5f) * cell();
    }

    private float centerY(int point) {
        return (point / 3 + 0.5f) * cell();
    }

    /**
     * The hit radius is a third of a cell, which is less than half the distance between
     * neighbouring centres, so the circles never overlap. The first match is the only match, and
     * -1 means the touch is between points.
     */
    private int pointAt(float x, float y) {
        float radius = cell() / 3;
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - centerX(i), y - centerY(i)) < radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                finishDraw();
                drawing = true;
                // fall through: the touched point counts
            case MotionEvent.ACTION_MOVE:
                int point = pointAt(fingerX, fingerY);
                // Only points the finger actually enters are added. A point already joined is
                // ignored, so crossing it again changes nothing.
                if (point >= 0 && !path.contains(point)) {
                    path.add(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clearing drawing hides the line to the finger. The joined path stays on screen
                // until finishDraw or the next ACTION_DOWN. For a path [0, 1, 4, 8] the listener
                // receives "0148".
                drawing = false;
                if (!path.isEmpty() && listener != null) {
                    StringBuilder info = new StringBuilder();
                    for (int p : path) {
                        info.append(p);
                    }
                    listener.drawComplete(info.toString());
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = error ? ERROR_COLOR : NORMAL_COLOR;
        pointPaint.setColor(color);
        linePaint.setColor(color);
        for (int i = 0; i < 9; i++) {
            // Joined points are drawn filled and the others as outlines, at an eighth of a cell in
            // radius.
            pointPaint.setStyle(path.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), cell() / 8, pointPaint);
        }
        // Starts at 1 so each segment joins an entry to the one before it. A path with a single
        // point draws no segment.
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)), centerX(path.get(i)), centerY(path.get(i)), linePaint);
        }
        if (drawing && drawSmart && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
    }
}
