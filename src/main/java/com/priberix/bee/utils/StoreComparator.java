package com.priberix.bee.utils;

import com.priberix.bee.model.Store;

import java.util.Comparator;

/**
 * 对门店集合按首字母排序
 */
public class StoreComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        Store dto1 = (Store) o1;
        Store dto2 = (Store) o2;
        return compareStores(dto1, dto2);
    }

    public int compareStores(Store store1, Store store2) {
        // "@" sorts first and "#" last; other sort letters compare as plain strings. Equal sort
        // letters compare as equal. A null sort letter throws.
        if (store1.getSortLetters().equals(store2.getSortLetters())) {
            return 0;
        } else if (store1.getSortLetters().equals("@") || store2.getSortLetters().equals("#")) {
            return -1;
        } else if (store1.getSortLetters().equals("#") || store2.getSortLetters().equals("@")) {
            return 1;
        } else
            return store1.getSortLetters().compareTo(store2.getSortLetters());
    }

}
