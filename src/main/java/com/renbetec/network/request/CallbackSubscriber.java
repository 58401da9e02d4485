/*
 * Subscriber that forwards each lifecycle event to optional callbacks and adds default error
 * feedback. Each constructor leaves the callbacks it does not take as null, and each handler skips
 * a null callback. onError logs the throwable and sends API status errors and other errors to
 * separate handlers. Each handler runs its callback and then may show a toast, and finally the
 * error passes to EmptySubscriber. Static create methods mirror the protected constructors.
 */
package com.renbetec.network.request;

import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.ToastUtils;

import java.net.UnknownHostException;

import rx.functions.Action0;
import rx.functions.Action1;

public class CallbackSubscriber<T> extends EmptySubscriber<T> {

    /**
     * Callbacks stay null unless passed to a constructor; the no-argument constructor sets none.
     */
    private Action0 onStartAction;
    private Action1<T> onNextAction;
    private Action1<APIStatusErrorException> onApiErrorAction;
    private Action1<Throwable> onErrorAction;
    private Action0 onAfterAction;

    public CallbackSubscriber() {

    }

    protected CallbackSubscriber(Action1<T> onNextAction) {
        this.onNextAction = onNextAction;
    }

    protected CallbackSubscriber(Action1<T> onNextAction, Action1<APIStatusErrorException> onApiErrorAction, Action1<Throwable> onErrorAction) {
        this.onNextAction = onNextAction;
        this.onApiErrorAction = onApiErrorAction;
        this.onErrorAction = onErrorAction;
    }

    protected CallbackSubscriber(Action0 onStartAction, Action1<T> onNextAction, Action1<APIStatusErrorException> onApiErrorAction, Action1<Throwable> onErrorAction) {
        this.onStartAction = onStartAction;
        this.onNextAction = onNextAction;
        this.onApiErrorAction = onApiErrorAction;
        this.onErrorAction = onErrorAction;
    }

    protected CallbackSubscriber(Action0 onStartAction, Action1<T> onNextAction, Action1<APIStatusErrorException> onApiErrorAction, Action1<Throwable> onErrorAction, Action0 onAfterAction) {
        this.onStartAction = onStartAction;
        this.onNextAction = onNextAction;
        this.onApiErrorAction = onApiErrorAction;
        this.onErrorAction = onErrorAction;
        this.onAfterAction = onAfterAction;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (onStartAction != null) {
            onStartAction.call();
        }
    }

    @Override
    public final void onError(Throwable e) {
        Logger.logException(e);

        if (e instanceof APIStatusErrorException) {
            handleApiError((APIStatusErrorException) e);
        } else {
            handleError(e);
        }

        super.onError(e);
    }

    @Override
    public void onNext(T t) {
        super.onNext(t);

        if (onNextAction != null) {
            onNextAction.call(t);
        }
    }

    /**
     * The callback runs first, then a toast with the server message, or a generic load-error
     * message when the message is null or empty. The toast shows even when a callback has handled
     * the error.
     */
    public void handleApiError(APIStatusErrorException e) {
        if (onApiErrorAction != null) {
            onApiErrorAction.call(e);
        }

        if (!TextUtils.isEmpty(e.getErrMsg())) {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), e.getErrMsg());
        } else {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.common_load_data_error);
        }

    }

    public void handleError(Throwable e) {
        if (onErrorAction != null) {
            onErrorAction.call(e);
        }

        // An UnknownHostException shows no toast; every other error shows the generic load-error
        // message.
        if (e instanceof UnknownHostException) {
        } else {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.common_load_data_error);
        }

    }

    @Override
    public void onAfter() {
        super.onAfter();

        if (onAfterAction != null) {
            onAfterAction.call();
        }
    }

    /**
     * The factories cover every constructor shape except the empty one and pass their arguments
     * through unchanged.
     */
    public static <B> CallbackSubscriber<B> create(Action1<B> onNextAction) {
        return new CallbackSubscriber<B>(onNextAction);
    }

    public static <B> CallbackSubscriber<B> create(Action1<B> onNextAction, Action1<APIStatusErrorException> onApiErrorAction, Action1<Throwable> onErrorAction) {
        return new CallbackSubscriber<B>(onNextAction, onApiErrorAction, onErrorAction);
    }

    public static <B> CallbackSubscriber<B> create(Action0 onStartAction, Action1<B> onNextAction, Action1<APIStatusErrorException> onApiErrorAction, Action1<Throwable> onErrorAction) {
        return new CallbackSubscriber<B>(onStartAction, onNextAction, onApiErrorAction, onErrorAction);
    }

    public static <B> CallbackSubscriber<B> create(Action0 onStartAction, Action1<B> onNextAction, Action1<APIStatusErrorException> onApiErrorAction, Action1<Throwable> onErrorAction, Action0 onAfterAction) {
        return new CallbackSubscriber<B>(onStartAction, onNextAction, onApiErrorAction, onErrorAction, onAfterAction);
    }

}
