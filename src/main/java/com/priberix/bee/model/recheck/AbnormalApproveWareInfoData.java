/*
 * Lookup result for a ware code: its name, code and price.
 */
package com.priberix.bee.model.recheck;

/**
 * A ware looked up by its code. The price is in cents.
 */
public class AbnormalApproveWareInfoData {
    public String wareName;
    public String wareCode;
    public long warePrice;
}
