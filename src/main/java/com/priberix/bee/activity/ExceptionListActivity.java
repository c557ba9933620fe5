/*
 * Shows the user's exception messages in a paged list, with pull-to-refresh and load-more on
 * scroll. onRefresh clears the cursor minMessageId and then calls loadMessages. Scrolling to the
 * last row calls loadMessages again with the cursor kept. Each successful response moves the
 * cursor to the page's minMessageId, appends the page to the adapter's list and removes
 * duplicates. The loading flag blocks a scroll load while a refresh is running, and it decides
 * whether the unread-count toast is shown. Tapping some message types opens
 * ExceptionMsgDetailActivity with the message passed as a Serializable extra.
 */
package com.priberix.bee.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priberix.bee.R;
import com.priberix.bee.adapter.ExceptionMsgAdapter;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.ExceptionMsgInfo;
import com.priberix.bee.model.ExceptionMsgResult;
import com.priberix.bee.network.params.QueryExceptionMsgListParams;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.utils.StringUtils;
import com.priberix.bee.view.RefreshLayout;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ExceptionListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @Override
    public void onRefresh() {
        // A null cursor makes onSuccess clear the adapter before it adds the first page, so a
        // refresh replaces the list instead of adding to it.
        minMessageId = null;//重置
        loading = true;
        // With no network, the spinner and the flag must be reset here, because no callback will
        // arrive to do it.
        if(NetworkUtils.isNetworkAvailable()){
            // The request is sent only when there is a non-empty user id, because the id is parsed
            // to a Long.
            if(!StringUtils.isEmpty(UserSession.getUserId()))
                loadMessages(Long.valueOf(UserSession.getUserId()),null);
        }else{
            loading = false;
            refreshLayout.setRefreshing(false);
            showToast(R.string.tv_local_no_net, Toast.LENGTH_LONG);
        }

    }

    private ArrayList<ExceptionMsgInfo> messages;
    private static int pageSize = 20;
    /**
     * Paging cursor sent with each request. It is null before the first page and after a refresh,
     * and onSuccess sets it to the response's minMessageId.
     */
    private static Long minMessageId = null;
    private RefreshLayout refreshLayout;
    private RelativeLayout backLayout;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ExceptionMsgAdapter adapter;
    /**
     * Only onRefresh sets this to true, so it is true only during a refresh load. It stops scroll
     * loads from overlapping a refresh, and it makes onSuccess show the unread toast.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(0,R.id.rel_finish_loss_prevention);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.exception_msg;
    }

    @Override
    protected void initData() {
        layoutManager = new LinearLayoutManager(context);
        adapter = new ExceptionMsgAdapter(this);
    }

    @Override
    protected void initView() {
        backLayout = (RelativeLayout)findViewById(R.id.left_title_back);
        refreshLayout = (RefreshLayout)findViewById(R.id.loss_pre_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.common_blue);
        recyclerView = (RecyclerView)findViewById(R.id.loss_pre_finish_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads the next page only when scrolling has stopped on the last adapter row. For
                // example, with 20 rows, the last visible position must be 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() ==
                        layoutManager.getItemCount() - 1 && !loading) {
                    loadMessages(Long.valueOf(UserSession.getUserId()),null);
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ExceptionMsgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ExceptionMsgInfo data) {
                // Only message types 15, 8 and 10 open the detail screen. Taps on any other type
                // do nothing.
                if(data.type==15||data.type==8||data.type==10){
                    Bundle extras = new Bundle();
                    // The key "info" must match the key that ExceptionMsgDetailActivity.initData
                    // reads.
                    extras.putSerializable("info",data);
                    BaseActivity.openActivity(ExceptionListActivity.this, ExceptionMsgDetailActivity.class, extras);
                }

            }
        });

        //下拉更新需要先设置为正在更新状态
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 未读消息总数
     */
    private int countUnreadMessages(ExceptionMsgResult msgRes){
        // Null-safe count of entries whose state is 0. For example, states [0, 1, 0] give 2, and a
        // null result or null list gives 0.
        int num = 0;
        if(msgRes!=null&&msgRes.messageInfos!=null&&msgRes.messageInfos.size()>0){
            for(int i=0;i<msgRes.messageInfos.size();i++){
                ExceptionMsgInfo messageInfo = msgRes.messageInfos.get(i);
                if(messageInfo!=null&&messageInfo.state == 0){
                    num ++;
                }
            }
        }
        return num;
    }

    private void loadMessages(Long userId,Integer platform) {
        // Sends the current cursor and pageSize (20) to the "getMessages" request. Both callers
        // pass null for the platform.
        ApiRequester.requestProxyWithParamLifecycle(this, "getMessages",
                new QueryExceptionMsgListParams(1,null,userId,minMessageId,platform,0,0,
                        pageSize,true),
                new ResultListener<ExceptionMsgResult>() {

            @Override
            public void onSuccess(ExceptionMsgResult result) {
                // The spinner is stopped on every success, even when the page turns out to be
                // empty.
                refreshLayout.setRefreshing(false);

                if(result != null && result.messageInfos != null){
                    List<ExceptionMsgInfo> messageInfos = result.messageInfos;
                    //更新未读消息提示

                    int num = countUnreadMessages(result);
                    // An empty page leaves the list and the cursor unchanged. Only the loading
                    // flag is reset.
                    if(messageInfos.size() > 0){
                        // The toast is shown only for refresh loads, because scroll loads run with
                        // loading false.
                        if(loading){
                            if(num >0){
                                showToast(getString(R.string.new_msg_count, ""+countUnreadMessages(result)), Toast.LENGTH_LONG);

                            }else{
                                showToast(R.string.no_new_msg, Toast.LENGTH_LONG);
                            }
                        }
                        messages = result.messageInfos;
                        if(minMessageId == null){
                            adapter.clearMessages();
                        }
                        // The cursor is updated only after the clear check, so a non-null value
                        // here means later pages are appended.
                        minMessageId = result.minMessageId;

                        List<ExceptionMsgInfo> lastMsgList = adapter.getMessages();

                        lastMsgList.addAll(messages);

                        // Removes duplicates that occur when pages overlap.
                        adapter.setMessages(removeDuplicates(lastMsgList));

                    }


                }

                // Cleared last, so a scroll load cannot start while this response is being
                // applied.
                loading = false;
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                //下拉更新需要setRefreshing(false);
                refreshLayout.setRefreshing(false);
                loading = false;
                showToast(errorMsg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * List去除重复对象
     */
    public List<ExceptionMsgInfo> removeDuplicates(List<ExceptionMsgInfo> list){

        // LinkedHashSet keeps the first copy of each equal element and keeps list order. It uses
        // ExceptionMsgInfo's equals and hashCode.
        Set<ExceptionMsgInfo> set = new LinkedHashSet<>();

        set.addAll(list);

        // The list passed in is changed in place and returned.
        list.clear();

        list.addAll(set);

        return list;
    }
}
