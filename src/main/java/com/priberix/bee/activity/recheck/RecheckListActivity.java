/*
 * Fetches the signed-in user's abnormal-approve list from the server and shows it in a
 * RecyclerView under a pull-to-refresh layout. onLoadData shows the spinner and calls onRefresh,
 * which resets pageIndex to 1 before posting. The scroll listener raises pageIndex before it
 * posts. The reply callback reads pageIndex to decide whether the results replace the adapter's
 * items or are added to them, so pageIndex and the loading flag are the state shared between the
 * listener, onRefresh and the callbacks.
 */
package com.priberix.bee.activity.recheck;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.priberix.bee.R;
import com.priberix.bee.adapter.RecheckListAdapter;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.recheck.AbnormalApproveListDetails;
import com.priberix.bee.network.params.recheck.AbnormalApproveListParam;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.view.RefreshLayout;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;
import com.priberix.bee.session.UserSession;

import java.util.ArrayList;

/**
 * Shows the pending items in pages of 20. A pull and a child screen that returns RESULT_OK reload
 * page 1; the scroll listener loads the next page. All go through loadAbnormalApproveList.
 */
public class RecheckListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    RefreshLayout refreshLayout;
    RecyclerView recyclerView;

    /**
     * Created with the field so it already exists when initView attaches it to the RecyclerView.
     */
    RecheckListAdapter adapter = new RecheckListAdapter();

    /**
     * Set when a pull starts and cleared by either callback, or at once without a network. The
     * scroll listener only loads while it is false.
     */
    boolean loading = false;

    /**
     * One-based page number sent with each request; onRefresh resets it and the scroll listener
     * raises it before loading.
     */
    int pageIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recheck_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);

        findViewById(R.id.left_title_back).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.list);

        refreshLayout.setColorSchemeResources(R.color.common_blue);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // load the next page once the last item is shown and no refresh is running
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && !loading) {
                        // For example, with 20 items shown, stopping on position 19 moves
                        // pageIndex from 1 to 2, and the reply is then added after the existing
                        // items.
                        pageIndex++;
                        loadAbnormalApproveList();
                    }
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        loading = true;
        pageIndex = 1;
        if (NetworkUtils.isNetworkAvailable()) {
            loadAbnormalApproveList();
        } else {
            // Offline, no callback will stop the spinner or clear the flag, so both are done here.
            loading = false;
            refreshLayout.setRefreshing(false);
            showToast(R.string.tv_local_no_net, Toast.LENGTH_LONG);
        }
    }

    /**
     * The spinner is turned on here because calling onRefresh directly does not show it the way a
     * pull gesture does.
     */
    @Override
    protected void onLoadData() {
        super.onLoadData();
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_title_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.left_title_back).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so a RESULT_OK from any screen started for result
        // reloads page 1.
        if (resultCode == Activity.RESULT_OK) {
            onLoadData();
        }
    }

    /**
     * Posts the user id, the current pageIndex and a page size of 20; both callbacks clear loading
     * and stop the spinner.
     */
    private void loadAbnormalApproveList() {
        showLoading();
        String dtoName = "priberix-lossprevention-api-PreventionGwAppClient-abnormalApproveList";
        ApiRequester.post(this, dtoName, new AbnormalApproveListParam(UserSession.getUserId(), pageIndex, 20), new ResultListener<AbnormalApproveListDetails>() {
            @Override
            public void onSuccess(AbnormalApproveListDetails result) {
                loading = false;
                refreshLayout.setRefreshing(false);
                // An empty reply changes the screen only on page 1, where the list is cleared and
                // a toast is shown; an empty later page leaves the shown items as they are.
                if (result == null || result.list.isEmpty()) {
                    if (pageIndex == 1) {
                        LogUtils.debugWithDefaultTag("未请求到数据");
                        adapter.setItems(new ArrayList());
                        showToast("目前没有任务", Toast.LENGTH_LONG);
                    }
                } else {
                    // Page 1 replaces the adapter's items, and any later page is added after them.
                    if (pageIndex == 1) {
                        adapter.setItems(result.list);
                    } else {
                        adapter.appendItems(result.list);
                    }
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                loading = false;
                refreshLayout.setRefreshing(false);
                // On failure the list keeps its current items and only the server's message is
                // shown.
                showToast(msg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * No-op in this class; each request calls it before posting.
     */
    public void showLoading(){}
}
