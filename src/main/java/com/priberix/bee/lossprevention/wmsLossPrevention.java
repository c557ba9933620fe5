/*
 * Holds one loss-prevention record: its time window, user, store, POS number, creation time, order
 * id and the embedded wmsProduceOrder that the list adapter reads for display. The fields are
 * public and can also be reached through accessors. Identity rests on orderId alone, so hash-based
 * collections treat two records with the same order id as one.
 */
package com.priberix.bee.lossprevention;

import com.priberix.bee.model.BaseDto;

import java.util.Date;

/**
 * Desc:防损单对象
 */
public class wmsLossPrevention extends BaseDto {
    public Date lpStartTime;
    public Date lpEndTime;
    public long userId;
    public String userName;
    /**
     * Boxed and may be null, but getOrderId returns a primitive long. Calling it while the field
     * is null therefore throws NullPointerException from unboxing.
     */
    public Long orderId;
    public long erpStoreId;
    public String erpStoreName;
    public String posNumber;
    public Date created;
    /**
     * LossPreventionAdapter reads the store name, platform and cart ids, phone, ware list, amount
     * and pay time from this order.
     */
    public wmsProduceOrder order;

    public Date getLpStartTime() {
        return lpStartTime;
    }

    public void setLpStartTime(Date lpStartTime) {
        this.lpStartTime = lpStartTime;
    }

    public Date getLpEndTime() {
        return lpEndTime;
    }

    public void setLpEndTime(Date lpEndTime) {
        this.lpEndTime = lpEndTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;

    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getErpStoreId() {
        return erpStoreId;
    }

    public void setErpStoreId(long erpStoreId) {
        this.erpStoreId = erpStoreId;
    }

    public String getErpStoreName() {
        return erpStoreName;
    }

    public void setErpStoreName(String erpStoreName) {
        this.erpStoreName = erpStoreName;
    }

    public String getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(String posNumber) {
        this.posNumber = posNumber;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }


    public wmsProduceOrder getOrder() {
        return order;
    }

    public void setOrder(wmsProduceOrder order) {
        this.order = order;
    }

    /**
     * A null orderId hashes to 0.
     */
    @Override
    public int hashCode() {
        // Consistent with equals: records that compare equal share a non-null orderId and so get
        // the same hash.
        return orderId == null ? 0 : orderId.hashCode();
    }

    /**
     * Equal when both orderIds are equal. An object is equal to itself; otherwise a null orderId is
     * never equal to anything, and neither is null or an object of another type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof wmsLossPrevention)) return false;
        wmsLossPrevention lpo = (wmsLossPrevention) o;
        if (orderId != null) {
            return orderId.equals(lpo.orderId);
        } else {
            return false;
        }
    }
}
