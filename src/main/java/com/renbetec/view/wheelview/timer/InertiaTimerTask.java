/*
 * Runs one WheelView fling as a repeated timer task. Each run shifts the wheel's total scroll by a
 * hundredth of the velocity, decays the velocity by 20 toward zero and posts message 1000 to the
 * wheel's handler. Once the speed is 20 or less, it cancels the wheel's future and posts message
 * 2000 instead.
 */
package com.renbetec.view.wheelview.timer;

import com.renbetec.view.wheelview.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {
    private final  float mFirstVelocityY;
    private final WheelView mWheelView;
    private float mCurrentVelocityY;

    public InertiaTimerTask(final WheelView pWheelview, final float pFirstVelocityY) {
        super();
        mWheelView = pWheelview;
        mFirstVelocityY = pFirstVelocityY;
        // Integer.MAX_VALUE marks the velocity as not yet set, so the first run loads it from the
        // fling.
        mCurrentVelocityY=Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        final int maxVelocityY = 2000;
        if(mCurrentVelocityY==Integer.MAX_VALUE){
            // Caps the speed at 2000 and keeps the sign, e.g. -3500 becomes -2000.
            if (Math.abs(mFirstVelocityY) > maxVelocityY) {
                mCurrentVelocityY = mFirstVelocityY > 0 ? maxVelocityY
                        : -maxVelocityY;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }


        if (Math.abs(mCurrentVelocityY) >= 0f
                && Math.abs(mCurrentVelocityY) <= 20f) {
            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // Truncated to whole pixels, e.g. 1980 gives 19, so a positive velocity lowers the total
        // scroll.
        final int  Y= (int) (mCurrentVelocityY / 100);


        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY()-Y);

        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            float top = (-mWheelView.getInitPosition()) * itemHeight ;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            // Near an end, that bound becomes the offset before this step, so the clamp below
            // holds the wheel there.
            if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top){
                top = mWheelView.getTotalScrollY()+Y;
            }else if(mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom){
                bottom = mWheelView.getTotalScrollY()+Y;
            }

            if (mWheelView.getTotalScrollY() <= top) {
                // Forcing ±40 lets the decay below leave ±20, so the next run ends the fling.
                mCurrentVelocityY = 40;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40;
            }
        }
        if (mCurrentVelocityY < 0.0F) {
            mCurrentVelocityY = mCurrentVelocityY + 20f;
        } else {
            mCurrentVelocityY= mCurrentVelocityY - 20f;
        }

        mWheelView.getHandler().sendEmptyMessage(1000);
    }
}
