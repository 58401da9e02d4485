/*
 * Shows the portrait market detail screen for one symbol: the candlestick chart bound through the
 * base kline activity, a tab row that swaps fragments below it, a favorite toggle, buy and sell
 * buttons, and screenshot sharing. initViews must run before initData, because initData attaches
 * listeners to the views and tab layout that initViews finds. initViews resolves the display name,
 * sizes the chart area after layout, builds the tabs and shows the fragment for tab 0. onResume
 * reloads favorite state and currency data, and switches between the buy/sell pair and the
 * stop-trade button based on the symbol's state. In index mode, ingredients and intro tabs replace
 * the depth, trades and intro tabs, and the trade button bar is hidden.
 */
package com.renbetec.market;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.currencyconfig.bean.CurrencyRateBean;
import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.entity.ExchangeCodes;
import com.renbetec.kline.render.CandleStickRender;
import com.renbetec.kline.view.RenderView;
import com.renbetec.login.nav.FavoriteTradingPairs;
import com.renbetec.market.bean.IndexIngredient;
import com.renbetec.market.kline.KlineClickTracker;
import com.renbetec.market.ui.MarketInfoCurrencyDetailFragment;
import com.renbetec.market.ui.MarketInfoDepthFragment;
import com.renbetec.market.ui.MarketInfoIndexIngredientsFragment;
import com.renbetec.market.ui.MarketInfoIndexIntroFragment;
import com.renbetec.market.ui.MarketInfoTradesFragment;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.permission.PermissionUtils;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.BitmapUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.ShareImageFiles;
import com.renbetec.utils.ViewClicks;

import java.io.File;
import java.util.List;

import rx.functions.Action1;
import share.system.api.ShareUris;
import share.system.api.builder.ShareIntentBuilder;

@Route(path = "/market/kline")
public class MarketInfoActivity extends AbstractKlineActivity implements View.OnClickListener, PermissionUtils.PermissionCallback, Action1<View> {

    /**
     * Display name shown in the header and passed to the landscape screen; initViews fills it from
     * the symbol lists only while it is still null.
     */
    private String symbolName;

    /**
     * Set whenever showFragment shows the ingredients fragment class, and kept after other tabs
     * are shown, so index ingredient results can be forwarded to it at any time.
     */
    MarketInfoIndexIngredientsFragment indexIngredientsFragment;

    private RelativeLayout topLayout;

    /**
     * 全屏按钮
     */
    private ImageView switchKlineButton;

    private TextView symbolView, collectView;
    private View rootView;

    private Button buyButton, sellButton, stopTradeButton;
    private ViewGroup buyAndSellLayout;
    private TabLayout tabLayout;

    /**
     * Position of the tab whose fragment is showing; it starts at 0 to match the fragment shown in
     * initViews, so tab 0 is not rebuilt until the position changes.
     */
    private int currentTabPosition;
    /**
     * Shared arguments for every tab fragment: the "symbol" and "market_tradetype" keys.
     */
    private Bundle fragmentArgs;
    private FrameLayout fragmentContainer;
    private ImageView shareButton;

    /**
     * Local favorite flag. A successful add or remove updates it. loadFavoriteState overwrites it
     * on every resume outside index mode.
     */
    private boolean collected = false;

    private RelativeLayout candleStickLayout;

    /**
     * Path of the last written screenshot. If a capture throws, it is cleared to null.
     */
    protected String screenshotPath;


    @Override
    protected boolean useTranslucentStatus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_market_info;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setRootBackground(getResources().getColor(R.color.market_info_background));

        // The two lists are read as parallel: the display name at index i belongs to the symbol
        // code at index i of the second list.
        List<String> symbolNames = SymbolHelper.getAvailableSymbolNames(TradeType.valueOf(tradeType));
        List<String> symbols = SymbolHelper.getSymbolNames(TradeType.valueOf(tradeType));

