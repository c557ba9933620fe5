/*
 * Response with the number of study plans the user has not read.
 */
package com.priberix.bee.model.dmcollege;

/**
 * Unread study plans of the user.
 */
public class UnreadTimesResult {
    public int unreadPlans;
}
