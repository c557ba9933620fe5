/*
 * Lists abnormal orders for recheck: cashier number, member id, split phone number, order id, pay
 * time and abnormal ware count. Tapping a row opens RecheckDetailsActivity with that item's id.
 * setItems replaces the adapter-owned list, appendItems extends it, and both rebind every row.
 */
package com.priberix.bee.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.activity.recheck.RecheckDetailsActivity;
import com.priberix.bee.model.recheck.AbnormalApproveListDetails;

import java.util.ArrayList;
import java.util.List;

public class RecheckListAdapter extends RecyclerView.Adapter {

    List<AbnormalApproveListDetails.AbnormalApproveListDetail> recheckItems = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecheckHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public RecheckHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecheckHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recheck, parent, false));
    }

    public void bindHolder(@NonNull RecheckHolder holder, int position) {
        final AbnormalApproveListDetails.AbnormalApproveListDetail detail = recheckItems.get(position);

        holder.numberView.setText(detail.cashierNo);
        holder.memberIdView.setText(String.valueOf(detail.orderUserId));
        // Only the first three and last four characters of the phone are shown, so "13812345678"
        // gives "138" and "5678". phone must be non-null and at least four characters long, or
        // substring throws.
        holder.phoneHeadView.setText(detail.phone.substring(0, 3));
        holder.phoneTailView.setText(detail.phone.substring(detail.phone.length() - 4, detail.phone.length()));
        holder.orderIdView.setText(String.valueOf(detail.orderId));
        holder.orderTimeView.setText(detail.orderPayTimeText);
        holder.pieceView.setText(String.valueOf(detail.abnormalWareCount));

        // The listener is replaced on every bind and reads the captured detail, so a recycled row
        // opens the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecheckDetailsActivity.start(view.getContext(), String.valueOf(detail.id));
            }
        });
    }

    @Override
    public int getItemCount() {
        return recheckItems.size();
    }

    /**
     * Clears before copying, so the list holds only the new items. A null list throws in addAll.
     */
    public void setItems(List<AbnormalApproveListDetails.AbnormalApproveListDetail> items) {
        recheckItems.clear();
        recheckItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Adds after the existing items without clearing. notifyDataSetChanged then rebinds all rows,
     * not only the added ones.
     */
    public void appendItems(List<AbnormalApproveListDetails.AbnormalApproveListDetail> items) {
        recheckItems.addAll(items);
        notifyDataSetChanged();
    }

    class RecheckHolder extends RecyclerView.ViewHolder {
        TextView numberView, memberIdView, phoneHeadView, phoneTailView, orderIdView, orderTimeView, pieceView;

        public RecheckHolder(@NonNull View view) {
            super(view);
            numberView = (TextView) view.findViewById(R.id.tv_number);
            memberIdView = (TextView) view.findViewById(R.id.tv_member_id);
            phoneHeadView = (TextView) view.findViewById(R.id.tv_phone_number_head);
            phoneTailView = (TextView) view.findViewById(R.id.tv_phone_number_tail);
            orderIdView = (TextView) view.findViewById(R.id.tv_order_id);
            orderTimeView = (TextView) view.findViewById(R.id.tv_order_time);
            pieceView = (TextView) view.findViewById(R.id.tv_piece);
        }
    }
}
