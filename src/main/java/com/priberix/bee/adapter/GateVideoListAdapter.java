/*
 * Shows one row per business unit, each with a camera player, a full-screen button and six gate
 * buttons. bindHolder scans the unit's device list into a new LandVideoData, plays the camera it
 * finds and stores the data in dataMap under the unit's businessUnitCode. The row's click
 * listeners read that entry back when tapped. The full-screen button hands the entry to
 * GateVideoLandActivity, and each gate button sends an entry or exit command through GateCommander
 * using the controller id and tcenter address found in the entry. setBusinessUnits swaps the list
 * and rebinds every row.
 */
package com.priberix.bee.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.priberix.bee.R;
import com.priberix.bee.activity.GateVideoLandActivity;
import com.priberix.bee.model.BusinessUnit;
import com.priberix.bee.model.BusinessUnitDevice;
import com.priberix.bee.model.CameraField;
import com.priberix.bee.model.GateField;
import com.priberix.bee.model.LandVideoData;
import com.priberix.bee.model.TcenterField;
import com.priberix.bee.session.GateCommander;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.StringUtils;
import com.priberix.bee.utils.ViewUtils;
import com.priberix.gate.view.TVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GateVideoListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Last LandVideoData built for each businessUnitCode, written by bindHolder and read by the
     * click listeners. Binding a unit again replaces its entry, and two units with the same code
     * share one entry, with the later bind winning.
     */
    private HashMap<String, LandVideoData> dataMap = new HashMap<>();
    private Context context;
    /**
     * Starts as an empty list from the constructor. setBusinessUnits stores the caller's list
     * itself rather than a copy, and it may store null, which getItemCount tolerates.
     */
    private List<BusinessUnit> businessUnits;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GateVideoListAdapter(Context context) {
        this.context = context;
        this.businessUnits = new ArrayList<>();
    }

    /**
     * notifyDataSetChanged rebinds every visible row from the new list, so each unit's dataMap
     * entry is rebuilt on its next bind.
     */
    public void setBusinessUnits(List<BusinessUnit> businessUnits) {
        this.businessUnits = businessUnits;
        notifyDataSetChanged();
    }

    public VideoHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gete_video_list, parent, false);
        return new VideoHolder(view);
    }

    /**
     * Builds a fresh LandVideoData on every bind, so nothing carries over from the unit this
     * recycled row showed before. Device type 10 fills the id and tcenter address, type 9 the
     * camera url and number, and type 8 the entry or exit gate.
     */
    public void bindHolder(VideoHolder holder, int position) {
        final LandVideoData landData = new LandVideoData();
        final BusinessUnit businessUnit = businessUnits.get(position);
        holder.itemView.setTag(businessUnit);
        holder.nameView.setText(context.getResources().getString(R.string.gate_control_counter_num, businessUnit.businessUnitCode));
        List<BusinessUnitDevice> deviceList = businessUnit.deviceList;
        CameraField cameraField = null;
        // A recycled row may still play the unit it showed before; it plays again below only
        // when this unit has a camera.
        holder.player.stop();

        if (StringUtils.isNotEmpty(deviceList)) {
            // device type 10 carries the controller id and tcenter address, 9 a camera, 8 a gate
            for (int i = 0; i < deviceList.size(); i++) {
                BusinessUnitDevice device = deviceList.get(i);
                int type = device.type;
                String extField = device.extField;
                // Type 10 is read twice, here for the id and again further down for the tcenter ip
                // and port from the same device's extField.
                if (type == 10) {
                    landData.id = String.valueOf(device.id);
                }
                if (type == 9) {
                    // Cleared first, so a failed parse does not reuse an earlier camera's field.
                    cameraField = null;
                    try {
                        cameraField = JSON.parseObject(extField, CameraField.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A camera counts only if its extField parses and its externalCode is not
                    // empty. With several valid cameras, each one overwrites landData and calls
                    // play again, so the last one in the list is what the row and the full-screen
                    // view use.
                    if (cameraField != null && !StringUtils.isEmpty(device.externalCode)) {
                        landData.url = device.externalCode;
                        landData.no = cameraField.no;
                        landData.businessUnitCode = businessUnit.businessUnitCode;
                        holder.player.play(device.externalCode, cameraField.no);
                    }
                }
                if (type == 8) {
                    GateField gateField = null;
                    try {
                        gateField = JSON.parseObject(extField, GateField.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (gateField != null) {
                        // The flag picks the slot. A gate with any other flag is parsed but kept
                        // nowhere, and a second entry or exit gate replaces the first.
                        if ("entry".equals(gateField.flag)) {
                            landData.entryGateField = gateField;
                        }
                        if ("exit".equals(gateField.flag)) {
                            landData.exitGateField = gateField;
                        }
                    }
                }

                if (type == 10) {
                    TcenterField tcenterField = null;
                    try {
                        tcenterField = JSON.parseObject(extField, TcenterField.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tcenterField != null) {
                        landData.tcenterIp = tcenterField.ip;
                        landData.centerPort = tcenterField.port;
                    }
                }
            }
        }
        // Stored even when no device matched, so the listeners below find an entry whose unset
        // fields are passed on as they are.
        dataMap.put(businessUnit.businessUnitCode, landData);
        // The listeners look the data up by code when clicked rather than holding this bind's
        // landData, so they see whatever the latest bind for that code stored.
        holder.fullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LandVideoData landData = dataMap.get(businessUnit.businessUnitCode);
                if (landData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", landData);
                    launchActivity(context, GateVideoLandActivity.class, bundle);
                }
            }
        });
        // Read once per bind, so the six gate listeners send the store id that was current when
        // the row was bound.
        final Long storeId = UserSession.getStoreId();
        holder.openEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The six gate listeners differ only in the side argument ("entry" or "exit") and
                // the action ("open", "close" or "openAlways"). Each calls
                // ViewUtils.disableForSeconds(view, 2) on the tapped view before sending.
                ViewUtils.disableForSeconds(view, 2);
                LandVideoData landData = dataMap.get(businessUnit.businessUnitCode);
                GateCommander.sendGateCommand(context, storeId, landData.id, landData.tcenterIp, landData.centerPort,
                        String.valueOf(businessUnit.businessUnitCode), "entry", "open");
            }
        });
        holder.closeEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.disableForSeconds(view, 2);
                LandVideoData landData = dataMap.get(businessUnit.businessUnitCode);
                GateCommander.sendGateCommand(context, storeId, landData.id, landData.tcenterIp, landData.centerPort,
                        String.valueOf(businessUnit.businessUnitCode), "entry", "close");
            }
        });
        holder.openAlwaysEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.disableForSeconds(view, 2);
                LandVideoData landData = dataMap.get(businessUnit.businessUnitCode);
                GateCommander.sendGateCommand(context, storeId, landData.id, landData.tcenterIp, landData.centerPort,
                        String.valueOf(businessUnit.businessUnitCode), "entry", "openAlways");
            }
        });

        holder.openExitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.disableForSeconds(view, 2);
                LandVideoData landData = dataMap.get(businessUnit.businessUnitCode);
                GateCommander.sendGateCommand(context, storeId, landData.id, landData.tcenterIp, landData.centerPort,
                        String.valueOf(businessUnit.businessUnitCode), "exit", "open");
            }
        });
        holder.closeExitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.disableForSeconds(view, 2);
                LandVideoData landData = dataMap.get(businessUnit.businessUnitCode);
                GateCommander.sendGateCommand(context, storeId, landData.id, landData.tcenterIp, landData.centerPort,
                        String.valueOf(businessUnit.businessUnitCode), "exit", "close");
            }
        });
        holder.openAlwaysExitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.disableForSeconds(view, 2);
                LandVideoData landData = dataMap.get(businessUnit.businessUnitCode);
                GateCommander.sendGateCommand(context, storeId, landData.id, landData.tcenterIp, landData.centerPort,
                        String.valueOf(businessUnit.businessUnitCode), "exit", "openAlways");
            }
        });
    }


    /**
     * Starts the activity from the given context with an explicit Intent whose extras are the
     * bundle. It is static, so it uses no adapter state.
     */
    public static void launchActivity(Context context, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when setBusinessUnits stored null, as well as when the list is empty.
        if (businessUnits != null && businessUnits.size() > 0) {
            return businessUnits.size();
        }
        return 0;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Looks up the row's views once when the item_gete_video_list layout is inflated, so each bind
     * only updates them.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        private TextView nameView, openEntryView, closeEntryView, openAlwaysEntryView;
        private TextView openExitView, closeExitView, openAlwaysExitView;
        private ImageView fullScreenView;
        private TVideoPlayer player;

        public VideoHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvName);
            openEntryView = (TextView) view.findViewById(R.id.entr_open);
            closeEntryView = (TextView) view.findViewById(R.id.entr_close);
            openAlwaysEntryView = (TextView) view.findViewById(R.id.entr_open_long);
            openExitView = (TextView) view.findViewById(R.id.exit_open);
            closeExitView = (TextView) view.findViewById(R.id.exit_close);
            openAlwaysExitView = (TextView) view.findViewById(R.id.exit_close_long);
            fullScreenView = (ImageView) view.findViewById(R.id.imgFullScreen);
            player = (TVideoPlayer) view.findViewById(R.id.cPlayer);
        }
    }
}
