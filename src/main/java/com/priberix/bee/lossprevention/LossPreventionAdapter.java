/*
 * Binds loss-prevention records to list rows showing the store name, an optional platform and cart
 * line, the order id and buyer phone with their last four characters in red, the summed item
 * count, an amount and the pay time. State is the record list plus a mode. setOrders replaces the
 * list and redraws, but setMode and clearOrders change state without notifying, so rows only
 * update after a later notify or setOrders. Each row view is tagged with its record, and the
 * shared onClick passes that record to the listener.
 */
package com.priberix.bee.lossprevention;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LossPreventionAdapter extends RecyclerView.Adapter<LossPreventionAdapter.LossPreventionViewHolder> implements View.OnClickListener {

    private Context context;
    private List<wmsLossPrevention> orders;
    private OnLossPreventionClickListener listener;
    /**
     * onBindViewHolder tests only for the value 2, which allows the platform and cart line.
     */
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public LossPreventionAdapter(Context context) {
        this.context = context;
        // Starting with an empty list lets clearOrders and getOrders work before setOrders is
        // called.
        orders = new ArrayList<>();
    }

    public void setOrders(List<wmsLossPrevention> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    public List<wmsLossPrevention> getOrders() {
        return orders;
    }

    /**
     * Clears the current list in place, which is the caller's own list if one was given to
     * setOrders, and does not redraw.
     */
    public void clearOrders() {
        orders.clear();
    }



    @Override
    public LossPreventionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_loss_pre_finish_list, viewGroup, false);
        LossPreventionViewHolder viewHolder = new LossPreventionViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    /**
     * Splits off the last four characters with a space, so "1234567890" becomes "123456 7890".
     * Input shorter than four characters makes substring throw StringIndexOutOfBoundsException.
     */
    private String formatOrderId(String orderId) {
        int length = orderId.length();
        return orderId.substring(0, length - 4) + " " + orderId.substring(length - 4, length);
    }

    @Override
    public void onBindViewHolder(LossPreventionViewHolder holder, int position) {
        wmsLossPrevention orderObj = orders.get(position);
        holder.itemView.setTag(orderObj);
        holder.shopText.setText(orderObj.getOrder().getErpStoreName());
        // The line appears only in mode 2, and only when both the platform number and the cart id
        // are non-empty. The Java literal joins the two with a single backslash character.
        if (mode == 2 && !StringUtils.isEmpty(orderObj.getOrder().getPlatformNum()) && !StringUtils.isEmpty(orderObj.getOrder().getCartDeviceId())) {
            holder.deviceCodeText.setVisibility(View.VISIBLE);
            holder.deviceCodeText.setText(orderObj.getOrder().getPlatformNum()+"\\"+orderObj.getOrder().getCartDeviceId());
        } else {
            holder.deviceCodeText.setVisibility(View.GONE);
        }
        String code = formatOrderId(String.valueOf(orderObj.getOrderId()));
        SpannableString ss = new SpannableString(code);
        // After formatting, the last four characters are the digits after the space. For "123456
        // 7890" (length 11) the red span runs from index 7 to 11 and covers "7890". The ternary
        // keeps the start at 0 for shorter text.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_red)),
                code.length() >= 4 ? code.length()-4 : 0, code.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.orderValueText.setText(ss);
        // The phone gets the same red span on its last four characters. An empty or missing phone
        // clears the text so that a recycled row does not keep the previous record's number.
        if(!TextUtils.isEmpty(orderObj.order.orderUserPhone)){
            SpannableString ssPhone = new SpannableString(orderObj.order.orderUserPhone);
            ssPhone.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_red)),
                    ssPhone.length() >= 4 ? ssPhone.length()-4 : 0, ssPhone.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.phoneText.setText(ssPhone);
        } else {
            holder.phoneText.setText("");
        }
        wmsProduceOrder order = orderObj.getOrder();
        // Sums getWareNum over the ware list and treats a null or empty list as 0. Wares of 2 and
        // 3 show a total of 5.
        if (order != null) {
            List<WmsProduceWare> wareList = order.getWareList();
            int size = wareList != null ? wareList.size() : 0;
            int totalCount = 0;
            if (wareList != null && size > 0) {
                for (int i = 0; i < size; i++) {
                    totalCount += wareList.get(i).getWareNum();
                }
            }
            holder.countText.setText(context.getString(R.string.tv_total_count_short, "" + totalCount));
        }
        // The amount goes through StringUtils.formatAmount and is prefixed with the U+FFE5
        // fullwidth currency sign.
        holder.moneyText.setText("\uffe5" + StringUtils.formatAmount(orderObj.getOrder().wareAmtDeductVenderPromotion));
        Date time = orderObj.getOrder().getOrderPayTime();
        // A missing pay time clears the text rather than leaving a recycled row's old value.
        if (time != null) {
            holder.payTimeText.setText(StringUtils.formatDate(time));
        } else {
            holder.payTimeText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if (orders != null && orders.size() > 0) {
            return orders.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (wmsLossPrevention) v.getTag());
        }
    }

    public void setOnItemClickListener(OnLossPreventionClickListener listener) {
        this.listener = listener;
    }

    public interface OnLossPreventionClickListener {
        void onItemClick(View view, wmsLossPrevention order);
    }

    public class LossPreventionViewHolder extends RecyclerView.ViewHolder {

        private TextView shopText;
        private TextView deviceCodeText;
        private TextView orderValueText;
        private TextView countText;
        private TextView payTimeText;
        private TextView moneyText;
        private TextView phoneText;

        public LossPreventionViewHolder(View itemView) {
            super(itemView);
            shopText = (TextView) itemView.findViewById(R.id.tvShop);
            deviceCodeText = (TextView) itemView.findViewById(R.id.deviceCode);
            orderValueText = (TextView) itemView.findViewById(R.id.tvOrderValue);
            countText = (TextView) itemView.findViewById(R.id.tvCount);
            payTimeText = (TextView) itemView.findViewById(R.id.tvPayTimeDes);
            moneyText = (TextView) itemView.findViewById(R.id.tvMoney);
            phoneText = (TextView) itemView.findViewById(R.id.tvPhoneValue);
        }
    }
}
