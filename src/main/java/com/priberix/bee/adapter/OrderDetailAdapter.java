/*
 * Binds OrderDetail items to RecyclerView rows showing name, count, price and a gift label.
 * setOrderDetails replaces the list and redraws every row. onBindViewHolder picks a row background
 * from a bit in the item's previous-ware tag. It compares the displayed price with the
 * promotion-deducted amount to decide whether to show a struck-through original price. Each row
 * view is tagged with its item, and row clicks go through onClick to itemClickListener.
 */
package com.priberix.bee.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.lossprevention.OrderDetail;
import com.priberix.bee.lossprevention.WmsLossPreventionOrderInfo;
import com.priberix.bee.utils.StringUtils;

import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> implements View.OnClickListener{

    private List<OrderDetail> orderDetails;

    private Context context;

    public OrderDetailAdapter(Context context){
        this.context = context;
    }

    public void setOrderDetails(List<OrderDetail> orderDetails){
        this.orderDetails = orderDetails;
        // Redraws all rows. There are no per-item change notifications.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lp_self_order_detail, viewGroup, false);
        ViewHolder holder =  new ViewHolder(v);
        v.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag is the bound item, and onClick reads it back when the row is clicked.
        holder.itemView.setTag(orderDetails.get(position));
        holder.nameText.setText(orderDetails.get(position).getName());
        holder.countText.setText("x" + orderDetails.get(position).getCount());
        // The highlighted background is used only when the tag is non-null and shares at least one
        // bit with OrderDetail.Constants.code. Otherwise the row is white, which also resets
        // recycled rows.
        if(orderDetails.get(position).getPrevWareTag()!=null&&
                (orderDetails.get(position).getPrevWareTag()& OrderDetail.Constants.code)!=0){
            holder.rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lp_detail_item_bg_shape));
        }else{
            holder.rootLayout.setBackgroundResource(android.R.color.white);
        }
        // wareAmtDeductVenderPromotion is in cents. It is formatted to two decimals with a
        // fullwidth yen sign, so 1250 becomes "￥12.50".
        String price ="\uffe5" + String.format("%.2f", (float) (orderDetails.get(position).wareAmtDeductVenderPromotion) / 100);
        // When the stored price text differs from the deducted amount, the stored price is struck
        // through and the deducted amount becomes the main price.
        if(!orderDetails.get(position).getWarePrice().equals(price)){
            holder.promotionPriceText.setVisibility(View.VISIBLE);
            holder.promotionPriceText.setText(orderDetails.get(position).getWarePrice());
            TextPaint paint = holder.promotionPriceText.getPaint();
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceText.setText(price);
        }else{
            holder.promotionPriceText.setVisibility(View.GONE);
            // When the prices match and the stored price is empty, the price text keeps whatever
            // an earlier bind set.
            if(!StringUtils.isEmpty(orderDetails.get(position).getWarePrice()))
                holder.priceText.setText(orderDetails.get(position).getWarePrice());
        }

        // Ware type 2 shows the gift label. Any other value, or null, hides it.
        if(orderDetails.get(position).getWareType() != null && orderDetails.get(position).getWareType() == 2){
            holder.giftText.setVisibility(View.VISIBLE);
        }else{
            holder.giftText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 rows.
        return (null != orderDetails && orderDetails.size() > 0) ? orderDetails.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView priceText;
        private TextView countText;
        private TextView giftText;
        private TextView promotionPriceText;
        private RelativeLayout rootLayout;

        public ViewHolder(View itemView){
            super(itemView);
            rootLayout = (RelativeLayout)itemView.findViewById(R.id.rel_root);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            countText = (TextView) itemView.findViewById(R.id.tvCount);
            priceText = (TextView) itemView.findViewById(R.id.tvPrice);
            giftText = (TextView) itemView.findViewById(R.id.tvGift);
            promotionPriceText = (TextView) itemView.findViewById(R.id.tvPromotionPrice);

        }
    }

    private OrderDetailItemClickListener itemClickListener;

    @Override
    public void onClick(View v) {
        if(itemClickListener!=null){
            // The listener is called only when one has been assigned to itemClickListener.
            itemClickListener.onItemClick(v,(WmsLossPreventionOrderInfo)v.getTag());
        }
    }

    public interface OrderDetailItemClickListener {
        void onItemClick(View view,WmsLossPreventionOrderInfo info);
    }
}
