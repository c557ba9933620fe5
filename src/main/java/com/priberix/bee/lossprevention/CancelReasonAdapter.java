/*
 * Shows cancel reasons as a RecyclerView list, one row per reason with its description text, and
 * hands the tapped reason to a registered listener. setCancelReasons swaps the list and redraws
 * every row. onBindViewHolder stores each reason as its row view's tag, and the one adapter-wide
 * onClick reads that tag back, so a tap reports the reason last bound to that row.
 */
package com.priberix.bee.lossprevention;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.bee.R;

import java.util.List;

public class CancelReasonAdapter extends RecyclerView.Adapter<CancelReasonAdapter.ReasonViewHolder> implements
		View.OnClickListener {

	private Context context;
	private List<CancelReasonObj> cancelReasons;
	private OnItemClickListener itemClickListener;

	public CancelReasonAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference. Null is allowed and gives an empty list.
	 */
	public void setCancelReasons(List<CancelReasonObj> cancelReasons) {
		this.cancelReasons = cancelReasons;
		notifyDataSetChanged();
	}

	@Override
	public ReasonViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.item_lp_cancel_reason, viewGroup, false);
		ReasonViewHolder reasonViewHolder = new ReasonViewHolder(view);
		// The adapter itself handles clicks for every row and tells rows apart by the tag set in
		// onBindViewHolder.
		view.setOnClickListener(this);
		return reasonViewHolder;
	}

	@Override
	public void onBindViewHolder(ReasonViewHolder holder, int position) {
		CancelReasonObj reason = cancelReasons.get(position);
		holder.itemView.setTag(reason);
		holder.reasonText.setText(reason.getCancelReasonDesc());
	}

	@Override
	public int getItemCount() {
		// A null or empty list gives zero rows, so binding is never asked for an index into a
		// missing list.
		if (cancelReasons != null && cancelReasons.size() > 0) {
			return cancelReasons.size();
		} else {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps made before a listener is set are dropped.
		if (itemClickListener != null) {
			itemClickListener.onItemClick(v, (CancelReasonObj) v.getTag());
		}
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, CancelReasonObj reason);
	}

	public class ReasonViewHolder extends RecyclerView.ViewHolder {

		private TextView reasonText;

		public ReasonViewHolder(View itemView) {
			super(itemView);
			reasonText = (TextView) itemView.findViewById(R.id.tvReason);
		}
	}
}
