/*
 * Shows a paged, pull-to-refresh list of finished orders of the kind chosen by the intent's "type"
 * extra: 2 queries by store id for the current server day, 0 by user id plus store id. onRefresh
 * resets to page 1 and reloads, and scrolling to the last row loads the next page. Both go through
 * loadOrders, whose reply replaces or extends the adapter's list and advances the static pageNum.
 * The loading flag keeps the scroll listener from starting a second request while one runs, and
 * the query and clear buttons set or drop a phone-suffix filter before refreshing.
 */
package com.priberix.bee.lossprevention;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priberix.bee.AppState;
import com.priberix.bee.R;
import com.priberix.bee.activity.SelfBuyOrderDetailActitivity;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.KeyboardUtils;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.view.CommonTitleBar;
import com.priberix.bee.view.RefreshLayout;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FinishLPOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout backButton;
    private RefreshLayout refreshLayout;
    /**
     * Static, so it is shared by every instance of this activity and outlives one; it holds the
     * next page to ask for. Example: after pages 1 and 2 load it is 3, so the next scroll requests
     * page 3.
     */
    private static long pageNum = 1; // 当前页码
    private static int pageSize = 20; // 每页数量
    private RecyclerView orderListView;
    /**
     * Holds only the most recently received page; the full list lives in the adapter.
     */
    private List<wmsLossPrevention> lossPreventions;
    private LossPreventionAdapter orderAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set when a refresh or a scroll load starts and cleared when a request ends or cannot start.
     * The scroll listener does not load while it is true.
     */
    private boolean loading = false; // 是否正在加载中
    /**
     * Only 2 and 0 are handled; any other value builds no parameter object in loadOrders and opens
     * no screen on an item click.
     */
    private int type;

    //标题
    private CommonTitleBar titleBar;

    private EditText phoneEditText;
    /**
     * Null means no filter; it is taken from the edit text only when the query button is pressed.
     */
    private String phoneSuffix;

    /**
     * Sets loading before the network check so the scroll listener cannot start a parallel load;
     * without a network it clears the flag and the spinner itself, since no reply will arrive to
     * do so.
     */
    @Override
    public void onRefresh() {
        pageNum = 1;
        loading = true;
        if (NetworkUtils.isNetworkAvailable()) {
            loadOrders(
                    type == 2 ? UserSession.getStoreId() : Long.valueOf(UserSession.getUserId()), phoneSuffix, pageNum, pageSize);
        } else {
            loading = false;
            refreshLayout.setRefreshing(false);
            showToast(R.string.tv_local_no_net, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initTitleBar(0, R.id.rel_finish_loss_prevention);
        // Read before super.onCreate so type already holds its value for setup the base class does
        // there; if the intent has no extras, getExtras() returns null and this line throws.
        type = getIntent().getExtras().getInt("type");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.finish_loss_prevention;
    }

    @Override
    protected void initData() {
        // Builds the layout manager and adapter that initView attaches and that the scroll
        // listener reads, so this must run before initView.
        layoutManager = new LinearLayoutManager(context);
        orderAdapter = new LossPreventionAdapter(this);
    }

    @Override
    protected void initView() {
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar_view);
        backButton = (RelativeLayout) findViewById(R.id.left_title_back);
        refreshLayout = (RefreshLayout) findViewById(R.id.loss_pre_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.common_blue);
        orderListView = (RecyclerView) findViewById(R.id.loss_pre_finish_list);

        phoneEditText = (EditText) findViewById(R.id.et_phone);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only at exactly four characters: "123" and "12345" hide
                // it, "1234" shows it; INVISIBLE keeps its layout space.
                findViewById(R.id.tv_clear).setVisibility(editable.length() == 4 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        orderListView.setHasFixedSize(true);
        orderListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With an empty list the item count is 0, so the target is -1, which equals the
                // NO_POSITION (-1) the manager reports when nothing is shown, so an idle scroll
                // then also starts a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition()
                        == layoutManager.getItemCount() - 1 && !loading) {
                    loading = true;
                    // pageNum already points past the last loaded page, because each handled reply
                    // advances it.
                    loadOrders(type == 2 ? UserSession.getStoreId() : Long.valueOf(UserSession.getUserId()), phoneSuffix, pageNum, pageSize);
                }
            }
        });
        orderListView.setLayoutManager(layoutManager);
        orderListView.setItemAnimator(new DefaultItemAnimator());
        orderListView.setAdapter(orderAdapter);

        orderAdapter.setOnItemClickListener(new LossPreventionAdapter.OnLossPreventionClickListener() {
            @Override
            public void onItemClick(View view, wmsLossPrevention info) {
                Bundle bundle = new Bundle();
                // Both detail screens receive the clicked row under the key "info" as a
                // Serializable.
                bundle.putSerializable("info", info);
                if (type == 2) {
                    //自主购买
                    BaseActivity.openActivity(FinishLPOrderListActivity.this, SelfBuyOrderDetailActitivity.class, bundle);
                }
                if (type == 0) {//预占单
                    // The value 2 is sent to LPOrderDetailActivity as its own type extra, distinct
                    // from this screen's type 0.
                    bundle.putInt("type", 2);
                    BaseActivity.openActivity(FinishLPOrderListActivity.this, LPOrderDetailActivity.class, bundle);
                }
            }
        });

        orderAdapter.setMode(type);
        // Posted so it runs after the view is attached; the spinner is switched on directly and
        // onRefresh is called explicitly to start the first load.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
        titleBar.setLeftTitleName(getString(type == 2 ? R.string.self_buy_order : R.string.tv_loss_pre_finish_title));
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_query).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.tv_clear:
                // Emptying the text also hides the clear button through the watcher; the filter is
                // dropped and page 1 reloads unfiltered.
                phoneEditText.setText("");
                phoneSuffix = null;
                onRefresh();
                break;
            case R.id.tv_query:
                // Takes the text as typed with no length check, then hides the keyboard; onRefresh
                // resets pageNum to 1 as well.
                phoneSuffix = phoneEditText.getText().toString();
                pageNum = 1;
                KeyboardUtils.setSoftInputVisible(context, (EditText) findViewById(R.id.et_phone), false);
                onRefresh();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 根据页码读取订单列表
     */
    private void loadOrders(long storeOrUserId, String suffix, final long pageNum, int pageSize) {
        // Only the object matching type is built; the other stays null and the ternary in the
        // request picks the built one.
        GetFreeBuyFinishOrderListParams freeBuyFinishOrderListParams = null;
        GetFinishOrderListParams getFinishOrderListParams = null;
        if (type == 2) {
            // For type 2 the window spans the start to the end of the current server day, so only
            // that day's orders are listed, and type itself is sent as preventionOrderType.
            freeBuyFinishOrderListParams = new GetFreeBuyFinishOrderListParams(
                    storeOrUserId, //erpStoreId
                    suffix,
                    pageNum,//pageNum
                    pageSize,//pageSize
                    type,//preventionOrderType
                    (AppState.getServerTime().setStartOfDay()).getDateTimeString(),//startTime,
                    (AppState.getServerTime().setEndOfDay()).getDateTimeString(),//endTime,
                    "created");//orderBy
        }
        if (type == 0) {
            // For type 0 the constructor without order type or time window is used, passing the
            // session's store id alongside the user id.
            getFinishOrderListParams = new GetFinishOrderListParams(
                    storeOrUserId,//erpUserId
                    suffix,
                    pageNum,//pageNum
                    pageSize,//pageSize
                    "created",//orderBy
                    UserSession.getStoreId());

        }
        ApiRequester.requestProxyWithParamLifecycle(this,
                "priberix-lossprevention-api-PreventionGwAppClient-preventionList",
                type == 2 ? freeBuyFinishOrderListParams : getFinishOrderListParams,
                new ResultListener<wmsLossPreventionList>() {

                    @Override
                    public void onSuccess(wmsLossPreventionList retObj) {
                        // A reply to a page no longer awaited (a refresh restarted the counter
                        // meanwhile) is dropped; the refresh's own reply fills the list.
                        if (pageNum != FinishLPOrderListActivity.pageNum) return;
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        // A null reply or list leaves pageNum unchanged, so the next scroll asks
                        // for the same page again; spinner and flag are already cleared above.
                        if (retObj != null && retObj.getList() != null) {
                            lossPreventions = retObj.getList();
                            // Page 1 replaces the list, and later pages append to it.
                            if (FinishLPOrderListActivity.pageNum == 1) {
                                orderAdapter.clearOrders();
                            }
                            List<wmsLossPrevention> list = orderAdapter.getOrders();
                            list.addAll(lossPreventions);
                            // Appended rows are deduplicated by wmsLossPrevention's equals and
                            // hashCode, so a row returned on both page 1 and page 2 is listed
                            // once.
                            orderAdapter.setOrders(removeDuplicates(list));
                            // Advanced even when the page was empty: if page 3 returns no rows,
                            // the next scroll requests page 4.
                            FinishLPOrderListActivity.pageNum++;
                        }
                    }

                    @Override
                    public void onFailure(String retMsg, int retCode) {
                        // pageNum is left as is, so a later scroll retries the page that failed.
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        FinishLPOrderListActivity.this.showToast(retMsg, Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Rewrites the given list in place and returns that same list; LinkedHashSet keeps first
     * occurrences in order, e.g. [A, B, A, C] becomes [A, B, C].
     */
    public List<wmsLossPrevention> removeDuplicates(List<wmsLossPrevention> list) {
        Set<wmsLossPrevention> set = new LinkedHashSet<wmsLossPrevention>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }
}
