/*
 * Carries a total count of loss-prevention records together with a list of per-group counts, read
 * and set through plain accessors; the count defaults to 0.
 */
package com.priberix.bee.lossprevention;

import com.priberix.bee.model.BaseDto;

import java.util.List;

/**
 * Desc:防损单统计
 */
public class wmsLossPreventionCount extends BaseDto {
	private long count;
	private List<WmsLPGroupCount> groupCounts;

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public List<WmsLPGroupCount> getGroupCounts() {
		return groupCounts;
	}

	public void setGroupCounts(List<WmsLPGroupCount> groupCounts) {
		this.groupCounts = groupCounts;
	}
}
