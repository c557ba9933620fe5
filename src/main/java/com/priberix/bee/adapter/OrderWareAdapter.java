/*
 * Lists an order's wares, one row each with the name, count and amount. setOrderWares copies the
 * given wares into the adapter's own list and rebinds every row, and bindHolder reads that list by
 * position.
 */
package com.priberix.bee.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.model.recheck.AbnormalApproveDetailOrderWare;

import java.util.ArrayList;
import java.util.List;

public class OrderWareAdapter extends RecyclerView.Adapter {

    List<AbnormalApproveDetailOrderWare> orderWares = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((OrderWareHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public OrderWareHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderWareHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_info, parent, false));
    }

    public void bindHolder(@NonNull OrderWareHolder holder, int position) {
        final AbnormalApproveDetailOrderWare ware = orderWares.get(position);
        holder.nameView.setText(ware.wareName);
        holder.countView.setText(String.valueOf(ware.wareCount));
        // The amount field holds hundredths and is shown with two decimals after "￥", so 1299
        // shows as "￥12.99". String.format uses the device's default locale, so the decimal
        // separator follows the device.
        holder.valueView.setText("￥" + String.format("%.2f", ware.wareAmtDeductVenderPromotion / 100f));
    }

    /**
     * Clears and copies, so later changes to the caller's list do not reach the rows until this is
     * called again. A null list throws in addAll.
     */
    public void setOrderWares(List<AbnormalApproveDetailOrderWare> orderWares) {
        this.orderWares.clear();
        this.orderWares.addAll(orderWares);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orderWares.size();
    }

    class OrderWareHolder extends RecyclerView.ViewHolder {
        TextView nameView, countView, valueView;

        public OrderWareHolder(@NonNull View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            countView = (TextView) view.findViewById(R.id.tv_count);
            valueView = (TextView) view.findViewById(R.id.tv_value);
        }
    }
}
