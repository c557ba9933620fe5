/*
 * Wraps a list of loss-prevention records; the list field is public and also has a getter and a
 * setter.
 */
package com.priberix.bee.lossprevention;

import com.priberix.bee.model.BaseDto;

import java.util.List;

/**
 * Desc:防损单列表
 */
public class wmsLossPreventionList extends BaseDto {
	public List<wmsLossPrevention> list;

	public List<wmsLossPrevention> getList() {
		return list;
	}

	public void setList(List<wmsLossPrevention> list) {
		this.list = list;
	}
}
