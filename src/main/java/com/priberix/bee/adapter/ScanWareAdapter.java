/*
 * Lists a recheck's scanned wares and styles each row by approveStatus: 1 is awaiting recheck, 3 a
 * missed scan, 4 rejected, and any other value normal. Only status-1 rows respond to taps. A tap
 * opens a dialog whose right button starts RecheckScanActivity for the ware, and whose center
 * "refuse" button opens a second dialog asking for a reason of at least five characters.
 * Confirming that reason changes the ware itself to status 4, stores the reason, rebinds the list
 * and notifies the ApproveCallback.
 */
package com.priberix.bee.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.bee.R;
import com.priberix.bee.activity.recheck.RecheckScanActivity;
import com.priberix.bee.model.recheck.AbnormalApproveDetailWare;
import com.priberix.bee.utils.KeyboardUtils;
import com.priberix.bee.utils.UiUtils;
import com.priberix.bee.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class ScanWareAdapter extends RecyclerView.Adapter {
    /**
     * Filled by setWares with the caller's ware objects, not copies of them, so a refusal's status
     * change is seen by whoever else holds those objects.
     */
    List<AbnormalApproveDetailWare> wares = new ArrayList<>();
    /**
     * Optional listener, checked for null before each call.
     */
    ApproveCallback callback;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ScanWareHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public ScanWareHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new ScanWareHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scan_info, parent, false));
    }

    public void bindHolder(@NonNull ScanWareHolder holder, int position) {
        final AbnormalApproveDetailWare ware = wares.get(position);
        holder.nameView.setText(ware.wareName);
        // The count gets the suffix "件" (pieces), so 3 shows as "3件".
        holder.countView.setText(String.valueOf(ware.wareCount) + "件");
        // The price is in hundredths and shown with two decimals and no currency sign, so 450
        // shows as "4.50".
        holder.valueView.setText(String.format("%.2f", ware.warePrice / 100f));


        final Context context = holder.itemView.getContext();
        int color;
        // Cleared first so a recycled row that last showed a status-1 ware stops responding. Only
        // the status-1 branch sets a listener again.
        holder.itemView.setOnClickListener(null);
        int approveStatus = ware.approveStatus;
        if (approveStatus != 1) {
            // Statuses 3 and 4 show the price, which the default branch may have hidden on this
            // recycled holder.
            holder.valueView.setVisibility(View.VISIBLE);
            holder.valueTitleView.setVisibility(View.VISIBLE);
            switch (approveStatus) {
                // Missed scan: all text red, and the status reads "漏扫" on a transparent
                // background, which clears the red button drawable a status-1 row sets.
                case 3:
                    color = ContextCompat.getColor(context, R.color.text_red_color);
                    holder.nameView.setTextColor(color);
                    holder.statusView.setTextColor(color);
                    holder.valueView.setTextColor(color);
                    holder.valueTitleView.setTextColor(color);
                    holder.countView.setTextColor(color);
                    holder.countTitleView.setTextColor(color);
                    holder.statusView.setBackgroundColor(Color.TRANSPARENT);
                    holder.statusView.setText("漏扫");
                    break;
                // Rejected, the status that a confirmed refusal writes: the status reads "驳回" in
                // green, and the rest is styled as normal.
                case 4:
                    color = ContextCompat.getColor(context, R.color.gate_green);
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.statusView.setTextColor(color);
                    holder.valueView.setTextColor(ContextCompat.getColor(context, R.color.gray_mmm));
                    holder.valueTitleView.setTextColor(ContextCompat.getColor(context, R.color.gray_mmm));
                    holder.countView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.countTitleView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.statusView.setBackgroundColor(Color.TRANSPARENT);
                    holder.statusView.setText("驳回");
                    break;
                // Any status other than 1, 3 or 4 reads "正常" (normal). The price and its title
                // become INVISIBLE, so they keep their space in the row.
                default:
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.valueView.setTextColor(ContextCompat.getColor(context, R.color.gray_mmm));
                    holder.valueTitleView.setTextColor(ContextCompat.getColor(context, R.color.gray_mmm));
                    holder.valueView.setVisibility(View.INVISIBLE);
                    holder.valueTitleView.setVisibility(View.INVISIBLE);
                    holder.countView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.countTitleView.setTextColor(ContextCompat.getColor(context, R.color.black));

                    holder.statusView.setBackgroundColor(Color.TRANSPARENT);
                    holder.statusView.setText("正常");
                    break;
            }
        } else {
            // Awaiting recheck: the status reads "复核" in white on the red button selector, and the
            // name and price are red.
            color = ContextCompat.getColor(context, R.color.text_red_color);
            holder.nameView.setTextColor(color);
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.valueView.setTextColor(color);
            holder.valueTitleView.setTextColor(color);
            holder.countView.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.countTitleView.setTextColor(ContextCompat.getColor(context, R.color.black));

            holder.statusView.setBackgroundResource(R.drawable.selector_red_btn);
            holder.statusView.setText("复核");
            holder.valueView.setVisibility(View.VISIBLE);
            holder.valueTitleView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // First dialog: title adjust_by_video, cancel on the left and confirm_miss on
                    // the right. It cannot be cancelled by tapping outside, so the user must pick
                    // a button.
                    CommonDialog.createWithResIds(R.string.adjust_by_video, 0, android.R.string.cancel, R.string.confirm_miss)
                            .setClickListener(new CommonDialog.ButtonClickListener() {
                                @Override
                                public void onLeftClick(CommonDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClick(CommonDialog dialog) {
                                    // The right button opens the rescan screen for this ware.
                                    RecheckScanActivity.start((Activity) dialog.getActivity(), ware);
                                    dialog.dismiss();
                                }
                            }).withCancelable(false).setCreatedListener(new CommonDialog.ViewCreatedListener() {
                        @Override
                        public void onViewCreated(final CommonDialog dialog) {
                            // Once the dialog's views exist, the buttons are recoloured and the
                            // hidden center view is shown as the "refuse" button.
                            dialog.getRightView().setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_red_color));
                            dialog.getLeftView().setTextColor(ContextCompat.getColor(view.getContext(), R.color.gray_mmm));
                            TextView refuseView = dialog.getCenterView();
                            refuseView.setVisibility(View.VISIBLE);
                            refuseView.setText(R.string.refuse);
                            refuseView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The reason field is 116dp tall with at least four lines,
                                    // text starting at the top left, and the hint that asks for at
                                    // least five characters.
                                    final EditText text = new EditText(v.getContext());
                                    text.setLayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            KeyboardUtils.dpToPx(v.getContext(), 116.0F)));
                                    text.setBackgroundColor(Color.TRANSPARENT);
                                    text.setTextSize(14);
                                    text.setMinLines(4);
                                    text.setGravity(Gravity.TOP | Gravity.LEFT);
                                    text.setHint(R.string.no_less_than_5_letters);
                                    CommonDialog.createButtonDialog(R.string.refuse_reason, android.R.string.cancel, android.R.string.ok)
                                            .setCustomView(text).setClickListener(new CommonDialog.ButtonClickListener() {
                                        @Override
                                        public void onLeftClick(CommonDialog dialog) {
                                            UiUtils.hideSoftInput(context, text);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onRightClick(CommonDialog dialog) {
                                            String value = text.getText().toString();
                                            // A reason shorter than five characters shows a toast
                                            // and returns without dismissing, so the user can keep
                                            // typing. "abcd" is refused and "abcde" accepted, with
                                            // spaces counted.
                                            if (TextUtils.isEmpty(value) || value.length() < 5) {
                                                Toast.makeText(dialog.getActivity(), R.string.no_less_than_5_letters, Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            // Changes the ware object held in the list. After the
                                            // rebind its row shows "驳回" and no longer responds to
                                            // taps.
                                            ware.approveStatus = 4;
                                            ware.rejectReason = value;
                                            notifyDataSetChanged();
                                            if (callback != null) {
                                                callback.onRefused();
                                            }
                                            UiUtils.hideSoftInput(context, text);
                                            dialog.dismiss();
                                        }
                                    }).withCancelable(false).setCreatedListener(new CommonDialog.ViewCreatedListener() {
                                        @Override
                                        public void onViewCreated(CommonDialog dialog) {
                                            dialog.getLeftView().setTextColor(ContextCompat.getColor(dialog.getActivity(), R.color.gray_mmm));
                                        }
                                    }).showIn((FragmentActivity) v.getContext());
                                    // The first dialog is dismissed only after the reason dialog
                                    // is shown, so the reason dialog is left on screen alone.
                                    dialog.dismiss();
                                }
                            });
                        }
                    }).showIn((FragmentActivity) view.getContext());
                }
            });
        }
    }

    /**
     * Clears and copies the list but keeps the same ware objects, which the refusal flow later
     * modifies.
     */
    public void setWares(List<AbnormalApproveDetailWare> wares) {
        this.wares.clear();
        this.wares.addAll(wares);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wares.size();
    }

    public void setCallback(ApproveCallback callback) {
        this.callback = callback;
    }

    class ScanWareHolder extends RecyclerView.ViewHolder {
        TextView nameView, countView, valueView, statusView, countTitleView, valueTitleView;

        public ScanWareHolder(@NonNull View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            countView = (TextView) view.findViewById(R.id.tv_count);
            valueView = (TextView) view.findViewById(R.id.tv_value);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            countTitleView = (TextView) view.findViewById(R.id.tv_count_title);
            valueTitleView = (TextView) view.findViewById(R.id.tv_value_title);
        }
    }

    /**
     * Called after a refusal has been written to the ware and the list has been rebound.
     */
    public interface ApproveCallback {
        void onRefused();
    }
}
