/*
 * Lists the abnormal tasks of the current store in pages of 20 under a pull-to-refresh layout. A
 * pull, the first load and a RESULT_OK return from a child screen all go through onRefresh.
 * onRefresh resets to page 1 and calls loadTasks when the network is up. Scrolling to the last row
 * while nothing is loading raises pageNo and fetches the next page, and both request callbacks
 * reset the loading flag and the refresh spinner.
 */
package com.priberix.bee.activity.excep;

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
import com.priberix.bee.adapter.AbnormalTaskAdapter;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.excep.AbnormalTaskPageWebRes;
import com.priberix.bee.network.params.excep.QueryAbnormalTaskPageListParam;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.view.RefreshLayout;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

import java.util.ArrayList;

public class ExcepTaskListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    RefreshLayout refreshLayout;

    RecyclerView recyclerView;

    AbnormalTaskAdapter adapter = new AbnormalTaskAdapter();

    /**
     * onRefresh sets this before its network check, and the request callbacks or a missing network
     * clear it. While it is true, the scroll listener starts no load.
     */
    boolean loading = false;

    /**
     * One-based page number; onRefresh resets it to 1, and loadTasks replaces the list on page 1
     * and appends on later pages.
     */
    int pageNo = 1;

    public void showLoading() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_excep_task_list;
    }

    @Override
    protected void parseIntent() {

    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        findViewById(R.id.left_title_back).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        refreshLayout.setColorSchemeResources(R.color.common_blue);
        // Pull gestures call onRefresh on this activity.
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
                    // On scroll idle, when the last visible item is the last item and nothing is
                    // loading, the next page is requested.
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1
                            && !loading) {
                        pageNo++;
                        loadTasks();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Set first so that a scroll-end during the refresh does not start a second request.
        loading = true;
        pageNo = 1;
        if (NetworkUtils.isNetworkAvailable()) {
            loadTasks();
        } else {
            // No network means no request. The spinner and the loading flag are reset here because
            // no callback will reset them.
            loading = false;
            refreshLayout.setRefreshing(false);
            showToast(R.string.tv_local_no_net, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // The spinner is shown here because onRefresh is called directly, not by a pull gesture.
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child returning RESULT_OK reloads from page 1;
        // ExcepTaskDetailsActivity returns it after a successful submit.
        if (resultCode == RESULT_OK) onLoadData();
    }

    private void loadTasks() {
        showLoading();
        // Requests one page of 20 tasks for the session's store id at the current pageNo.
        ApiRequester.requestProxyWithParamLifecycle(this, "priberix-lossprevention-api-PreventionGwAppClient-queryAbnormalTaskPageList", new QueryAbnormalTaskPageListParam(UserSession.getStoreId(), pageNo, 20), new ResultListener<AbnormalTaskPageWebRes>() {
            @Override
            public void onSuccess(AbnormalTaskPageWebRes res) {
                // Cleared on every successful response, before the empty check, so the spinner
                // stops even when nothing comes back.
                loading = false;
                refreshLayout.setRefreshing(false);
                // An empty first page clears the list and shows the no-tasks toast; an empty later
                // page ends paging without changing the list.
                if (res == null || res.abnormalTaskRecords.isEmpty()) {
                    if (pageNo == 1) {
                        LogUtils.debugWithDefaultTag("未请求到数据");
                        adapter.setTasks(new ArrayList());
                        showToast("目前没有任务", Toast.LENGTH_LONG);
                    }
                    return;
                }
                if (pageNo == 1) {
                    adapter.setTasks(res.abnormalTaskRecords);
                } else {
                    adapter.addTasks(res.abnormalTaskRecords);
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                // A failure resets the flag and the spinner the same way and leaves the list as it
                // was.
                loading = false;
                refreshLayout.setRefreshing(false);
                showToast(errorMessage, Toast.LENGTH_LONG);
            }
        });
    }
}
