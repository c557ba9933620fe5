/*
 * Binds exception messages to rows showing title, cashier name, creation time and an unread mark,
 * and forwards row taps with the tapped message to an optional OnItemClickListener. The adapter
 * shares its list with callers both ways. setMessages keeps the caller's list and getMessages
 * returns it, so changes made through either appear on the next redraw.
 */
package com.priberix.bee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.galaxy.code.DateFormatUtil;
import com.priberix.bee.model.ExceptionMsgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception message rows: title, cashier, time and an unread mark. getMessages hands out the live
 * list, and setMessages keeps the list it is given.
 */
public class ExceptionMsgAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, ExceptionMsgInfo info);
    }

    private Context context;
    private List<ExceptionMsgInfo> messages = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ExceptionMsgAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public List<ExceptionMsgInfo> getMessages() {
        return messages;
    }

    public void setMessages(List<ExceptionMsgInfo> messages) {
        // The caller's list itself becomes the adapter's data.
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void clearMessages() {
        // Clears the shared list in place, which also empties the list the caller passed to
        // setMessages.
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_exception_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // A message with no creation date shows an empty time instead of formatting null;
        // otherwise the time shows to the second.
        final ExceptionMsgInfo info = messages.get(position);
        ((TextView) holder.findView(R.id.tvTitle)).setText(info.title);
        ((TextView) holder.findView(R.id.tvCashier)).setText(context.getString(R.string.cashier, info.userName));
        ((TextView) holder.findView(R.id.tvDate)).setText(info.created == null ? ""
                : DateFormatUtil.formatDate(info.created, "yyyy-MM-dd HH:mm:ss"));
        // State 0 marks the message unread; any other state hides the dot, and INVISIBLE keeps its
        // space so the row layout does not shift.
        holder.findView(R.id.v_unread).setVisibility(info.state == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
