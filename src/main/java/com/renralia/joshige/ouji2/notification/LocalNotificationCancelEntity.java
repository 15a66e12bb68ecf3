/*
 * Holds the tag of a notification to cancel; only a tag of zero or more counts as valid.
 */
package com.renralia.joshige.ouji2.notification;

public class LocalNotificationCancelEntity {
    private final int tag;

    public LocalNotificationCancelEntity(int tag) throws Exception {
        this.tag  = tag;
    }

    public boolean isValid() {
        if(this.tag >= 0) {
            return true;
        }
        return false;
    }

    public int getTag() {
        return this.tag;
    }
}
