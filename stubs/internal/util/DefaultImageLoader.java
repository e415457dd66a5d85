/* Stand-in for the maker's default image loader of the update UI (not served by any registry). */
package internal.util;

import com.miralor.AdCampaign;

public final class DefaultImageLoader implements AdCampaign {
}
