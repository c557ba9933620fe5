/*
 * Response wrapper for the user's store list; stores is null unless the response fills it.
 */
package com.priberix.bee.model;

import java.util.List;

/**
 * The stores of the token's user.
 */
public class Stores extends BaseDto {
    public List<Store> stores;

    public List<Store> getStores() {
        return stores;
    }
}
