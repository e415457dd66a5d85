/* Stand-in for the maker's analytics constants (not served by any registry); the value is the stand-in's. */
package analytics.event;

public final class EventConstants {
    public static final String EVENT_NAME = "promotion";

    private EventConstants() {
    }
}
