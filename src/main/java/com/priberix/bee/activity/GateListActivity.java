/*
 * Shows a scrolling list of gate video entries passed in through the "gateList" intent extra.
 * initData reads the GateDeviceData and creates the layout manager and adapter. initView wires
 * them to the RecyclerView and hands over deviceData, and the back bar finishes the activity.
 */
package com.priberix.bee.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.priberix.bee.R;
import com.priberix.bee.adapter.GateVideoListAdapter;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.GateDeviceData;
import com.priberix.bee.utils.UiUtils;

public class GateListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GateVideoListAdapter adapter;
    private RelativeLayout backLayout;
    private GateDeviceData gateData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gate_list;
    }

    @Override
    protected void initData() {
        // Expects a serializable GateDeviceData under "gateList". initView reads its deviceData,
        // so the caller must supply it.
        gateData = (GateDeviceData) getIntent().getSerializableExtra("gateList");
        layoutManager = new LinearLayoutManager(context);
        adapter = new GateVideoListAdapter(context);
    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(this);
    }

    /**
     * Reads layoutManager, adapter and gateData, so it depends on initData having run first.
     * initListener in turn needs backLayout from here.
     */
    @Override
    protected void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.left_title_back);
        recyclerView = (RecyclerView) findViewById(R.id.gate_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setBusinessUnits(gateData.deviceData);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_title_back) {
            finish();

        }
    }


    /**
     * Sets a non-light status bar and passes the title bar view to initTitleBar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setLightStatusBar(this, false);
        initTitleBar(0, R.id.rel_gate_control_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
