/*
 * Response listing one count per module; each PrevDataCount pairs a moduleCode with its count and
 * a display flag.
 */
package com.priberix.bee.model.common;

import java.util.List;

/**
 * Task counts for the home entries: moduleCode 1 = missed recheck, 2 = exception check.
 */
public class AbnormalTaskCountWebRes {
    public List<PrevDataCount> prevDataCountList;

    public static class PrevDataCount {
        public int moduleCode;
        public int count;
        public boolean display;
    }
}
