/*
 * Page of exception messages; both fields stay null unless the response fills them.
 */
package com.priberix.bee.model;

import java.util.ArrayList;

/**
 * One page of exception messages; minMessageId is the cursor of the next page.
 */
public class ExceptionMsgResult {
    public ArrayList<ExceptionMsgInfo> messageInfos;
    public Long minMessageId;
}
