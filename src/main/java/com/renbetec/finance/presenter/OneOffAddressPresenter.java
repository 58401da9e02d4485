/*
 * Shows a one-off deposit address screen and a confirmation dialog that is shown again on every
 * resume. attach queries the existing addresses: when some exist a placeholder image is shown as
 * the QR code, and when none exist noAddress is set. The first dialog press assigns a new address
 * if noAddress is set. Later presses either show an address delivered to onActivityResult or
 * redraw the placeholder. The flags firstClick, noAddress and addressAssigned, together with
 * oneOffAddress, carry this state between the query, the activity result and the dialog.
 */
package com.renbetec.finance.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.OneOffAddress;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.DialogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

public class OneOffAddressPresenter extends ActivityPresenter<OneOffAddressPresenter.AddressView> {

    /**
     * Keeps "eth" only when the activity has no intent; an intent without the extra sets this to
     * null.
     */
    private String coinType = "eth";

    /**
     * Created once and reused by every onResume.
     */
    private Dialog dialog;

    /**
     * True until the dialog button is first pressed.
     */
    private boolean firstClick = true;
    private OneOffAddress oneOffAddress;
    /**
     * Set by loadAddress and assignAddress; false by default, so if the query has not returned,
     * the first press assigns nothing.
     */
    private boolean noAddress;
    /**
     * Set by onActivityResult and cleared once that address has been rendered.
     */
    private boolean addressAssigned;

