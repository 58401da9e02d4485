/*
 * Asks the user-center remote source for the HADAX entry status and, when the returned flag is 0
 * and the weakly held view is still active, passes the bean to the view's onHadaxAllowed. Both
 * error handlers are empty, so a failed request produces no callback and no message.
 */
package com.renbetec.trade.asset;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.trade.bean.HadaxAllowBean;
import com.renbetec.utils.RxTransformers;

import java.lang.ref.WeakReference;

public class HadaxAllowChecker {

	public interface HadaxAllowView extends HuobiView {
		void onHadaxAllowed(HadaxAllowBean allowBean);
	}
	
	/**
	 * Held weakly so the checker does not keep the view alive; getView returns null once the view
	 * has been collected.
	 */
	private WeakReference<HadaxAllowView> viewRef;

	public HadaxAllowChecker(HadaxAllowView view) {
		super();
		viewRef = new WeakReference<HadaxAllowView>(view);
	}
	
	private HadaxAllowView getView() {
		return viewRef.get();
	}
	 public void requestHadaxAllow() {
	        UserCenterRemoteDataSource.getHadaxAllow(true).compose(RxTransformers.applyIoToMainWithLifecycle(getView())).subscribe(new CallbackSubscriber<HadaxAllowBean>() {

	            @Override
	            public void onStart() {
	                super.onStart();
	            }

	            @Override
	            public void onNext(HadaxAllowBean o) {
	                super.onNext(o);

	                // Only a flag of exactly 0 triggers the callback; any other value is ignored.
	                if (0 == o.getHasEntryHadax() && getView().isActive()) {
	                	getView().onHadaxAllowed(o);
	                }
	            }

	            @Override
	            public void onAfter() {
	                super.onAfter();
	            }

				@Override
				public void handleError(Throwable e) {
					//do nothing					
				}

				@Override
				public void handleApiError(APIStatusErrorException e) {
					//do nothing					
				}

	        });
	    }
}
