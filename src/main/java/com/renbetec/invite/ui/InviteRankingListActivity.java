/*
 * Ranking screen in the MVP setup of BaseActivity: createPresenter supplies an
 * InviteRankPresenter, createView returns the activity itself as its RankView, and initViews
 * builds the head view and the list. The presenter reads the clock through getCurrentTime and
 * hands the finished ranking to showRanking, already split into a top list for the head view and
 * row items for the RecyclerView. The rows list is shared with the adapter, so the screen only
 * ever refills it in place.
 */
package com.renbetec.invite.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.invite.bean.InviteReturnDetail;
import com.renbetec.invite.presenter.InviteRankPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rebate ranking up to today: the top three above, the rest as rows.
 */
public class InviteRankingListActivity extends BaseActivity implements InviteRankPresenter.RankView {

    /**
     * Owned by the adapter from initViews on. It is cleared and refilled rather than replaced,
     * because the adapter keeps this instance.
     */
    private final List<ViewHandlerNamed> rows = new ArrayList<>();
    private EasyAdapter<ViewHandlerNamed> adapter;
    private InviteReturnRankHeadView headView;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, InviteRankingListActivity.class));
    }

    @Override
    protected ActivityPresenter createPresenter() {
        return new InviteRankPresenter();
    }

    @Override
    protected MvpView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_invite_ranking;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        headView = (InviteReturnRankHeadView) findViewById(R.id.invite_ranking_head);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.invite_ranking_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EasyAdapter<>(rows);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The clock the presenter asks for when it builds the ranking up to the current moment.
     */
    @Override
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    @Override
    public void showRanking(List<InviteReturnDetail> topDetails, List<ViewHandlerNamed> bottomDetails) {
        // Every call replaces all earlier content: the head view removes its lines, and rows is
        // emptied before the new items go in.
        headView.setRankList(topDetails);
        rows.clear();
        rows.addAll(bottomDetails);
        // A full refresh, because the number and order of rows can change completely between two
        // rankings.
        adapter.notifyDataSetChanged();
    }
}
