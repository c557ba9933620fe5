/*
 * Shows a task's order records as selectable rows, each with a check mark bound to the record's
 * isSelected flag. The selection lives on the record objects themselves, so a caller holding the
 * same records sees every tap directly and is also told through OnSelectListener. refresh redraws
 * the rows after the caller changes those flags itself.
 */
package com.priberix.bee.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.model.excep.AbnormalOrderRecord;
import com.priberix.bee.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Order records of a task, each with a check mark. Tapping a row flips its isSelected flag and
 * tells the listener.
 */
public class AbnormalOrderSelectAdapter extends RecyclerView.Adapter<AbnormalOrderSelectAdapter.RecordHolder> {

    List<AbnormalOrderRecord> records = new ArrayList<>();

    OnSelectListener listener;

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_excep_order_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecordHolder holder, int position) {
        // Final so the click listener, rebuilt on every bind, acts on the record this row
        // currently shows.
        final AbnormalOrderRecord record = records.get(position);
        holder.selectView.setSelected(record.isSelected);
        holder.orderIdView.setText(String.valueOf(record.orderId));
        holder.orderTimeView.setText(record.orderPayTimeText);
        holder.priceView.setText("￥" + StringUtils.formatAmount(record.abnormalPriceAmount));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and the check mark change in place without notifying the adapter, so
                // the row is not rebound; e.g. the first tap sends true and the second sends
                // false.
                record.isSelected = !record.isSelected;
                holder.selectView.setSelected(record.isSelected);
                // The listener is optional; taps still toggle the selection when none is set.
                if (listener != null) {
                    listener.onSelectChanged(record.isSelected, record);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setRecords(List<AbnormalOrderRecord> records) {
        // Copies the elements, but the records themselves are shared, so their isSelected flags
        // stay visible to the caller.
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelectChanged(boolean selected, AbnormalOrderRecord record);
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        ImageView selectView;
        TextView orderIdView, orderTimeView, priceView;

        RecordHolder(@NonNull View view) {
            super(view);
            selectView = (ImageView) view.findViewById(R.id.iv_select);
            orderIdView = (TextView) view.findViewById(R.id.tv_order_id);
            orderTimeView = (TextView) view.findViewById(R.id.tv_order_time);
            priceView = (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
