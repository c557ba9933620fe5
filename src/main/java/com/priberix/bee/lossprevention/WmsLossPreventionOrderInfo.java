/*
 * BaseDto with a user id, two strings named promotion and off, and an int count, each with plain
 * accessors; strings start null, numbers start at zero, and no value is checked.
 */
package com.priberix.bee.lossprevention;

import com.priberix.bee.model.BaseDto;

public class WmsLossPreventionOrderInfo extends BaseDto{
	private long userId;
	private String promotion;
	private String off;
	private int count;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getPromotion() {
		return promotion;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public String getOff() {
		return off;
	}

	public void setOff(String off) {
		this.off = off;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
