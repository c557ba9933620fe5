/*
 * Plain data holder extending BaseDto, with public fields for a push message: date, order, device,
 * task, text, platform and type.
 */
package com.priberix.bee.getui;

import com.priberix.bee.model.BaseDto;

import java.util.Date;

public class PushMsgInfo extends BaseDto {

    public Date date;

    public long orderNo;

    public int deviceId;
    public String deviceCode;
    public String name;
    public long taskId;
    public String message;
    public int platformNo;
    public int type;
}
