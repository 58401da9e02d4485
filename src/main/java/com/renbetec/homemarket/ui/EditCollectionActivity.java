/*
 * Screen for editing the favorites list: the presenter fills the RecyclerView, and this activity
 * turns taps into presenter calls for add, finish, delete-selected and select-all. The delete
 * controls start disabled and are switched on or off together through setEditMode. The select-all
 * checkbox is kept in step with the list both ways: user toggles call setAllCollection, while
 * presenter-driven updates go through setSelectAllChecked, which masks the listener callback it
 * causes. The activity is registered on the EventBus from initViews to onDestroy, and each
 * CollectionChangedEvent asks the presenter to recompute the select-all state.
 */
package com.renbetec.homemarket.ui;

import android.app.Dialog;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.homemarket.event.CollectionChangedEvent;
import com.renbetec.homemarket.presenter.CollectionEditPresenter;
import com.renbetec.statistics.EventLogger;
import com.renbetec.view.CommonDialog;
import com.renbetec.view.DialogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditCollectionActivity extends BaseActivity implements CollectionEditPresenter.CollectionEditView {

    private TextView finishTextView;
    private LinearLayout selectAllLayout;
    private CheckBox selectAllCheckBox;
    private LinearLayout deleteLayout;
    private RecyclerView editRecyclerView;
    private ImageView deleteImageView;
    private TextView deleteTextView;
    /**
     * Set to true just before a programmatic setChecked that will change the box, so the listener
     * skips that one callback and clears the flag instead of pushing the change back to the
     * presenter.
     */
    private boolean suppressCheckEvent;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getViewCallback();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_collecation;
    }

    @Override
    protected void initViews() {
        // Registering here lets onEvent receive CollectionChangedEvent; it is matched by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        finishTextView = (TextView) viewFinder.findView(R.id.market_coll_finish_tv);
        selectAllLayout = (LinearLayout) viewFinder.findView(R.id.market_all_select);
        selectAllCheckBox = (CheckBox) viewFinder.findView(R.id.market_check_cb);
        deleteLayout = (LinearLayout) viewFinder.findView(R.id.market_coll_delete);
        editRecyclerView = (RecyclerView) viewFinder.findView(R.id.market_coll_edit_rv);
        deleteImageView = (ImageView) viewFinder.findView(R.id.market_edit_coll_delete_iv);
        deleteTextView = (TextView) viewFinder.findView(R.id.market_edit_coll_delete_tv);

        // Nothing is selected on entry, so the delete controls stay disabled until
        // setEditMode(true).
        deleteImageView.setEnabled(false);
        deleteTextView.setEnabled(false);
        deleteLayout.setEnabled(false);
    }

    @Override
    protected void initData() {
        //添加
        viewFinder.findView(R.id.market_coll_add_tv).setOnClickListener((View v) -> {
                    EventLogger.logButtonEvent(EditCollectionActivity.this, "app_market_click", "edit_add");
                    ((CollectionEditPresenter) getPresenter()).deleteAllAndSearch();
                }
        );

        finishTextView.setOnClickListener(v -> {
            ((CollectionEditPresenter) getPresenter()).saveAndFinish();
            EventLogger.logButtonEvent(EditCollectionActivity.this, "app_market_click", "edit_done");

        });
        deleteLayout.setOnClickListener(v -> {
            showDeleteDialog();
            EventLogger.logButtonEvent(EditCollectionActivity.this, "app_market_click", "edit_delete");
        });

        selectAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only user-driven changes reach the presenter; a change caused by setSelectAllChecked
            // consumes and resets the flag.
            if (!suppressCheckEvent) {
                ((CollectionEditPresenter) getPresenter()).setAllCollection(isChecked);
            } else {
                suppressCheckEvent = false;
            }
        });
        // Tapping the row toggles the box, which fires the checked-change listener above with the
        // flag normally false, so the presenter is told.
        selectAllLayout.setOnClickListener(v -> {
            if (selectAllCheckBox.isChecked()) {
                selectAllCheckBox.setChecked(false);
            } else {
                selectAllCheckBox.setChecked(true);
            }
            EventLogger.logButtonEvent(EditCollectionActivity.this, "app_market_click", "edit_selectAll");
        });

    }

    protected CollectionEditPresenter newPresenter() {
        return new CollectionEditPresenter();
    }

    protected CollectionEditPresenter.CollectionEditView getViewCallback() {
        return this;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return editRecyclerView;
    }

    @Override
    public void setEditMode(boolean show) {
        if (show) {
            deleteTextView.setEnabled(true);
            deleteImageView.setEnabled(true);
            deleteLayout.setEnabled(true);
        } else {
            deleteTextView.setEnabled(false);
            deleteImageView.setEnabled(false);
            deleteLayout.setEnabled(false);
        }
    }

    @Override
    public void setSelectAllChecked(boolean checked) {
        // suppress the listener only when setChecked will actually fire it
        suppressCheckEvent = true;
        // Example: the box is already checked and checked is true, so setChecked fires no
        // callback; leaving the flag set would swallow the next real user toggle.
        if (checked == selectAllCheckBox.isChecked()) {
            suppressCheckEvent = false;
        }
        selectAllCheckBox.setChecked(checked);
    }

    /**
     * Two-button confirmation: one listener only dismisses the dialog, the other dismisses it and
     * then asks the presenter to delete the selected items.
     */
    public void showDeleteDialog() {
        DialogUtils.showNewTwoButtonDialog(EditCollectionActivity.this,
                null,
                getResources().getString(R.string.market_coll_edit_dialog_conent_text),
                getResources().getString(R.string.market_coll_edit_cancle_text),
                getResources().getString(R.string.market_coll_edit_ok_text),
                new CommonDialog.CommonDialogClickListener() {
                    @Override
                    public void onCommonDialogClick(Dialog dialog, int index) {
                        dialog.dismiss();
                    }
                },
                new CommonDialog.CommonDialogClickListener() {
                    @Override
                    public void onCommonDialogClick(Dialog dialog, int index) {
                        dialog.dismiss();
                        ((CollectionEditPresenter) getPresenter()).deleteSelected();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollectionChangedEvent event) {
        ((CollectionEditPresenter) getPresenter()).updateSelectAllState();
    }
}
