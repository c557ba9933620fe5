/*
 * Fills a ListView with stores and colours the currently selected store's name blue and the others
 * black. The selected store is read once from ConfigManager at construction, so later changes to
 * the selection show only in a new adapter. It implements SectionIndexer using the first character
 * of each store's sort letters, for jumping to the first store under a letter.
 */
package com.priberix.bee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.model.Store;

import java.util.List;

/**
 * 为listview填充数据Adapter
 */
public class StoreListAdapter extends BaseAdapter implements SectionIndexer {

	private List<Store> stores = null;
	private Context context;
	private Store currentStore;

	public StoreListAdapter(Context context) {
		this.context = context;
		// Read only once. Comparisons in getView use this snapshot.
		currentStore = getCurrentStore();
	}
	public void setStores(List<Store>  stores){
		this.stores = stores;
		this.notifyDataSetChanged();
	}
	public int getCount() {
		if(stores!=null){
			// A null list counts as 0 rows.
			return this.stores.size() > 0 ? this.stores.size() : 0;
		}else{
			return 0;
		}
	}

	public Object getItem(int position) {
		return stores.get(position);
	}

	public long getItemId(int position) {
		// The row id is the position, so ids are not stable when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows reuse the ViewHolder saved in the view tag, so findViewById runs only once
		// per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			// 根据自定义的Item布局加载布局
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_shop_item, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.catalogText = (TextView) convertView.findViewById(R.id.catalog);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 根据position获得分类的首字母的char ascii值
		getSectionForPosition(position);
		
		String storeName = stores.get(position).getStoreName();

		// Stores are matched by name, so any store with the same name as the selected one is
		// highlighted.
		if(currentStore != null && currentStore.getStoreName().equals(storeName)){
			holder.titleText.setTextColor(context.getResources().getColor(R.color.common_blue));
		}else{
			holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		
		holder.titleText.setText(storeName);
		return convertView;

	}

	private Store getCurrentStore(){
		return ConfigManager.getStockConfig().getSelectedStore();
	}
	
	final static class ViewHolder {
		TextView catalogText;
		TextView titleText;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the first sort character as an int code, without changing its case.
		return stores.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int sectionIndex) {
		// Linear scan over the stores. The first character is upper-cased before it is compared
		// with the section code. For example, a section of 'B' (66) matches the first store whose
		// sort letters start with "b" or "B". The method returns -1 when no store matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = stores.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
