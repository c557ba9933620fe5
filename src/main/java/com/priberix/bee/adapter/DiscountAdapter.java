/*
 * Shows the discount lines of an order, each with its description and its amount as a negative
 * yuan figure.
 */
package com.priberix.bee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.lossprevention.AmountContent;
import com.priberix.bee.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Discount lines of a self-buy order: description and "-￥" amount.
 */
public class DiscountAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<AmountContent> discounts = new ArrayList<>();

    public DiscountAdapter(Context context) {
        this.context = context;
    }

    public void setDiscounts(List<AmountContent> discounts) {
        // The given list is kept, not copied, so it must not be null and later changes to it
        // appear on the next redraw.
        this.discounts = discounts;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given at construction rather than the parent's.
        return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_discount, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The amount is shown after a minus and yuan sign, so a discount is held as a positive
        // value.
        AmountContent discount = discounts.get(position);
        ((TextView) holder.findView(R.id.tv_discount_name)).setText(discount.content);
        ((TextView) holder.findView(R.id.tv_discount_value)).setText("-￥" + StringUtils.formatAmount(discount.amount));
    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }
}
