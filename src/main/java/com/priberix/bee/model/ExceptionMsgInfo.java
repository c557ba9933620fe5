/*
 * Represents one exception message of a paged message list. equals and hashCode both leave out
 * state, so a message already held and a later copy of it with another read state count as one,
 * for example in a Set or a contains check.
 */
package com.priberix.bee.model;

import java.util.Date;
import java.util.Objects;

/**
 * An exception message; state 0 = unread. Two copies of one message (e.g. from overlapping pages)
 * are equal: all fields but the read state match.
 */
public class ExceptionMsgInfo extends BaseDto {
    public int type;
    public int state;
    public Date created;
    public String userName;
    public String title;
    public int platformNo;
    public int deviceId;
    public String deviceCode;
    public long orderId;
    public long taskId;

    /**
     * Null fields compare equal to null through Objects.equals, and subclasses can match too,
     * since the check uses instanceof rather than getClass.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExceptionMsgInfo)) {
            return false;
        }
        ExceptionMsgInfo other = (ExceptionMsgInfo) o;
        return type == other.type && platformNo == other.platformNo && deviceId == other.deviceId
                && orderId == other.orderId && taskId == other.taskId && Objects.equals(created, other.created)
                && Objects.equals(userName, other.userName) && Objects.equals(title, other.title)
                && Objects.equals(deviceCode, other.deviceCode);
    }

    /**
     * Hashes exactly the fields equals compares, state left out, so equal messages always hash
     * alike; changing one method without the other breaks hash-based collections.
     */
    @Override
    public int hashCode() {
        return Objects.hash(type, platformNo, deviceId, orderId, taskId, created, userName, title, deviceCode);
    }
}
