/*
 * Lets the user pick at most one ad device from a list and, on confirm, saves that choice in
 * StockConfig and returns it through the callback. newInstance puts the list into the fragment
 * arguments, and onCreateView reads it in loadData, binds the adapter, titles the dialog with the
 * session user's first store and sizes the list. The adapter keeps selectedDevice in step with
 * each device's isCheck flag, so confirm hands back whatever is selected at that moment. Without a
 * callback set, confirm does nothing.
 */
package com.priberix.bee.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.adapter.BaseViewHolder;
import com.priberix.bee.callback.ResultCallback;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.config.StockConfig;
import com.priberix.bee.model.AdDeviceInfo;
import com.priberix.bee.model.StoreInfo;
import com.priberix.bee.model.UserInfo;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.StringUtils;
import com.priberix.bee.utils.UiUtils;

import java.io.Serializable;
import java.util.List;

public class ChooseAdDeviceDialog extends DialogFragment {
    private static final String TAG = "ChooseAdDeviceDialog";

    private View rootView;
    private RelativeLayout confirmButton;
    private RelativeLayout backButton;
    private TextView titleText;
    private RecyclerView recyclerView;
    private List<AdDeviceInfo> devices;
    private DeviceAdapter adapter;
    private FragmentActivity activity;
    private StockConfig deviceHelper;
    private UserInfo userInfo;
    private StoreInfo storeInfo;
    private AdDeviceInfo selectedDevice;
    private ResultCallback<AdDeviceInfo> callback;
    private View itemView;
    /**
     * The list is cast to Serializable, so its runtime type must be serializable. Keeping it in
     * the arguments lets the list outlive recreation of the fragment, unlike the callback.
     */
    public static ChooseAdDeviceDialog newInstance(List<AdDeviceInfo> list) {
        ChooseAdDeviceDialog fragment = new ChooseAdDeviceDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATAS", (Serializable)list);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(ResultCallback<AdDeviceInfo> callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar. A tap outside the dialog does not close it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.choose_ad_device_dialog_layout, null);
        titleText = (TextView) UiUtils.findViewById(rootView, R.id.tv_title);
        confirmButton = (RelativeLayout) UiUtils.findViewById(rootView, R.id.relBottomSure);
        backButton = (RelativeLayout) UiUtils.findViewById(rootView, R.id.relBottomBack);
        recyclerView = (RecyclerView) UiUtils.findViewById(rootView, R.id.device_recycleview);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the click is ignored and the dialog stays open. selectedDevice
                // is null if no row was checked at bind time and none was clicked.
                if (callback != null) {
                    deviceHelper.setBindDeviceInfo(selectedDevice);
                    callback.onResult(selectedDevice);
                    dismiss();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must run after recyclerView is found, since it attaches the adapter, and before the
        // title, since it sets storeInfo.
        loadData();
        if (storeInfo != null) {
            titleText.setText(getString(R.string.lp_device_list_title, storeInfo.getErpStoreName()));
        }

        // Needs the device list loaded by loadData to compute the height.
        adjustListHeight();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so this context is ready for inflating items and
        // building the layout manager.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Measures one inflated row with no size limits, multiplies by the device count, and caps the
     * result at a third of the screen height. Example: 120px rows, 5 devices and a 1920px screen
     * give 600, and 600 + 100 > 640, so 640. With 4 devices, 480 + 100 ≤ 640 keeps 480.
     */
    private void adjustListHeight() {
        if (StringUtils.isNotEmpty(devices)) {
            itemView = View.inflate(activity, R.layout.choose_ad_device_device_item_layout, null);
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            LogUtils.debug(TAG, "itemView: " + itemView);
            if (itemView != null) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(lp);
                itemView.measure(w, h);
                int height = itemView.getMeasuredHeight() * devices.size();
                int maxHeight = UiUtils.getDisplayMetrics(activity).heightPixels /3;
                // This cast requires the RecyclerView's parent in the layout to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)recyclerView.getLayoutParams();
                if (height + 100 > maxHeight) {
                    params.height = maxHeight;
                } else {
                    params.height = height;
                }
                LogUtils.debug(TAG, "params.height: " + params.height + " params.width: " + params.weight);
                recyclerView.setLayoutParams(params);
            }
        }
    }

    private void loadData() {
        // If no store is found, storeInfo stays null and the title keeps its layout text. A null
        // or empty list leaves the list without an adapter.
        devices = (List<AdDeviceInfo>) getArguments().getSerializable("DATAS");
        deviceHelper = ConfigManager.getStockConfig();
        userInfo = UserSession.getUserInfo();
        if (userInfo != null && userInfo.stores != null && userInfo.stores.size() > 0) {
            storeInfo = userInfo.stores.get(0);
        }


        if (StringUtils.isNotEmpty(devices)) {
            adapter = new DeviceAdapter(devices, activity);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    public void show(FragmentActivity activity) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // The dialog is added under the activity's local class name as its fragment tag.
        fragmentTransaction.add(this, activity.getLocalClassName());
        fragmentTransaction.commit();
    }

    class DeviceAdapter extends RecyclerView.Adapter {
        protected LayoutInflater inflater;
        protected List<AdDeviceInfo> deviceList;
        public Context context;

        public DeviceAdapter(List<AdDeviceInfo> deviceList, Context context) {
            this.deviceList = deviceList;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(inflater.inflate(R.layout.choose_ad_device_device_item_layout, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final DeviceViewHolder vh = (DeviceViewHolder) holder;
            final AdDeviceInfo device = deviceList.get(position);
            // Binding a row that is already checked records it as the selection, so a preselected
            // device is returned on confirm even if nothing is clicked.
            if (device.isCheck()) {
                selectedDevice = device;
            }
            if (vh != null) {
                vh.nameView.setText(device.getExternalCode());
                if (device.isCheck()) {
                    vh.iconView.setVisibility(View.VISIBLE);
                    vh.iconView.setBackgroundResource(R.mipmap.check_box_checked);
                }else {
                    vh.iconView.setBackgroundResource(R.mipmap.check_box_normal);
                }

                vh.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single selection: the clicked row toggles and every other row is
                        // unchecked. The model flags drive what is drawn on the next bind.
                        // Unchecking selects no device: an empty AdDeviceInfo, as MainActivity
                        // stores for none.
                        for (int i = 0; i < deviceList.size(); i++) {
                            if (i == position) {
                                boolean wasChecked = deviceList.get(i).isCheck();
                                deviceList.get(i).setCheck(!wasChecked);
                                selectedDevice = wasChecked ? new AdDeviceInfo() : deviceList.get(i);
                            }else {
                                deviceList.get(i).setCheck(false);
                            }
                        }

                        // A full refresh rebinds every row, so each checkbox icon is redrawn from
                        // the updated flags.
                        adapter.notifyDataSetChanged();
                    }
                });


            }
        }

        @Override
        public int getItemCount() {
            return deviceList.size();
        }
    }

    class DeviceViewHolder extends BaseViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private RelativeLayout rootLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) findView(R.id.decice_choose_img);
            nameView = (TextView) findView(R.id.decvice_choose_name);
            rootLayout = (RelativeLayout) findView(R.id.root_layout);
        }
    }
}
