/*
 * Adds a loading indicator on a view to CallbackSubscriber. onStart shows it when the view is
 * present and active and records that it did. onAfter hides it only in that case. The constructors
 * pass their callbacks through to the parent.
 */
package com.renbetec.network.request;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;

import rx.functions.Action0;
import rx.functions.Action1;

public class ProgressSubscriber<T> extends CallbackSubscriber<T> {

    private HuobiView progress;
    /**
     * Private with no setter, so it stays false and showLoading always gets false.
     */
    private boolean showDialog;
    /**
     * Set only when showLoading was called, so onAfter never hides a loader this subscriber did
     * not show.
     */
    private boolean dialogShown = false;

    public ProgressSubscriber(HuobiView progress) {
        this.progress = progress;
    }

    public ProgressSubscriber(HuobiView progress, Action1<T> onNextAction) {
        super(onNextAction);
        this.progress = progress;
    }

    public ProgressSubscriber(HuobiView progress, Action1<T> onNextAction, Action1<APIStatusErrorException> onApiErrorAction, Action1<Throwable> onErrorAction) {
        super(onNextAction, onApiErrorAction, onErrorAction);
        this.progress = progress;
    }

    public ProgressSubscriber(HuobiView progress, Action0 onStartAction, Action1<T> onNextAction, Action1<APIStatusErrorException> onApiErrorAction, Action1<Throwable> onErrorAction, Action0 onAfterAction) {
        super(onStartAction, onNextAction, onApiErrorAction, onErrorAction, onAfterAction);
        this.progress = progress;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after the parent's onStart callback. An absent or inactive view gets no loader, and
        // dialogShown stays false.
        if (progress == null || !progress.isActive()) {
            return;
        }

        dialogShown = true;

        // Empty strings are passed for both text arguments.
        progress.showLoading("", "", showDialog);
    }

    @Override
    public void onAfter() {
        super.onAfter();

        // Hiding happens only after the parent's onAfter callback has run.
        if (progress == null || !dialogShown) {
            return;
        }

        progress.hideLoading();
    }

    /**
     * Only two constructor shapes have factories; the others are reached by calling the
     * constructors directly.
     */
    public static <B> ProgressSubscriber<B> create(HuobiView progress, Action1<B> onNextAction) {
        return new ProgressSubscriber<B>(progress, onNextAction);
    }

    public static <B> ProgressSubscriber<B> create(HuobiView progress, Action1<B> onNextAction, Action1<APIStatusErrorException> onApiErrorAction, Action1<Throwable> onErrorAction) {
        return new ProgressSubscriber<B>(progress, onNextAction, onApiErrorAction, onErrorAction);
    }

}
