/*
 * Shows a currency's introduction page. initViews binds the text views and toolbar, then
 * loadCurrencyIntro reads the currency from the intent, requests its introduction in the saved
 * locale, and passes the result to showIntro. On any failure, showIntro gets an empty
 * CurrencyIntro instead. showIntro fills each field or "--", restyles HTML links in the
 * whitepaper, website and introduction-link fields, and lets a tap on those three fields copy
 * their text to the clipboard.
 */
package com.renbetec.recharge.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.market.bean.CurrencyIntro;
import com.renbetec.market.service.MarketInfoService;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;

import java.util.Locale;

public class CloudCurrencyInfoActivity extends EmptyMVPActivity {
    private Toolbar toolbar;

    /**
     * Set from the intent in loadCurrencyIntro and read again by showIntro for the name field.
     */
    private String currencyCode;
    private TextView nameView;
    private TextView fullNameView;
    private TextView releaseTimeView;
    private TextView releaseVolumeView;
    private TextView circulationVolumeView;
    private TextView whitepaperView;
    private TextView officialWebsiteView;
    private TextView linkView;
    private TextView introView;

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_currency_info_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        nameView = (TextView) viewFinder.findView(R.id.market_info_name);
        fullNameView = (TextView) viewFinder.findView(R.id.market_info_fullname);
        releaseTimeView = (TextView) viewFinder.findView(R.id.market_info_release_time);
        releaseVolumeView = (TextView) viewFinder.findView(R.id.market_info_release_volum);
        circulationVolumeView = (TextView) viewFinder.findView(R.id.market_info_circulation_volum);
        whitepaperView = (TextView) viewFinder.findView(R.id.market_info_whitepaper);
        officialWebsiteView = (TextView) viewFinder.findView(R.id.market_info_official_website);
        linkView = (TextView) viewFinder.findView(R.id.market_info_link);
        introView = (TextView) viewFinder.findView(R.id.market_info_currerncy_intro);

        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, getResources().getString(R.string.currency_intro_title), true);

        // Runs last because the response handlers write into the views found above.
        loadCurrencyIntro();
    }

    private void loadCurrencyIntro() {
        currencyCode = getIntent().getStringExtra("currency");
        // Turns the locale's Java form into a hyphenated tag, so "zh_CN" becomes "zh-CN".
        String lang = LocaleManager.getInstance().getSavedLocale().toString().replace("_", "-");

        RequestParams params = RequestParams.create()
                .put("currency", currencyCode)
                .put("lang", lang);

        ApiRequestFactory.createSecondary(MarketInfoService.class)
                .getCurrencyIntro(params.getParams())
                .compose(ApiRequestFactory.intStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(this))
                .subscribe(new CallbackSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The subscriber is untyped, so the emitted item is cast here before
                        // onSuccess renders it.
                        onSuccess((CurrencyIntro) o);
                    }

                    public void onSuccess(CurrencyIntro currencyIntro) {
                        // The base onNext runs first, so the subscriber's own handling happens
                        // before the views are filled.
                        super.onNext(currencyIntro);
                        showIntro(currencyIntro);
                    }

                    // On failure the base handler reports the error and every field shows "--".
                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        super.handleApiError(e);
                        showIntro(new CurrencyIntro());
                    }

                    @Override
                    public void handleError(Throwable e) {
                        super.handleError(e);
                        showIntro(new CurrencyIntro());
                    }

                });
    }

    /**
     * Adds a ClickableSpan over the same start, end and flags as the given URLSpan. Its onClick
     * does nothing, and its updateDrawState paints the text in the cloud primary color without
     * underline. The URLSpan itself stays on the text.
     */
    private void applyClickableSpan(SpannableStringBuilder builder, URLSpan urlSpan) {
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        int flag = builder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {

            }

            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setColor(getResources().getColor(R.color.hb_cloud_primary_color));
                tp.setUnderlineText(false);
            }
        };
        builder.setSpan(clickableSpan, start, end, flag);
    }

    /**
     * Parses the HTML, copies it into an editable builder and restyles every link. For example,
     * "<a href=\"u\">Site</a>" becomes "Site" with one URLSpan over 0 to 4, which then gets the
     * extra span.
     */
    private CharSequence buildLinkedText(String text) {
        Spanned spanned = Html.fromHtml(text);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        URLSpan[] urls = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan urlSpan : urls) {
            applyClickableSpan(spannableStringBuilder, urlSpan);
        }
        return spannableStringBuilder;
    }


    /**
     * Each non-empty field is shown as is, and each empty or null one as "--". The whitepaper,
     * official website and link fields go through buildLinkedText, while the summary is set as
     * plain text. Each call also replaces the three copy listeners.
     */
    public void showIntro(CurrencyIntro currencyIntro) {
        // Upper-casing with Locale.US keeps the code free of locale-specific casing rules such as
        // the Turkish dotless i.
        nameView.setText(currencyCode.toUpperCase(Locale.US));
        if (!TextUtils.isEmpty(currencyIntro.getFullName())) {
            fullNameView.setText(currencyIntro.getFullName());
        } else {
            fullNameView.setText("--");
        }
        if (!TextUtils.isEmpty(currencyIntro.getPublishTime())) {
            releaseTimeView.setText(currencyIntro.getPublishTime());
        } else {
            releaseTimeView.setText("--");
        }
        if (!TextUtils.isEmpty(currencyIntro.getPublishVolume())) {
            releaseVolumeView.setText(currencyIntro.getPublishVolume());
        } else {
            releaseVolumeView.setText("--");
        }
        if (!TextUtils.isEmpty(currencyIntro.getCirculateVolume())) {
            circulationVolumeView.setText(currencyIntro.getCirculateVolume());
        } else {
            circulationVolumeView.setText("--");
        }
        if (!TextUtils.isEmpty(currencyIntro.getWhitePaper())) {
            whitepaperView.setText(buildLinkedText(currencyIntro.getWhitePaper()));
        } else {
            whitepaperView.setText("--");
        }
        //点击拷贝事件
        whitepaperView.setOnClickListener(view -> {
            // The "--" placeholder set above marks a missing value, so nothing is copied for it.
            if (whitepaperView.getText().equals("--")) {
                return;
            }
            // getSystemService can return null, hence the check before copying.
            ClipboardManager cmb = (ClipboardManager) CloudCurrencyInfoActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                // The displayed text, with the link markup already stripped, serves as both the
                // clip label and its content.
                ClipData clipData = ClipData.newPlainText(whitepaperView.getText(), whitepaperView
                        .getText());
                cmb.setPrimaryClip(clipData);
                ToastUtils.showSystemShort(R.string.security_ga_key_already_copy);
            }
        });

        if (!TextUtils.isEmpty(currencyIntro.getOfficialWebsite())) {
            officialWebsiteView.setText(buildLinkedText(currencyIntro.getOfficialWebsite()));
        } else {
            officialWebsiteView.setText("--");
        }
        officialWebsiteView.setOnClickListener(view -> {
            // Same copy behavior as the whitepaper field, applied to the official website text.
            if (officialWebsiteView.getText().equals("--")) {
                return;
            }
            ClipboardManager cmb = (ClipboardManager) CloudCurrencyInfoActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                ClipData clipData = ClipData.newPlainText(officialWebsiteView.getText(), officialWebsiteView
                        .getText());
                cmb.setPrimaryClip(clipData);
                ToastUtils.showSystemShort(R.string.security_ga_key_already_copy);
            }
        });

        if (!TextUtils.isEmpty(currencyIntro.getCurrencyIntroductionUrl())) {
            linkView.setText(buildLinkedText(currencyIntro.getCurrencyIntroductionUrl()));
        } else {
            linkView.setText("--");
        }
        linkView.setOnClickListener(view -> {
            // Same placeholder check and copy, for the introduction link text.
            if (linkView.getText().equals("--")) {
                return;
            }
            ClipboardManager cmb = (ClipboardManager) CloudCurrencyInfoActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                ClipData clipData = ClipData.newPlainText(linkView.getText(), linkView
                        .getText());
                cmb.setPrimaryClip(clipData);
                ToastUtils.showSystemShort(R.string.security_ga_key_already_copy);
            }
        });

        // The summary is not parsed as HTML, so any markup in it shows as literal text.
        if (!TextUtils.isEmpty(currencyIntro.getSummary())) {
            introView.setText(currencyIntro.getSummary());
        } else {
            introView.setText("--");
        }
    }

}
