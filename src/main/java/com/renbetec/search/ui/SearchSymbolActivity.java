/*
 * Runs a symbol search screen that acts as its own presenter view. Each edit to the input asks
 * SearchSymbolPresenter to load history when the field is empty, or to search for the typed text
 * otherwise. The presenter reaches the result list and the input through getRecyclerView and
 * getEditText, and shows or hides the no-record panel through showEmptyView. Cancel and back both
 * set RESULT_OK before leaving, and the soft keyboard is hidden on the search action and on pause.
 */
package com.renbetec.search.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.search.presenter.SearchSymbolPresenter;
import com.renbetec.search.tracking.SearchTracker;

public class SearchSymbolActivity extends BaseActivity<SearchSymbolPresenter, SearchSymbolPresenter.SearchSymbolView> implements SearchSymbolPresenter.SearchSymbolView {

    private EditText searchInput;
    private TextView cancelButton;
    private RecyclerView resultList;
    /**
     * Holds the value returned by the latest presenter search; initViews sets it to false and each
     * non-empty edit overwrites it.
     */
    private boolean hasResult;
    private InputMethodManager inputMethodManager;
    private LinearLayout noRecordView;

    @Override
    protected SearchSymbolPresenter createPresenter() {
        return new SearchSymbolPresenter();
    }

    @Override
    protected SearchSymbolPresenter.SearchSymbolView createView() {
        // The activity itself implements SearchSymbolView, so the base class receives this
        // instance as the view.
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_symbol;
    }

    @Override
    protected void initViews() {
        resultList = viewFinder.findView(R.id.search_symbol_search_result);
        searchInput = viewFinder.findEditText(R.id.search_symbol_input);
        cancelButton = viewFinder.findTextView(R.id.search_symbol_cancel);
        noRecordView = viewFinder.findView(R.id.search_symbol_search_norecord);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        hasResult = false;
    }

    @Override
    protected void initData() {
        // Wires listeners on fields found in initViews, so initViews must have run first or these
        // calls hit null views.
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTracker.trackSearchClick(SearchSymbolActivity.this, "cancel");
                // Cancel reports RESULT_OK rather than RESULT_CANCELED, the same result the back
                // key sets in onKeyDown.
                SearchSymbolActivity.this.setResult(Activity.RESULT_OK);
                SearchSymbolActivity.this.finish();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                String key = s.toString();
                // Clearing the field, for example by deleting its last character, shows history
                // instead of searching for an empty key.
                if (TextUtils.isEmpty(key)) {
                    getPresenter().loadHistory();
                } else {
                    // Moves the caret after the last character, so for "abc" it lands at index 3.
                    searchInput.setSelection(key.length());
                    hasResult = getPresenter().search(s.toString());
                }
            }

        });

        searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Only the keyboard's search action is consumed, and it just hides the
                    // keyboard because the search already ran as the text changed. Other actions
                    // return false so default handling still applies.
                    case EditorInfo.IME_ACTION_SEARCH:
                        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the result but does not consume the key, so the base class still handles back.
            setResult(Activity.RESULT_OK);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The manager is only assigned in initViews, so this guards a pause that happens before
        // that.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 40);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return resultList;
    }

    @Override
    public EditText getEditText() {
        return searchInput;
    }

    @Override
    public void showEmptyView(boolean isShow) {
        if (isShow) {
            noRecordView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the panel but keeps its layout space, unlike GONE.
            noRecordView.setVisibility(View.INVISIBLE);
        }
    }
}
