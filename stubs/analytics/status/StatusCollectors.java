/* Stand-in for the maker's status-collector types (not served by any registry). */
package analytics.status;

import android.content.Context;
import android.os.Bundle;

public final class StatusCollectors {
    private StatusCollectors() {
    }

    public interface StatusCollector {
        void onCollectStatus(Bundle bundle, Context context);
    }
}
