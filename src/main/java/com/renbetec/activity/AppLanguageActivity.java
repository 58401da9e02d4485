/*
 * Builds a language picker whose rows and check marks follow two sources: UrlConfig.languages
 * decides which rows are shown, and the locale saved by LocaleManager decides which check is shown
 * on open. initViews looks up every row and check view, reveals the configured rows, then shows
 * the single check for the saved locale. initData gives each row a click listener that calls
 * switchLanguage and then shows that row's check. switchLanguage saves the new locale, clears all
 * checks, asks ActivityStack to recreate the main screen and starts currency and partition
 * reloads. The check views are only ever changed after hideAllChecks has run, so at most one stays
 * visible.
 */
package com.renbetec.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renbetec.R;
import com.renbetec.UrlConfig;
import com.renbetec.app.device.AppInitializer;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.baselib.util.ActivityStack;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.StartupHelper;

import java.util.Locale;

public class AppLanguageActivity extends EmptyMVPActivity {
    /**
     * Compared by toString() against entries of UrlConfig.languages; for example, VIETNAMESE gives
     * "vi_VN", so a "vi_VN" entry reveals the Vietnamese row.
     */
    public static final Locale RUSSIAN = new Locale("ru", "RU");
    public static final Locale SPANISH = new Locale("es", "ES");
    public static final Locale PORTUGUESE = new Locale("pt", "PT");
    public static final Locale VIETNAMESE = new Locale("vi", "VN");
    public static final Locale THAI = new Locale("th", "TH");
    public static final Locale INDONESIAN = new Locale("in", "");
    /**
     * Check views, one per language. They are toggled between VISIBLE and INVISIBLE to mark the
     * active language, never GONE, so each row keeps its width.
     */
    private View japaneseButton;
    private View russianButton;
    private View germanButton;
    private View frenchButton;
    private View spanishButton;
    private View portugueseButton;
    private View vietnameseButton;
    private View thaiButton;
    private View indonesianButton;
    /**
     * Clickable rows, one per language. initViews only ever sets them VISIBLE, so a row missing
     * from UrlConfig.languages keeps the visibility the layout gives it.
     */
    private View englishLayout;
    private View chineseLayout;
    private View complexChineseLayout;
    private View koreanLayout;
    private View japaneseLayout;
    private View russianLayout;
    private View germanLayout;
    private View frenchLayout;
    private View spanishLayout;
    private View portugueseLayout;
    private View vietnameseLayout;
    private View thaiLayout;
    private View indonesianLayout;
    private View englishButton;
    private View chineseButton;
    private View complexChineseButton;
    private View koreanButton;

