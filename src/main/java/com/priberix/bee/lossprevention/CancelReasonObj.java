/*
 * Holds one cancel reason as a code and description pair; the defaults 0 and empty string mean an
 * instance whose setters are never called returns no null.
 */
package com.priberix.bee.lossprevention;

import com.priberix.bee.model.BaseDto;

public class CancelReasonObj extends BaseDto{
	private String cancelReasonDesc = "";
	private long cancelReasonCode = 0;

	public String getCancelReasonDesc() {
		return cancelReasonDesc;
	}

	public void setCancelReasonDesc(String cancelReasonDesc) {
		this.cancelReasonDesc = cancelReasonDesc;
	}

	public long getCancelReasonCode() {
		return cancelReasonCode;
	}

	public void setCancelReasonCode(long cancelReasonCode) {
		this.cancelReasonCode = cancelReasonCode;
	}
}
