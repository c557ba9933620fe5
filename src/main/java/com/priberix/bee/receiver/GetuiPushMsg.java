/*
 * Push message model: notification title, content, numeric push id and its extras payload.
 */
package com.priberix.bee.receiver;

import com.priberix.bee.getui.PushMsgInfo;
import com.priberix.bee.model.BaseDto;

/**
 * 个推发送消息 Model
 */
public class GetuiPushMsg extends BaseDto {

    public String title;
    public String content;
    public int pushId;
    public PushMsgInfo extras;

}
