/*
 * Counts dialog shows in the bee_record_dialog_state file, starting from 0 when nothing has been
 * stored.
 */
package com.priberix.bee.config;

public class RecordDialogConfig extends PreferenceStore {

    public RecordDialogConfig() {
        prefsName = "bee_record_dialog_state";
    }

    public void increaseShowCount() {
        putInt("bee_show_count", getShowCount() + 1);
    }

    public int getShowCount() {
        return getInt("bee_show_count", 0);
    }

    public void decreaseShowCount() {
        int showCount = getShowCount();
        // Keeps the count from going negative: 3 becomes 2, while 0 is raised to 1 first and so
        // stays 0.
        if (showCount - 1 < 0) {
            showCount = 1;
        }
        putInt("bee_show_count", showCount - 1);
    }

    public void resetShowCount() {
        putInt("bee_show_count", 0);
    }
}
