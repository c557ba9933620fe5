/*
 * Backs a two-page pager: page 0 shows scanned wares through ScanWareAdapter and page 1 shows
 * order wares through OrderWareAdapter. Both inner adapters are created once with this object, so
 * data passed through setScanWares and setOrderWares survives pages being destroyed and recreated.
 * Each page is a RecyclerView attached to one of those adapters.
 */
package com.priberix.bee.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priberix.bee.model.recheck.AbnormalApproveDetailOrderWare;
import com.priberix.bee.model.recheck.AbnormalApproveDetailWare;

import java.util.List;

public class RecheckPagerAdapter extends PagerAdapter {

    /**
     * Created once and kept for the pager's lifetime, so its wares and callback stay set across
     * page rebuilds.
     */
    ScanWareAdapter scanAdapter = new ScanWareAdapter();
    OrderWareAdapter orderAdapter = new OrderWareAdapter();

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new RecyclerView is built unless the container's tag already holds one. The pager
        // object returned is this RecyclerView.
        RecyclerView recyclerView = (RecyclerView) container.getTag();
        if (recyclerView == null) {
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
            recyclerView.setLayoutParams(
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            recyclerView.setNestedScrollingEnabled(true);
        }

        // Any position other than 1 gets the scan adapter, which covers page 0.
        if (position == 1) {
            recyclerView.setAdapter(orderAdapter);
        } else {
            recyclerView.setAdapter(scanAdapter);
        }
        container.addView(recyclerView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return recyclerView;
    }

    /**
     * Replaces the scan adapter's wares, which rebinds its rows, and also notifies the pager.
     */
    public void setScanWares(List<AbnormalApproveDetailWare> wares) {
        scanAdapter.setWares(wares);
        notifyDataSetChanged();
    }

    public void setOrderWares(List<AbnormalApproveDetailOrderWare> wares) {
        orderAdapter.setOrderWares(wares);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes every child of the container, not just the page passed in as object.
        container.removeAllViews();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Page 0 is titled "scan info" and page 1 "order info".
        return position == 0 ? "扫描信息" : "订单信息";
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches when the view is the very RecyclerView that instantiateItem returned.
        return view == object;
    }

    /**
     * Forwards the callback to the scan adapter, so a refusal made on the scan page reaches the
     * caller.
     */
    public void setScanCallback(ScanWareAdapter.ApproveCallback callback) {
        scanAdapter.setCallback(callback);
    }
}
