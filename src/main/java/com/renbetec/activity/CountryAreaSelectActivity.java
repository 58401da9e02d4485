/*
 * Shows a searchable country list whose adapter comes from CountryPresenter through showCountries.
 * createPresenter and createView delegate to protected factories, so a subclass can supply its own
 * presenter or view. initViews binds the list, search box, cancel button and loading layout.
 * initData wires them: typing filters through the presenter, the retry button reloads, and cancel
 * closes the screen.
 */
package com.renbetec.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.login.presenter.CountryPresenter;
import com.renbetec.login.usercenter.data.source.bean.CountryInfo;
import com.renbetec.view.LoadingLayout;

public class CountryAreaSelectActivity extends BaseActivity implements CountryPresenter.CountryView {

    private RecyclerView listView;

    private TextView cancelView;

    private EditText searchEdit;

    private LoadingLayout loadingLayout;

    @Override
    protected ActivityPresenter createPresenter() {
        return createCountryPresenter();
    }

    @Override
    protected MvpView createView() {
        return createMvpView();
    }

    /**
     * Override point for the presenter; the default builds a plain CountryPresenter.
     */
    protected CountryPresenter createCountryPresenter() {
        return new CountryPresenter();
    }

    /**
     * Override point for the MVP view; the default is this activity.
     */
    protected CountryPresenter.CountryView createMvpView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listview_select_country;
    }

    @Override
    protected void initViews() {
        listView = (RecyclerView)viewFinder.findView(R.id.listview_country);
        listView.setLayoutManager(new LinearLayoutManager(this));

        cancelView = (TextView)viewFinder.findView(R.id.choose_country_cancel);
        searchEdit = (EditText)viewFinder.findView(R.id.choose_country_edit);
        loadingLayout = (LoadingLayout)viewFinder.findView(R.id.select_country_layout);

        // Inflated with no parent and handed to loadingLayout as the view for an empty search
        // result.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.common_empty_search_view, null);
        loadingLayout.setEmptyView(emptyView);
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    protected void initData() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every text change re-filters with the whole current text, including an empty string
            // after clearing. The fake bold style is on only while the box has text.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextPaint tp = searchEdit.getPaint();
                if (s.length() > 0) {
                    tp.setFakeBoldText(true);
                } else {
                    tp.setFakeBoldText(false);
                }

                ((CountryPresenter) getPresenter()).filterCountries(s.toString());
            }

            @Override public void afterTextChanged(Editable editable) {
            }
        });

        // A retry asks the presenter to load the countries again instead of re-filtering.
        loadingLayout.setOnRetryClickListener(v -> ((CountryPresenter) getPresenter()).loadCountries());
    }

    @Override
    public void showCountries(EasyAdapter<CountryInfo> adapter) {
        listView.setAdapter(adapter);
    }
}
