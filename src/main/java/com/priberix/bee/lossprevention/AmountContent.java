/*
 * Serializable, so discount lines can travel in Intent extras along with their order.
 */
package com.priberix.bee.lossprevention;

import java.io.Serializable;

/**
 * One discount line of an order: its description and amount in cents.
 */
public class AmountContent implements Serializable {
    public String content;
    public Long amount;
}
