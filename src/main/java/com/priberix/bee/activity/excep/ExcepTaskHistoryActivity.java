/*
 * Lists the abnormal-order history of one member, whose id comes from the "user_id" extra set by
 * start. loadOrders requests 20 records per page for that member and the first store's vender id.
 * Page 1 replaces the adapter's records and later pages are appended. onLoadData fetches page 1,
 * and whenever scrolling stops with the last row visible, pageNo is raised and the next page is
 * fetched.
 */
package com.priberix.bee.activity.excep;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.priberix.bee.R;
import com.priberix.bee.adapter.AbnormalOrderAdapter;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.excep.AbnormalOrderPageWebRes;
import com.priberix.bee.network.params.excep.QueryAbnormalOrderPageListParam;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.LogUtils;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

public class ExcepTaskHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;

    /**
     * Must hold a decimal long, since loadOrders parses it with Long.valueOf.
     */
    String userId;

    AbnormalOrderAdapter adapter = new AbnormalOrderAdapter();

    boolean loading = false;

    /**
     * One-based page number sent with each request; the scroll listener raises it before each
     * next-page load.
     */
    int pageNo = 1;

    public void showLoading() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_excep_task_history;
    }

    @Override
    protected void parseIntent() {
        userId = getIntent().getStringExtra("user_id");
    }

    @Override
    protected void initView() {
        findViewById(R.id.left_title_back).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On scroll idle, when the last visible item is the last item and nothing is
                // loading, the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Example: with 20 rows loaded, stopping with row 19 visible matches 20 - 1
                    // and requests page 2.
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1
                            && !loading) {
                        pageNo++;
                        loadOrders();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadOrders();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.left_title_back).setOnClickListener(this);
    }

    /**
     * Started with plain startActivity, so no result returns to the caller.
     */
    public static void start(Context context, String memberId) {
        Intent intent = new Intent(context, ExcepTaskHistoryActivity.class);
        intent.putExtra("user_id", memberId);
        context.startActivity(intent);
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

    private void loadOrders() {
        showLoading();
        // The vender id comes from the first store of the logged-in user, so that store list must
        // not be empty.
        QueryAbnormalOrderPageListParam param = new QueryAbnormalOrderPageListParam(Long.valueOf(userId), UserSession.getUserInfo().stores.get(0).venderId, pageNo, 20);
        ApiRequester.requestProxyWithParamLifecycle(this, "priberix-lossprevention-api-PreventionGwAppClient-queryAbnormalOrderPageList", param, new ResultListener<AbnormalOrderPageWebRes>() {
            @Override
            public void onSuccess(AbnormalOrderPageWebRes webRes) {
                // An empty later page only reports that there is no more history, and an empty
                // first page reports that there are no tasks; either way the shown list is left as
                // it was.
                if (webRes == null || webRes.abnormalOrderRecords.isEmpty()) {
                    if (pageNo > 1) {
                        showToast("没有更多历史订单", Toast.LENGTH_LONG);
                    } else if (pageNo == 1) {
                        LogUtils.debugWithDefaultTag("未请求到数据");
                        showToast("目前没有任务", Toast.LENGTH_LONG);
                    }
                    return;
                }
                // Page 1 replaces the list so a first load never appends to older rows; any other
                // page is added after the rows already shown.
                if (pageNo == 1) {
                    adapter.setRecords(webRes.abnormalOrderRecords);
                } else {
                    adapter.addRecords(webRes.abnormalOrderRecords);
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                showToast(errorMessage, Toast.LENGTH_LONG);
            }
        });
    }
}