    @Override
    public void attach(BaseCoreActivity context, AddressView view) {
        super.attach(context, view);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            coinType = intent.getStringExtra("coin_type");
        }
        if (!TextUtils.isEmpty(coinType)) {
            coinType = coinType.toLowerCase();
        }
        // The placeholder stays visible until the query result arrives.
        getView().showPlaceholder();
        getView().showChainName(getChainName());
        loadAddress();
    }

    @Override
    public void onResume() {
        super.onResume();
        showDialog();
    }

    public void loadAddress() {
        // The map step pairs the response list with a placeholder bitmap built on the io
        // scheduler; index 0 holds the response and index 1 the bitmap.
        Map<String, Object> map = RequestParams.create().put("currency", coinType).getParams();
        ApiRequestFactory.createPro(FinanceService.class)
                .oneOffAddressQuery(map)
                .compose(ApiRequestFactory.stringStatusTransformer())
                .observeOn(Schedulers.io())
                .map(list -> Arrays.asList(list, createPlaceholderBitmap()))
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new ProgressSubscriber<>(getView(), () -> getView().showAlert("", ""), list -> {
                    // A non-empty response shows the placeholder and clears noAddress; an empty
                    // one sets noAddress so the first dialog press calls assignAddress.
                    if (!((List<?>) list.get(0)).isEmpty()) {
                        getView().showQrCode((Bitmap) list.get(1));
                        noAddress = false;
                    } else {
                        noAddress = true;
                    }
                }, rethrowable -> getView().showError(), (throwable) -> getView().showError(), () -> getView().hideLoading()));
    }

    /**
     * Requests a new address for coinType, draws its QR code at 9/20 of the screen width on the
     * computation scheduler, then toasts and shows the address with no tag.
     */
    public void assignAddress() {
        ApiRequestFactory.createPro(FinanceService.class)
                .oneOffAddressAssign(coinType)
                .compose(ApiRequestFactory.stringStatusTransformer())
                .observeOn(Schedulers.computation())
                .map(address -> Arrays.asList(address, getView().createQrCode(address.getAddress(),
                        ScreenUtils.getScreenWidth() * 9 / 20, ScreenUtils.getScreenWidth() * 9 / 20)))
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), list -> {
                    noAddress = false;
                    ToastUtils.showSystemLong(R.string.currency_deposit_new_address_already_builded);
                    getView().showAddress((OneOffAddress) list.get(0), null, (Bitmap) list.get(1));
                }, (e) -> {
                    // The error code is compared ignoring case; the daily-limit code shows no
                    // error view here, and any other code does.
                    if (!"dw-deposit-oneoff-address-daily-limit-exceed".equalsIgnoreCase(e.getErrCode())) {
                        getView().showError();
                    }
                }, (throwable) -> getView().showError()));
    }

    /**
     * Draws the placeholder drawable stretched over a square of 9/20 of the screen width, e.g. 720
     * px gives 324 px, in RGB_565, which has no alpha channel and uses 2 bytes per pixel.
     */
    private Bitmap createPlaceholderBitmap() {
        Drawable unableDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.address_unabled_image);
        int width = ScreenUtils.getScreenWidth() * 9 / 20;
        int height = ScreenUtils.getScreenWidth() * 9 / 20;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        unableDrawable.setBounds(0, 0, width, height);
        unableDrawable.draw(canvas);
        return bitmap;
    }

    private void showDialog() {
        if (dialog == null) {
            // The listener reads the flags when the button is pressed, not when the dialog is
            // built, so later results are taken into account.
            dialog = DialogUtils.showNewOneButtonDialog(getActivity(),
                    getStringRes(R.string.currency_deposit_iota_dialog_title),
                    getStringRes(R.string.currency_deposit_iota_dialog_message),
                    getStringRes(R.string.currency_deposit_iota_dialog_confirm_btn), false,
                    3,
                    (dialog, which) -> {
                        // The first confirmation assigns an address when none exists; later ones show
                        // the address returned to this screen, or the placeholder image
                        if (firstClick) {
                            firstClick = false;
                            // If the query found addresses or has not returned yet, the first
                            // press only closes the dialog.
                            if (noAddress) {
                                assignAddress();
                            }
                        } else if (addressAssigned) {
                            if (oneOffAddress != null) {
                                // Cleared before rendering, so a later press shows this address
                                // again only after another result arrives.
                                addressAssigned = false;
                                Observable.just(oneOffAddress)
                                        .observeOn(Schedulers.io())
                                        .map(address -> Arrays.asList(address, getView().createQrCode(address.getAddress(),
                                                ScreenUtils.getScreenWidth() * 9 / 20, ScreenUtils.getScreenWidth() * 9 / 20)))
                                        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                                        .subscribe(new CallbackSubscriber<List<Object>>() {

                                            @Override
                                            public void onNext(List<Object> objects) {
                                                super.onNext(objects);
                                                getView().showAddress((OneOffAddress) objects.get(0), null, (Bitmap) objects.get(1));
                                            }

                                            @Override
                                            public void handleApiError(APIStatusErrorException exception) {
                                            }

                                            @Override
                                            public void handleError(Throwable cause) {
                                            }
                                        });
                            }
                        } else {
                            // With no fresh address, the placeholder is rebuilt on the io
                            // scheduler and shown; failures call showError.
                            Observable.just(0).observeOn(Schedulers.io())
                                    .map(num -> createPlaceholderBitmap())
                                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                                    .subscribe(new CallbackSubscriber<Bitmap>() {

                                        @Override
                                        public void onNext(Bitmap bitmap) {
                                            super.onNext(bitmap);
                                            getView().showQrCode(bitmap);
                                        }

                                        @Override
                                        public void handleApiError(APIStatusErrorException exception) {
                                            getView().showError();
                                        }

                                        @Override
                                        public void handleError(Throwable cause) {
                                            getView().showError();
                                        }
                                    });
                        }
                        // Here dialog is the lambda parameter, which hides the field, and it is
                        // dismissed after every branch.
                        dialog.dismiss();
                    });
        }
        // Reshows the same dialog on each resume unless it is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public String getCoinTypeUpper() {
        return !TextUtils.isEmpty(coinType) ? coinType.toUpperCase(Locale.US) : "";
    }

    public String getChainName() {
        // The chain argument is null, so the alias depends only on coinType.
        return CurrencyConfigHelper.getCurrencyAlias(coinType, (String) null);
    }

    public String getCoinType() {
        return coinType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 300 that carries data is used; Android delivers it
        // before onResume, so the dialog shown on resume sees the stored address.
        if (resultCode == Activity.RESULT_OK && requestCode == 300 && data != null) {
            OneOffAddress oneOffAddress = (OneOffAddress) data.getSerializableExtra("one_off_address");
            if (oneOffAddress != null) {
                addressAssigned = true;
                this.oneOffAddress = oneOffAddress;
            }
        }
    }

    /**
     * createQrCode is called from the computation and io schedulers, so it runs off the main
     * thread.
     */
    public interface AddressView extends HuobiView {
        void showError();

        Bitmap createQrCode(String content, int width, int height);

        void showPlaceholder();

        void showQrCode(Bitmap bitmap);

        void showChainName(String chainName);

        void showAddress(OneOffAddress oneOffAddress, String tag, Bitmap bitmap);
    }
}
