/* Stand-in for the maker's update-notification types (not served by any registry). */
package internal.core;

import com.miralor.data.NoxInfo;

public final class UpdateNotifications {
    private UpdateNotifications() {
    }

    /** The update a notification tells of. */
    public static final class Notification {
        public final NoxInfo info;

        public Notification(NoxInfo info) {
            this.info = info;
        }
    }
}
