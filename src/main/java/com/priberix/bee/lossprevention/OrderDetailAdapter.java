/*
 * Binds an order's line items to rows with name, count and price, in one of two layouts picked by
 * the mode given to the constructor. Mode 0 shows the full item: an original price struck through
 * beside the promotion price when the two differ, the image, the item number and any points used.
 * Any other mode shows the coupon price and hides the count. In both modes a row is highlighted
 * when its prevWareTag has the OrderDetail.Constants.code bit set, and a gift label shows for ware
 * type 2. Each row view is tagged with its item, and taps go to the listener when one is set.
 */
package com.priberix.bee.lossprevention;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.utils.ImageLoader;
import com.priberix.bee.utils.StringUtils;

import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.OrderDetailViewHolder> implements
        View.OnClickListener {

    private Context context;
    private List<OrderDetail> details;
    private OnOrderClickListener itemClickListener;
    /**
     * Fixed at construction, so every row takes the same branch in onBindViewHolder. Views the
     * other branch would touch keep their layout defaults.
     */
    private int mode = 0;

    public OrderDetailAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void setDetails(List<OrderDetail> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    @Override
    public OrderDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_lp_order_detail, viewGroup, false);
        OrderDetailViewHolder viewHolder = new OrderDetailViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OrderDetailViewHolder holder, int position) {
        OrderDetail wareObj = details.get(position);
        holder.itemView.setTag(wareObj);
        holder.nameText.setText(wareObj.getName());
        holder.countText.setText(wareObj.getCount() + "");
        // prevWareTag is boxed, so it is null-checked before the bitwise test. The else branch
        // clears the background so that a recycled row loses an earlier highlight.
        if (wareObj.getPrevWareTag() != null && (wareObj.getPrevWareTag() & OrderDetail.Constants.code) != 0) {
            holder.rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lp_detail_item_bg_shape));
        } else {
            holder.rootLayout.setBackgroundDrawable(null);
        }
        if (mode == 0) {
            holder.barCodeLayout.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.VISIBLE);
            // The amount is divided by 100 and printed with two decimals, so 1999 gives "￥19.99".
            // String.format uses the default locale for the decimal mark.
            String promotionPrice = "\uffe5" + String.format("%.2f", wareObj.wareAmtDeductVenderPromotion / 100f);
            // The comparison is on text. If getWarePrice is exactly "￥19.99" for an amount of
            // 1999, only one price shows. Any other string, even the same value formatted
            // differently, shows the struck-through original next to the promotion price.
            if (!wareObj.getWarePrice().equals(promotionPrice)) {
                holder.promotionPriceText.setVisibility(View.VISIBLE);
                holder.promotionPriceText.setText(wareObj.getWarePrice());
                holder.promotionPriceText.getPaint().setFlags(holder.promotionPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
                holder.priceText.setText(promotionPrice);
            } else {
                holder.promotionPriceText.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(wareObj.getWarePrice())) {
                    holder.priceText.setText(wareObj.getWarePrice());
                }
            }
            //商品图片
            if (!StringUtils.isEmpty(wareObj.getWareImgUrl())) {
                ImageLoader.getInstance(context).display(holder.wareImage,
                        wareObj.getWareImgUrl(), true, 1);
                holder.wareImage.setVisibility(View.VISIBLE);
            } else {
                holder.wareImage.setVisibility(View.GONE);
            }
            //bar code
            if (!StringUtils.isEmpty(wareObj.getItemNum())) {
                holder.barCodeText.setText(wareObj.getItemNum());
            } else {
                holder.barCodeText.setText("");
            }
            // Points are shown only when the amount is positive; zero or a negative amount hides
            // the row.
            if (wareObj.getPromotionPointAmount() > 0) {
                holder.integralLayout.setVisibility(View.VISIBLE);
                holder.integralText.setText(context.getString(R.string.lp_consume_integral,
                        String.valueOf(wareObj.getPromotionPointAmount())));
            } else {
                holder.integralLayout.setVisibility(View.GONE);
            }
        } else {
            holder.promotionPriceText.setVisibility(View.GONE);
            // The coupon price is shown as given, with no currency formatting applied here.
            holder.priceText.setText(wareObj.getCouponPrice());
            holder.countText.setVisibility(View.GONE);
        }
        // wareType is boxed, and the null check comes before it is unboxed for the comparison with
        // 2.
        if (wareObj.getWareType() != null && wareObj.getWareType() == 2) {
            holder.giftText.setVisibility(View.VISIBLE);
        } else {
            holder.giftText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no rows.
        if (details != null && details.size() > 0) {
            return details.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Does nothing while no listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (WmsLossPreventionOrderInfo) v.getTag());
        }
    }

    public interface OnOrderClickListener {
        void onItemClick(View view, WmsLossPreventionOrderInfo order);
    }

    public class OrderDetailViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private ImageView wareImage;
        private TextView nameText;
        private TextView countText;
        private TextView priceText;
        private TextView promotionPriceText;
        private TextView barCodeText;
        private RelativeLayout barCodeLayout;
        private TextView giftText;
        private RelativeLayout integralLayout;
        private TextView integralText;

        public OrderDetailViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rel_root);
            wareImage = (ImageView) itemView.findViewById(R.id.img_ware);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            countText = (TextView) itemView.findViewById(R.id.tvCount);
            priceText = (TextView) itemView.findViewById(R.id.tvPrice);
            promotionPriceText = (TextView) itemView.findViewById(R.id.tvPromotionPrice);
            barCodeText = (TextView) itemView.findViewById(R.id.tvBarCode);
            barCodeLayout = (RelativeLayout) itemView.findViewById(R.id.relBarCode);
            integralLayout = (RelativeLayout) itemView.findViewById(R.id.rel_consume_integral);
            integralText = (TextView) itemView.findViewById(R.id.tv_consume_integral);
            giftText = (TextView) itemView.findViewById(R.id.tvGift);
        }
    }
}