        int num = symbolNames.size();
        ExchangeCodes exchangeCode = new ExchangeCodes() ;
        for (int i = 0; i < num; i++) {
            if (symbols.get(i).equals(symbol)) {
                exchangeCode.setCode(symbols.get(i));
                exchangeCode.setName(symbolNames.get(i));
                break;
            }
        }
        // A name that is already set wins; otherwise the name matched in the loop above is used.
        if (symbolName == null){
            symbolName = exchangeCode.getName();
        }

        // Icon resources consumed by the base class; the landscape screen sets its own variants.
        cnyGreenIconRes = R.drawable.icon_cny_green;
        cnyRedIconRes = R.drawable.icon_cny_red;

        // 找到界面的布局
        rootView = findViewById(R.id.rl_market_info_root);

        symbolView = (TextView) findViewById(R.id.market_info_symbol);
        collectView = (TextView) findViewById(R.id.market_info_collect);
        shareButton = (ImageView) findViewById(R.id.share_kline_btn);
        symbolView.setText(symbolName);

        CandleStickRender candleStickRender = (CandleStickRender) ((RenderView) findViewById(R.id.candleStickView)).getRender();
        bindRender(candleStickRender, false);

        bindLoadingView((LottieAnimationView) findViewById(R.id.loading_img));

        switchKlineButton = (ImageView) findViewById(R.id.switch_kline_btn);

        // The chart area's final height is only known after layout, so it is set in a pre-draw
        // pass: the content height minus header, top bar, tabs and button bar. For example, 1920 −
        // 150 − 200 − 100 − 120 gives a chart height of 1350.
        candleStickLayout = (RelativeLayout) viewFinder.findView(R.id.candle_stick_view);
        candleStickLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the relayout triggered by setLayoutParams
                // below does not run it again.
                candleStickLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                View content = viewFinder.findView(android.R.id.content);
                View head = viewFinder.findView(R.id.layout_head_top);
                View headTop = viewFinder.findView(R.id.market_top);
                View tabs = viewFinder.findView(R.id.market_tab);
                View buttons = viewFinder.findView(R.id.market_info_btn_layout);
                int contentH = content.getHeight() - head.getHeight() - headTop.getHeight() - tabs.getHeight() - buttons.getHeight();

                RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)candleStickLayout.getLayoutParams();
                params.height = contentH;
                candleStickLayout.setLayoutParams(params);
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });

        buyButton = (Button) viewFinder.findView(R.id.market_buy);
        buyButton.setBackgroundColor(getResources().getColor(R.color.btn_kline_buy_bg));

        sellButton = (Button) viewFinder.findView(R.id.market_sell);
        sellButton.setBackgroundColor(getResources().getColor(R.color.btn_kline_sell_bg));

        buyAndSellLayout = (ViewGroup) viewFinder.findView(R.id.buyAndSellBtns);
        stopTradeButton = (Button) viewFinder.findView(R.id.stopTradeBtn);
        // Must run after both trade buttons are found, because it sets their text and enabled
        // state.
        updateTradeButtons(symbol);

        refreshDepositState();

        setupTradeControls();

        // 设置主板和外板切换
        RadioGroup mainTargetGroup = (RadioGroup) findViewById(R.id.trade_main_target_group);
        RadioGroup underTargetGroup = (RadioGroup) findViewById(R.id.trade_under_target_group);
        TextView mainTargetCloseButton = (TextView) findViewById(R.id.trade_main_target_close);
        TextView underTargetCloseButton = (TextView) findViewById(R.id.trade_under_target_close);
        // The selected indicator values come from the base class, so the radio groups open with
        // the current selection.
        bindTargetGroups(mainTargetGroup, underTargetGroup,
                mainTargetSelected, mainTargetCloseButton, underTargetCloseButton,
                underTargetSelected);

        // find the tabs
        tabLayout = (TabLayout) viewFinder.findView(R.id.market_tab);
        // Index mode hides the trade button bar and offers only two tabs; the switch in
        // onTabSelected uses the same positions.
        if (isIndexMode()) {
            ViewUtils.setVisibleOrGone(viewFinder.findView(R.id.market_info_btn_layout),  false);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.market_info_tab_index_ingredients));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.market_info_tab_index_intro));
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.market_info_tab_depth));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.market_info_tab_trades));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.market_info_tab_intro));
        }

        fragmentArgs = new Bundle();
        fragmentArgs.putString("symbol", symbol);
        fragmentArgs.putString("market_tradetype", tradeType);
        // The first fragment must match tab 0 of the tab set built above, because
        // currentTabPosition starts at 0.
        if (isIndexMode()) {
            showFragment(MarketInfoIndexIngredientsFragment.class, fragmentArgs);
        } else {
            showFragment(MarketInfoDepthFragment.class,fragmentArgs);
        }

        topLayout = (RelativeLayout) viewFinder.findView(R.id.market_top);

        fragmentContainer = (FrameLayout) viewFinder.findView(R.id.market_info_container);
    }

    @Override
    protected void initData() {
        super.initData();
        // Share clicks are throttled to one per 2000 ms and arrive through call(View), which this
        // class implements as Action1.
        ViewClicks.throttleClicksWithInterval(MarketInfoActivity.this, 2000L, shareButton);

        // The period and option views held by the base class are all routed to onClick and then to
        // onOptionClicked.
        clickView1.setOnClickListener(this);
        clickView2.setOnClickListener(this);
        clickView3.setOnClickListener(this);
        clickView4.setOnClickListener(this);
        clickView5.setOnClickListener(this);
        clickView6.setOnClickListener(this);
        clickView7.setOnClickListener(this);
        clickView8.setOnClickListener(this);
        clickView9.setOnClickListener(this);
        clickView10.setOnClickListener(this);
        clickView11.setOnClickListener(this);
        clickView12.setOnClickListener(this);

        symbolView.setClickable(true);
        // Tapping the symbol title closes the screen.
        symbolView.setOnClickListener(this);

        // Opens the landscape chart for the same symbol, trade type and display name; this screen
        // stays on the back stack.
        switchKlineButton.setOnClickListener(v -> {
            trackClick("full_screen");
            Intent intent = new Intent(MarketInfoActivity.this, MarketInfoLandscapeActivity.class);
            intent.putExtra("symbol", symbol);
            intent.putExtra("market_trade_type", tradeType);
            intent.putExtra("symbolName", symbolName);
            startActivity(intent);
        });

        collectView.setOnClickListener(this);
        buyButton.setOnClickListener(view -> {
            openTrade(true);
            trackClick("buy");
        });

        // The stop-trade button opens the trade screen with the buy direction and records no
        // tracking event.
        stopTradeButton.setOnClickListener(view -> {
            openTrade(true);
        });

        sellButton.setOnClickListener(view -> {
            openTrade(false);
            trackClick("sell");
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a real change of position swaps the fragment; the position is stored
                // afterwards so the next selection is compared against it.
                int position = tab.getPosition();
                if (currentTabPosition != position) {
                    if (isIndexMode()) {
                        switch (position) {
                            case 0:
                                showFragment(MarketInfoIndexIngredientsFragment.class, fragmentArgs);
                                break;
                            case 1:
                                showFragment(MarketInfoIndexIntroFragment.class, fragmentArgs);
                                break;
                        }
                    } else {
                        switch (position) {
                            case 0:
                                showFragment(MarketInfoDepthFragment.class, fragmentArgs);
                                trackClick("depth_tab");
                                break;
                            case 1:
                                showFragment(MarketInfoTradesFragment.class, fragmentArgs);
                                trackClick("trades_tab");
                                break;
                            case 2:
                                showFragment(MarketInfoCurrencyDetailFragment.class, fragmentArgs);
                                trackClick("introdution_tab");
                                break;
                        }
                    }

                    currentTabPosition = position;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Every tracked click goes through here with an area name such as "buy" or "share".
     */
    private void trackClick(String area) {
        KlineClickTracker.trackKlineClick(this ,area);
    }

    /**
     * super runs first; the result is forwarded only if the ingredients fragment has been created.
     */
    @Override
    protected void onIndexIngredientsLoaded(List<IndexIngredient> indexIngredients) {
        super.onIndexIngredientsLoaded(indexIngredients);
        if (indexIngredientsFragment != null) {
            indexIngredientsFragment.showIngredients(indexIngredients);
        }
    }

    @Override
    protected void onIndexIngredientsFailed() {
        super.onIndexIngredientsFailed();
        if (indexIngredientsFragment != null) {
            indexIngredientsFragment.showErrorIfEmpty();
        }
    }

    /**
     * 显示tab
     *
     * @param cls  Fragment的类
     * @param args 传给Fragment的参数
     */
    private void showFragment(Class cls, Bundle args) {
        // Hides every fragment the manager holds, gets the fragment for the class with its class
        // name as tag, adds it only if needed, then shows it, all in one transaction.
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction trans = fm.beginTransaction();
        // Guards against the fragment list, or entries in it, being null before anything is added.
        if (fm.getFragments() != null) {
            for (final Fragment f : fm.getFragments()) {
                if (f != null) {
                    trans.hide(f);
                }
            }
        }

        final String tag = cls.getName();
        Fragment fragment = createFragment(cls.getName(), args, cls.getName());
        if (cls == MarketInfoIndexIngredientsFragment.class) {
            indexIngredientsFragment = (MarketInfoIndexIngredientsFragment) fragment;
        }
        // Adding a fragment that is already added throws IllegalStateException, so a reused
        // fragment is only shown.
        if (!fragment.isAdded()) {
            trans.add(R.id.market_info_container, fragment, tag);
        }

        // commitAllowingStateLoss lets the tab switch run even after the activity state has been
        // saved, without throwing.
        trans.show(fragment).commitAllowingStateLoss();
    }


    /**
     * Loads the favorites list, then asks FavoriteTradingPairs whether this symbol is among them
     * and sets the flag, label, color and star icon to match. Errors are ignored, so the view
     * keeps its previous state.
     */
    private void loadFavoriteState() {
        // 请求收藏状态
        FavoriteTradingPairs.loadFavorites(true, this)
                .compose(RxTransformers.applyIoToMainWithLifecycle(this))
                .subscribe(new CallbackSubscriber<List<String>>() {
                    @Override
                    public void onNext(List<String> favorites) {
                        super.onNext(favorites);
                        Drawable selectDrawable;
                        String collectString;
                        if (FavoriteTradingPairs.isFavorite(symbol)) {
                            selectDrawable = getResources().getDrawable(R.drawable.star_common_light);
                            collectString = getResources().getString(R.string.market_info_collected);
                            collected = true;
                            collectView.setTextColor(getResources().getColor(R.color.market_info_secondary_sel_textcolor));
                        } else {
                            selectDrawable = getResources().getDrawable(R.drawable.kline_star_common);
                            collectString = getResources().getString(R.string.market_info_collect);
                            collected = true;
                            collected = false;
                            collectView.setTextColor(getResources().getColor(R.color.market_info_secondary_textcolor));
                        }

                        // setCompoundDrawables draws nothing unless the drawable's bounds are set,
                        // so they are sized to the drawable's minimum width and height.
                        selectDrawable.setBounds(0, 0, selectDrawable.getMinimumWidth(),
                                selectDrawable.getMinimumHeight());
                        // The icon goes in the top slot, above the label.
                        collectView.setCompoundDrawables(null, selectDrawable, null, null);
                        collectView.setText(collectString);
                    }

                    @Override
                    public void handleApiError(
                            APIStatusErrorException exception) {
                        // nothing to do
                    }

                    @Override
                    public void handleError(Throwable e) {
                        // nothing to do
                    }
                });
    }

    private void refreshDepositState() {
    }

    /**
     * Both buttons are disabled when the user is logged in and the symbol is not in the spot list.
     * They are enabled in every other case, including when logged out.
     */
    private void updateTradeButtons(String symbol) {
        // 处理按钮状态
        buyButton.setText(getString(R.string.string_buy));
        buyButton.append("");
        sellButton.setText(getString(R.string.string_sell));
        sellButton.append("");
        if (AccountHelper.getInstance().isLogin() && !SymbolHelper.getSpotSymbolNames().contains(symbol)) {
            buyButton.setEnabled(false);
            sellButton.setEnabled(false);
        } else {
            buyButton.setEnabled(true);
            sellButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The kline period and option views all go to onOptionClicked in the base class; any other
        // id is ignored.
        switch (v.getId()) {
            case R.id.one_month_radio_layout:
            case R.id.one_week_radio_layout:
            case R.id.one_day_radio_layout:
            case R.id.four_hour_radio_layout:
            case R.id.sixty_min_radio_layout:
            case R.id.thirty_min_radio_layout:
            case R.id.fifteen_min_radio_layout:
            case R.id.five_min_radio_layout:
            case R.id.one_min_radio_layout:
            case R.id.time_sharing_radio_layout:
            case R.id.market_info_more_layout:
            case R.id.target_checkbox_layout:
                onOptionClicked(v);
                break;
            case R.id.market_info_symbol:
                finish();
                break;

            case R.id.market_info_collect:
                trackClick("favorite");
                // Scales the star up and back as instant feedback, before the request result
                // arrives.
                playClickAnimation(v);
                // The flag, label, color and icon change only in the success callback. An error
                // leaves them as they were until the next resume reloads the state.
                if (!collected) {
                    // The icon is prepared and sized before the request, so the success callback
                    // only has to apply it.
                    Drawable drawable = getResources().getDrawable(R.drawable.star_common_light);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    FavoriteTradingPairs.addFavorite(symbol, this)
                            .compose(RxTransformers.applyIoToMainWithLifecycle(this))
                            .subscribe(CallbackSubscriber.create(result -> {
                                ToastUtils.showSystemShort(getString(R.string.market_add_collection_success));
                                collected = true;
                                // 切换成已收藏
                                collectView.setText(getResources().getString(R.string.market_info_collected));
                                collectView.setTextColor(getResources().getColor(R.color.market_info_secondary_sel_textcolor));
                                collectView.setCompoundDrawables(null, drawable, null, null);
                            }));
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.kline_star_common);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    FavoriteTradingPairs.removeFavorite(symbol, this)
                            .compose(RxTransformers.applyIoToMainWithLifecycle(this))
                            .subscribe(CallbackSubscriber.create(result -> {
                                ToastUtils.showSystemShort(getString(R.string.market_delete_collection_success));
                                collected = false;
                                // 切换成未收藏
                                collectView.setText(getResources().getString(R.string.market_info_collect));
                                collectView.setTextColor(getResources().getColor(R.color.market_info_secondary_textcolor));
                                collectView.setCompoundDrawables(null, drawable, null, null);
                            }));
                }
                break;
        }
    }

    /**
     * 对rootView进行截图
     */
    public void captureScreenshot() {
        // Captures rootView to a bitmap and writes it as PNG to a share temp file. The bitmap is
        // recycled in finally whether saving worked or not. Any exception clears the path and
        // returns before the media scan.
        Bitmap temp = null;
        try {
            temp = BitmapUtils.captureView(rootView);
            screenshotPath = BitmapUtils.saveBitmapToFile(temp,
                    Bitmap.CompressFormat.PNG,
                    ShareImageFiles.createShareTempFile(Bitmap.CompressFormat.PNG.name(), true));
        } catch (Exception e) {
            // 截图失败时清空路径，不再扫描
            screenshotPath = null;
            return;
        } finally {
            // temp stays null when captureView itself threw, so there is nothing to recycle.
            if (temp != null) {
                temp.recycle();
            }
        }

        // Runs only after a successful save, so the media store indexes the new image file.
        MediaScannerConnection.scanFile(this, new String[]{screenshotPath}, null,
                (path, uri) -> {

                });
    }

    /**
     * 分享图片
     */
    public void shareScreenshot() {
        // Sharing needs WRITE_EXTERNAL_STORAGE. Without it, the permission is requested with
        // request code 124 and nothing is captured.
        if (PermissionUtils.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            showAlert("", "");

            // Runs synchronously, so screenshotPath already holds this attempt's result when it is
            // checked below.
            captureScreenshot();

            // An empty or null path means the capture failed, so the share sheet is skipped but
            // loading is still dismissed.
            if (!TextUtils.isEmpty(screenshotPath)) {
                Uri screenshotUri = ShareUris.getFileUri(MarketInfoActivity.this,
                        "image/*", new File(screenshotPath));

                ShareIntentBuilder builder = new ShareIntentBuilder(MarketInfoActivity.this);
                builder.setContentType("image/*")
                        .setFileUri(screenshotUri)
                        .setTitle(getResources().getString(R.string.share_to))
                        .build()
                        .share();
            }
            // Dismisses the loading view that showAlert displayed, whether or not the share intent
            // was launched.
            dismissLoading();
        } else {
            PermissionUtils.requestPermissions(MarketInfoActivity.this, 124, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }

    /**
     * 点击动画效果
     *
     * @param view 执行缩放动画的View
     */
    private void playClickAnimation(View view) {
        // Scales the view from 1 to 1.3 and back to 1 on both axes over 300 ms.
        ObjectAnimator animator = ObjectAnimator.
                ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f));
        animator.setDuration(300).start();
    }

    private void openTrade(boolean isBuy) {
        // PRO and HADAX trade types open the intent for TabKeys.proKey; every other type uses
        // TabKeys.marginKey. Both carry the symbol and the buy/sell direction, and this screen
        // then finishes.
        startActivity(TradeType.PRO.equals(TradeType.valueOf(tradeType)) || TradeType.HADAX.equals(TradeType.valueOf(tradeType)) ?
                new Intent(TabKeys.proKey)
                        .putExtra("symbolId", symbol)
                        .putExtra("trade_driection", isBuy)
                : new Intent(TabKeys.marginKey)
                .putExtra("symbolId", symbol)
                .putExtra("trade_driection", isBuy));
        finish();
    }

    /**
     * Fetches the symbol list and then the currency rates, each call passing true. This screen
     * reads neither result, and every callback is empty.
     */
    private void loadCurrencyRates() {
        CurrencyPricing.getSymbolList(true)
                .flatMap(currencies -> {
                    return CurrencyPricing.getCurrencyRates(true);
                })
                .compose(RxTransformers.applyIoToMainWithLifecycle(this))
                .subscribe(new CallbackSubscriber<List<CurrencyRateBean>>() {
                    @Override
                    public void onNext(List<CurrencyRateBean> currencyBeans) {
                        // nothing to do
                    }

                    @Override
                    public void handleApiError(
                            APIStatusErrorException result) {
                        // nothing to do
                    }

                    @Override
                    public void handleError(Throwable e) {
                        // nothing to do
                    }
                });
    }

    @Override
    protected void onResume() {
        // Both base-class flags are reset before super.onResume, so the base class sees them false
        // on every resume, not just the first.
        firstResume = false;
        dataLoaded = false;
        super.onResume();
        // Favorite state and currency rates are loaded only for normal symbols, since index mode
        // has no trade or favorite actions.
        if (!isIndexMode()) {
            loadCurrencyRates();
            loadFavoriteState();
        }

        // The lookup always uses TradeType.PRO. A "suspend" or "fuse" state hides the buy/sell
        // pair and shows the stop-trade button; any other state, or no bean, shows the pair.
        SymbolBean bean = (SymbolBean)SymbolHelper.getSymbolInfo(symbol, TradeType.PRO);
        if (bean != null && ("suspend".equals(bean.getState()) || "fuse".equals(bean.getState()))) {
            stopTradeButton.setBackgroundResource(R.drawable.btn_fuse_bg);
            buyAndSellLayout.setVisibility(View.GONE);
            stopTradeButton.setVisibility(View.VISIBLE);
        } else {
            buyAndSellLayout.setVisibility(View.VISIBLE);
            stopTradeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Receives the throttled share clicks set up in initData; the share button is the only id
     * handled.
     */
    @Override
    public void call(View view) {
        switch (view.getId()) {
            case R.id.share_kline_btn:
                shareScreenshot();
                trackClick("share");
                break;
        }
    }
}