    @Override
    protected int getLayoutId() {
        return R.layout.app_language_view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.initToolbar();
        this.englishLayout = viewFinder.findView(R.id.layout_english);
        this.chineseLayout = viewFinder.findView(R.id.layout_chinese);
        this.complexChineseLayout = viewFinder.findView(R.id.layout_complex_chinese);
        this.koreanLayout = viewFinder.findView(R.id.layout_korean);
        this.japaneseLayout = viewFinder.findView(R.id.layout_jap);
        this.russianLayout = viewFinder.findView(R.id.layout_ru);
        this.germanLayout = viewFinder.findView(R.id.layout_de);
        this.frenchLayout = viewFinder.findView(R.id.layout_fr);
        this.spanishLayout = viewFinder.findView(R.id.layout_es);
        this.portugueseLayout = viewFinder.findView(R.id.layout_pt);
        this.vietnameseLayout = viewFinder.findView(R.id.layout_vi);
        this.thaiLayout = viewFinder.findView(R.id.layout_th);
        this.indonesianLayout = viewFinder.findView(R.id.layout_in);
        this.thaiButton = viewFinder.findView(R.id.btn_th);
        this.englishButton = viewFinder.findView(R.id.btn_english);
        this.chineseButton = viewFinder.findView(R.id.btn_chinese);
        this.complexChineseButton = viewFinder.findView(R.id.btn_complex_chinese);
        this.koreanButton = viewFinder.findView(R.id.btn_korean);
        this.japaneseButton = viewFinder.findView(R.id.btn_jap);
        this.russianButton = viewFinder.findView(R.id.btn_ru);
        this.germanButton = viewFinder.findView(R.id.btn_de);
        this.frenchButton = viewFinder.findView(R.id.btn_fr);
        this.spanishButton = viewFinder.findView(R.id.btn_es);
        this.portugueseButton = viewFinder.findView(R.id.btn_pt);
        this.vietnameseButton = viewFinder.findView(R.id.btn_vi);
        this.indonesianButton = viewFinder.findView(R.id.btn_in);
        String[] languages = UrlConfig.languages;
        int count = languages.length;

        // Each configured entry reveals one row and its divider. Any entry that matches none of
        // the branches falls to the English row; for example, "en" and an unknown code both show
        // English. Duplicate entries just set VISIBLE again. An empty array reveals nothing here.
        for(int index = 0; index < count; ++index) {
            String language = languages[index];
            if (language.equals(VIETNAMESE.toString())) {
                this.vietnameseLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_vi).setVisibility(View.VISIBLE);
            } else if (language.equals(THAI.toString())) {
                this.thaiLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_th).setVisibility(View.VISIBLE);
            } else if (language.equals(PORTUGUESE.toString())) {
                this.portugueseLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_pt).setVisibility(View.VISIBLE);
            } else if (language.equals(Locale.GERMAN.toString())) {
                this.germanLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_de).setVisibility(View.VISIBLE);
            } else if (language.equals(SPANISH.toString())) {
                this.spanishLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_es).setVisibility(View.VISIBLE);
            } else if (language.equals(Locale.FRENCH.toString())) {
                this.frenchLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_fr).setVisibility(View.VISIBLE);
            } else if (language.equals(RUSSIAN.toString())) {
                this.russianLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_ru).setVisibility(View.VISIBLE);
            } else if (language.equals(Locale.JAPAN.toString())) {
                this.japaneseLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_jap).setVisibility(View.VISIBLE);
            } else if (language.equals(Locale.KOREA.toString())) {
                this.koreanLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_korean).setVisibility(View.VISIBLE);
            } else if (language.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
                this.chineseLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_chinese).setVisibility(View.VISIBLE);
            } else if (language.equals(Locale.TAIWAN.toString())) {
                this.complexChineseLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_complex_chinese).setVisibility(View.VISIBLE);
            } else if (language.equals(INDONESIAN.toString())) {
                this.indonesianLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_in).setVisibility(View.VISIBLE);
            } else {
                this.englishLayout.setVisibility(View.VISIBLE);
                viewFinder.findView(R.id.divider_line_english).setVisibility(View.VISIBLE);
            }
        }

        // Clears every check before showing one, so the screen opens with at most one marked
        // language.
        this.hideAllChecks();
        // Matches the saved locale's exact string. A saved "en_US" equals none of these, because
        // Locale.ENGLISH gives "en", and then no check is shown.
        String currentLocale = LocaleManager.getInstance().getSavedLocale().toString();
        if (currentLocale.equals(Locale.ENGLISH.toString())) {
            this.englishButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            this.chineseButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(Locale.TAIWAN.toString())) {
            this.complexChineseButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(Locale.KOREA.toString())) {
            this.koreanButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(Locale.JAPAN.toString())) {
            this.japaneseButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(Locale.GERMAN.toString())) {
            this.germanButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(LocaleManager.SPANISH.toString())) {
            this.spanishButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(Locale.FRENCH.toString())) {
            this.frenchButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(LocaleManager.RUSSIAN.toString())) {
            this.russianButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(LocaleManager.PORTUGUESE.toString())) {
            this.portugueseButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(LocaleManager.VIETNAMESE.toString())) {
            this.vietnameseButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(LocaleManager.THAI.toString())) {
            this.thaiButton.setVisibility(View.VISIBLE);
        } else if (currentLocale.equals(LocaleManager.INDONESIAN.toString())) {
            this.indonesianButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets every check INVISIBLE. Callers show one check afterwards, which keeps the
     * single-selection rule.
     */
    private void hideAllChecks() {
        this.englishButton.setVisibility(View.INVISIBLE);
        this.thaiButton.setVisibility(View.INVISIBLE);
        this.chineseButton.setVisibility(View.INVISIBLE);
        this.complexChineseButton.setVisibility(View.INVISIBLE);
        this.koreanButton.setVisibility(View.INVISIBLE);
        this.japaneseButton.setVisibility(View.INVISIBLE);
        this.germanButton.setVisibility(View.INVISIBLE);
        this.spanishButton.setVisibility(View.INVISIBLE);
        this.frenchButton.setVisibility(View.INVISIBLE);
        this.russianButton.setVisibility(View.INVISIBLE);
        this.portugueseButton.setVisibility(View.INVISIBLE);
        this.vietnameseButton.setVisibility(View.INVISIBLE);
        this.thaiButton.setVisibility(View.INVISIBLE);
        this.indonesianButton.setVisibility(View.INVISIBLE);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar)viewFinder.findView(R.id.toolbar);
        this.setupToolbar(toolbar, this.getString(R.string.setting_language), true);
    }

    @Override
    protected void initData() {
        super.initData();
        // Each listener calls switchLanguage first and then shows its own check; switchLanguage
        // hides all checks, so reversing the order would leave nothing marked.
        this.englishLayout.setOnClickListener(view -> {
            this.switchLanguage(Locale.ENGLISH);
            this.englishButton.setVisibility(View.VISIBLE);
        });
        // Replaced by the Thai listener set further below.
        this.thaiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLanguageActivity.this.switchLanguage(LocaleManager.THAI);
                AppLanguageActivity.this.thaiButton.setVisibility(View.VISIBLE);
            }
        });
        this.chineseLayout.setOnClickListener(view -> {
            this.switchLanguage(Locale.SIMPLIFIED_CHINESE);
            this.chineseButton.setVisibility(View.VISIBLE);
        });
        this.complexChineseLayout.setOnClickListener(view -> {
            this.switchLanguage(Locale.TAIWAN);
            this.complexChineseButton.setVisibility(View.VISIBLE);
        });
        this.koreanLayout.setOnClickListener(view -> {
            this.switchLanguage(Locale.KOREA);
            this.koreanButton.setVisibility(View.VISIBLE);
        });
        this.japaneseLayout.setOnClickListener(view -> {
            this.switchLanguage(Locale.JAPAN);
            this.japaneseButton.setVisibility(View.VISIBLE);
        });
        this.russianLayout.setOnClickListener(view -> {
            this.switchLanguage(LocaleManager.RUSSIAN);
            this.russianButton.setVisibility(View.VISIBLE);
        });
        this.frenchLayout.setOnClickListener(view -> {
            this.switchLanguage(Locale.FRENCH);
            this.frenchButton.setVisibility(View.VISIBLE);
        });
        this.spanishLayout.setOnClickListener(view -> {
            this.switchLanguage(LocaleManager.SPANISH);
            this.spanishButton.setVisibility(View.VISIBLE);
        });
        this.germanLayout.setOnClickListener(view -> {
            this.switchLanguage(Locale.GERMAN);
            this.germanButton.setVisibility(View.VISIBLE);
        });
        this.portugueseLayout.setOnClickListener(view -> {
            this.switchLanguage(LocaleManager.PORTUGUESE);
            this.portugueseButton.setVisibility(View.VISIBLE);
        });
        this.vietnameseLayout.setOnClickListener(view -> {
            this.switchLanguage(LocaleManager.VIETNAMESE);
            this.vietnameseButton.setVisibility(View.VISIBLE);
        });
        // Being the last listener set on thaiLayout, this is the one a tap on the Thai row runs.
        this.thaiLayout.setOnClickListener(view -> {
            this.switchLanguage(LocaleManager.THAI);
            this.thaiButton.setVisibility(View.VISIBLE);
        });
        this.indonesianLayout.setOnClickListener(view -> {
            this.switchLanguage(LocaleManager.INDONESIAN);
            this.indonesianButton.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Saves the chosen locale before any other step. It clears the checks, clears the
     * OtcDynamicModel cache and has ActivityStack recreate HuobiMainActivity. It marks the locale
     * as overridden, then starts the currency and partition reloads. It does not show a check
     * itself; the calling listener does that.
     */
    private void switchLanguage(Locale locale) {
        LocaleManager.getInstance().setLocale(this, locale);
        StartupHelper.syncConverterLanguage();
        this.hideAllChecks();
        OtcDynamicModel.getInstance().clearCache();
        ActivityStack.getInstance().recreateActivity(HuobiMainActivity.class);
        LocaleManager.getInstance().setOverridden(true);
        this.requestCurrencyConfig();
        AppInitializer.loadPartitionList();
    }

    /**
     * Starts two fetches, regular and pro currencies, each passing false and
     * ContextUtils.getLanguage(). Both are subscribed with EmptySubscriber, so this class uses
     * neither result, and switchLanguage returns without waiting for them.
     */
    private void requestCurrencyConfig() {
        CurrencyConfigHelper.fetchCurrencies(false, ContextUtils.getLanguage()).compose(RxTransformers.applyIoToMainWithLifecycle(null)).subscribe(new EmptySubscriber());
        CurrencyConfigHelper.fetchProCurrencies(false, ContextUtils.getLanguage()).compose(RxTransformers.applyIoToMainWithLifecycle(null)).subscribe(new EmptySubscriber());
    }
}
