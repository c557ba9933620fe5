/*
 * Lists the stores the user may switch to, loaded from "app/queryStoresByToken", and filters them
 * as the user types. loadStores tags each store with a sort letter taken from the first letter of
 * its name's pinyin, sorts with StoreComparator and hands the list to the adapter. Each text
 * change runs filterStores against the full loaded list. Tapping a store records it in the stock
 * config, posts BaseEvent(2) on EventBus, marks the store as switched and closes the screen.
 */
package com.priberix.bee.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.bee.R;
import com.priberix.bee.adapter.StoreListAdapter;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.busevent.BaseEvent;
import com.priberix.bee.model.Store;
import com.priberix.bee.model.Stores;
import com.priberix.bee.utils.PinyinUtils;
import com.priberix.bee.utils.StoreComparator;
import com.priberix.bee.utils.UiUtils;
import com.priberix.bee.config.ConfigManager;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopChooseActivity extends BaseActivity {

    private RelativeLayout titleBack;
    private AutoCompleteTextView searchInput;

    private ListView shopListView;
    private StoreListAdapter storeAdapter;
    /**
     * The full loaded list, null until a load succeeds; filtering always starts from this, never
     * from what is displayed.
     */
    private List<Store> storeList;
    private StoreComparator storeComparator;

    /**
     * Turns store names into pinyin, both for the sort letters and for search matching.
     */
    private PinyinUtils pinyinHelper;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_choose;
    }

    @Override
    protected void initData() {
        pinyinHelper = PinyinUtils.getInstance();
        storeComparator = new StoreComparator();
    }

    @Override
    protected void initView() {
        initTitleBar(0, R.id.relShopChoose);

        titleBack = (RelativeLayout) findViewById(R.id.left_title_back);
        shopListView = (ListView) findViewById(R.id.shopList);
        emptyText = (TextView) findViewById(R.id.title_no_shop);
        searchInput = (AutoCompleteTextView) findViewById(R.id.text_input);
        storeAdapter = new StoreListAdapter(this);
        shopListView.setAdapter(storeAdapter);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current, possibly filtered, list, so the
                // store is taken from the adapter and not from storeList.
                Store store = (Store) storeAdapter.getItem(position);
                // The store is saved before the event is posted, so a subscriber that reads the
                // config sees the new selection.
                ConfigManager.getStockConfig().setSelectedStore(store);
                EventBus.getDefault().post(new BaseEvent(2));
                ConfigManager.getStockConfig().setStoreSwitched(true);
                finish();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                // Runs on every change, including deleting all text, which brings back the full
                // list.
                filterStores(key);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadStores();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initListener() {
        titleBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                // Hides the keyboard before leaving, since the search field may still hold focus.
                UiUtils.hideSoftInput(this, searchInput);
                finish();
                break;
        }
    }

    private void filterStores(String input) {
        List<Store> stores = new ArrayList<>();
        if (TextUtils.isEmpty(input)) {
            // Empty input reuses storeList itself, not a copy; before a load finishes it is null
            // and the adapter is left as it was.
            stores = storeList;
            emptyText.setVisibility(View.GONE);
        } else {
            stores.clear();
            if (storeList != null && storeList.size() > 0) {
                for (Store store : storeList) {
                    String name = store.getStoreName();
                    // A store matches if its name contains the input or its pinyin starts with it.
                    // Both checks are case-sensitive, and the name must not be null.
                    if (name.indexOf(input) != -1 || pinyinHelper.toPinyin(name).startsWith(input)) {
                        stores.add(store);
                    }
                }
            }
        }

        if (stores != null) {
            if (stores.size() > 0){
                // For empty input this sorts storeList in place, since stores is that same list.
                Collections.sort(stores, storeComparator);
            }
            storeAdapter.setStores(stores);

            // The "no shop" text appears only when a non-empty search matched nothing.
            emptyText.setVisibility(stores.size() > 0 ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Sets the sort letter on each Store object in place and returns a new list holding those same
     * objects in the same order.
     */
    private List<Store> assignSortLetters(List<Store> stores) {
        List<Store> sortStores = new ArrayList<>();
        for (int i = 0; i < stores.size(); i++) {
            Store store = stores.get(i);
            String name = store.getStoreName();
            String pinyin = pinyinHelper.toPinyin(name);
            // The pinyin must be non-empty, or substring(0, 1) throws.
            String firstLetter = pinyin.substring(0, 1).toUpperCase();

            // Only a Latin letter becomes the sort letter, e.g. pinyin "beijing" gives "B"; any
            // other first character, such as a digit, gives "#".
            if (firstLetter.matches("[A-Z]")) {
                store.setSortLetters(firstLetter.toUpperCase());
            } else {
                store.setSortLetters("#");
            }
            sortStores.add(store);
        }
        return sortStores;
    }

    private void loadStores() {
        showLoading();
        ApiRequester.requestPathWithLifecycle(this, "app/queryStoresByToken", new ResultListener<Stores>() {
            @Override
            public void onSuccess(Stores stores) {
                hideLoading();
                if (null != stores) {
                    storeList = stores.getStores();
                    // An empty result shows a toast and returns before the config is updated, so
                    // the stores saved there earlier stay in place.
                    if (storeList == null || storeList.size() == 0) {
                        showToast(R.string.tv_no_shop_info, Toast.LENGTH_LONG);
                        return;
                    }
                    // The Stores object is saved to the config before sort letters are assigned
                    // and the list is sorted.
                    ConfigManager.getStockConfig().setStores(stores);
                    storeList = assignSortLetters(storeList);
                    Collections.sort(storeList, storeComparator);
                    storeAdapter.setStores(storeList);
                }
            }

            @Override
            public void onFailure(String msg, int errorType) {
                hideLoading();
                // The failure text from the server is shown as is.
                showToast(msg, Toast.LENGTH_SHORT);
            }
        });
    }
}
