/*
 * Displays a member's abnormal order records, one read-only row each with order id, pay time,
 * abnormal amount, ware count and handling label. setRecords replaces the rows with a copy of the
 * given list and addRecords appends a further page. Both redraw the whole list.
 */
package com.priberix.bee.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.model.excep.AbnormalOrderRecord;
import com.priberix.bee.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only rows of a member's abnormal orders with how each was handled.
 */
public class AbnormalOrderAdapter extends RecyclerView.Adapter<AbnormalOrderAdapter.OrderHolder> {

    /**
     * Handling labels indexed by handleType; index 0 is the pending label, also shown for any
     * record not yet processed.
     */
    static final String[] HANDLE_TYPES = {"待处理", "报警", "教育", "其他"};

    List<AbnormalOrderRecord> records = new ArrayList<>();

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_excep_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
        AbnormalOrderRecord record = records.get(position);
        holder.orderIdView.setText(String.valueOf(record.orderId));
        holder.orderTimeView.setText(record.orderPayTimeText);
        holder.priceView.setText("￥" + StringUtils.formatAmount(record.abnormalPriceAmount));
        holder.wareCountView.setText(String.valueOf(record.abnormalWareCount));
        // Only a record with abnormalProcessStatus 2 uses its handleType as the index, so
        // handleType must stay within 0 to 3 there; e.g. status 2 with handleType 1 shows the
        // second label, while status 1 shows index 0 whatever its handleType.
        holder.handleTypeView.setText(HANDLE_TYPES[record.abnormalProcessStatus == 2 ? record.handleType : 0]);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setRecords(List<AbnormalOrderRecord> records) {
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // are not seen until the next call.
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    public void addRecords(List<AbnormalOrderRecord> records) {
        // Appends after the rows already shown, e.g. a second page of 20 after the first 20 gives
        // 40 rows.
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        TextView orderIdView, orderTimeView, priceView, wareCountView, handleTypeView;

        OrderHolder(@NonNull View view) {
            super(view);
            orderIdView = (TextView) view.findViewById(R.id.tv_order_id);
            orderTimeView = (TextView) view.findViewById(R.id.tv_order_time);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            wareCountView = (TextView) view.findViewById(R.id.tv_goods_count);
            handleTypeView = (TextView) view.findViewById(R.id.tv_handle_type);
        }
    }
}
