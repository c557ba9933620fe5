/*
 * Lists abnormal tasks, one row each with cashier number, member id and phone, order id, pay time
 * and the abnormal total. Rows come from a private copy of the tasks: setTasks replaces them,
 * addTasks appends a further page, and both redraw the whole list. A tap hands the task id as text
 * to ExcepTaskDetailsActivity.start with the row's own context.
 */
package com.priberix.bee.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.activity.excep.ExcepTaskDetailsActivity;
import com.priberix.bee.model.excep.AbnormalTaskRecord;
import com.priberix.bee.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists abnormal tasks. Tapping a row opens the task's detail screen for a result.
 */
public class AbnormalTaskAdapter extends RecyclerView.Adapter<AbnormalTaskAdapter.TaskHolder> {

    List<AbnormalTaskRecord> tasks = new ArrayList<>();

    @NonNull
    @Override
    public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_excep_task, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
        final AbnormalTaskRecord task = tasks.get(position);
        holder.numberView.setText(task.cashierNo);
        // memberInfo is read with no null check, so every task must carry one.
        holder.memberIdView.setText(String.valueOf(task.memberInfo.memberId));
        holder.phoneView.setText(task.memberInfo.phone);
        holder.orderIdView.setText(String.valueOf(task.orderId));
        holder.orderTimeView.setText(task.orderPayTimeText);
        // The total is shown after a yuan sign, as in the other order rows.
        holder.priceView.setText("￥" + StringUtils.formatAmount(task.abnormalPriceTotal));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is passed as text, e.g. taskId 1024 becomes "1024"; the context comes
                // from the clicked view because the adapter holds none.
                ExcepTaskDetailsActivity.start(view.getContext(), String.valueOf(task.taskId));
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public void setTasks(List<AbnormalTaskRecord> tasks) {
        // Copies the elements, so the caller may reuse or change its own list afterwards.
        this.tasks.clear();
        this.tasks.addAll(tasks);
        notifyDataSetChanged();
    }

    public void addTasks(List<AbnormalTaskRecord> tasks) {
        // Appends after the tasks already shown, as when a further page arrives.
        this.tasks.addAll(tasks);
        notifyDataSetChanged();
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        TextView numberView, memberIdView, phoneView, orderIdView, orderTimeView, priceView;

        TaskHolder(@NonNull View view) {
            super(view);
            numberView = (TextView) view.findViewById(R.id.tv_number);
            memberIdView = (TextView) view.findViewById(R.id.tv_member_id);
            phoneView = (TextView) view.findViewById(R.id.tv_phone_number);
            orderIdView = (TextView) view.findViewById(R.id.tv_order_id);
            orderTimeView = (TextView) view.findViewById(R.id.tv_order_time);
            priceView = (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
