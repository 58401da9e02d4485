/*
 * Two-tab list of the user's invitees and of the rebates they brought, both feeding one
 * RecyclerView. Each tab's repository request is mapped to an ArrayList of ViewHandlerNamed, so
 * both go through show, which drops the running request, subscribes the new one and swaps the rows
 * on success. The invitee tab loads first from onCreate, and onDestroy cancels the last request.
 */
package com.renbetec.invite.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.invite.data.InviteReturnRepository;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;

/**
 * The user's invitees and the rebates they brought, one tab each (first 50 of each).
 */
public class InviteRecordActivity extends BaseCoreActivity {

    /**
     * Page size for both requests: the invitee call gets it as its third argument, the rebate call
     * as the "size" parameter.
     */
    private static final int PAGE = 50;

    private final List<ViewHandlerNamed> rows = new ArrayList<>();
    private EasyAdapter<ViewHandlerNamed> adapter;
    /**
     * Only the latest request is kept; show and onDestroy unsubscribe it.
     */
    private Subscription subscription;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, InviteRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_invite_record);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.invite_record_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EasyAdapter<>(rows);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.invite_record_tab_invitee).setOnClickListener(v -> showInvitees());
        findViewById(R.id.invite_record_tab_rebate).setOnClickListener(v -> showRebates());
        // The invitee tab is the one shown when the screen opens.
        showInvitees();
    }

    private void showInvitees() {
        // The copy into a new ArrayList widens the element type to ViewHandlerNamed, so both tabs
        // can share the adapter's row list.
        show(InviteReturnRepository.getInviteRecordList(0, 0, PAGE).<ArrayList<ViewHandlerNamed>>map(list -> new ArrayList<ViewHandlerNamed>(list)));
    }

    private void showRebates() {
        Map<String, Object> params = new HashMap<>();
        params.put("size", PAGE);
        show(InviteReturnRepository.getReturnRecordList(params).<ArrayList<ViewHandlerNamed>>map(list -> new ArrayList<ViewHandlerNamed>(list)));
    }

    private void show(Observable<ArrayList<ViewHandlerNamed>> request) {
        // Cancelling the earlier request first means a slow reply for the tab the user has left
        // cannot overwrite the rows of the tab now chosen.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = request.compose(RxTransformers.<ArrayList<ViewHandlerNamed>>applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(list -> {
                    // Rows are replaced, not appended, because each tab shows only its own first
                    // page.
                    rows.clear();
                    rows.addAll(list);
                    adapter.notifyDataSetChanged();
                }));
    }

    @Override
    protected void onDestroy() {
        // Stops a reply that arrives after the screen is gone from touching rows and the adapter.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
