/*
 * Pairs a store name with a long count in a BaseDto; the name is null and the count 0 until set.
 */
package com.priberix.bee.lossprevention;

import com.priberix.bee.model.BaseDto;

public class WmsLPGroupCount extends BaseDto{
	private String erpStoreName;
	private long count;

	public String getErpStoreName() {
		return erpStoreName;
	}

	public void setErpStoreName(String erpStoreName) {
		this.erpStoreName = erpStoreName;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}
}
