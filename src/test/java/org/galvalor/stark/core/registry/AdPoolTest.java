/*
 * Tests AdPool, which keeps ads under a placement id and a per-ad key. A local Ad subclass sets
 * BaseAd's weight field and lets the test flip validity. Ads are taken highest weight first,
 * taking removes them, and ads that turn invalid after they were put are skipped on read.
 */
package org.galvalor.stark.core.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.galvalor.stark.core.BaseAd;
import org.junit.Test;

/** The pools the loaders keep filled ads in: highest weight first, invalid ads never handed out. */
public class AdPoolTest {

    private static final class Ad extends BaseAd {
        /**
         * This one flag drives both isExpired and isValidAd, so clearing it makes the ad expired
         * and invalid together.
         */
        boolean valid = true;

        Ad(int weight) {
            this.weight = weight;
        }

        @Override
        public boolean isExpired() {
            return !valid;
        }

        @Override
        public boolean isValidAd() {
            return valid;
        }
    }

    @Test
    public void adsComeOutByWeightAndRespectTheMinimum() {
        AdPool<Ad> pool = new AdPool<>();
        Ad low = new Ad(3);
        Ad high = new Ad(7);
        Ad mid = new Ad(5);
        pool.putAd("p", "a", low);
        pool.putAd("p", "b", high);
        pool.putAd("p", "c", mid);

        // No ad reaches weight 8, so the result is null. With a minimum of 4, high (7) comes out
        // first and then mid (5), after which only low (3) is left, below the minimum. takeValidAd
        // has no minimum and returns low.
        assertNull(pool.takeAdWithMinWeight("p", 8));
        assertSame(high, pool.takeAdWithMinWeight("p", 4));
        assertSame(mid, pool.takeAdWithMinWeight("p", 4));
        assertNull(pool.takeAdWithMinWeight("p", 4));
        assertSame(low, pool.takeValidAd("p"));
    }

    @Test
    public void expiredAdsAreDroppedAndAKeyIsReplaced() {
        AdPool<Ad> pool = new AdPool<>();
        Ad expired = new Ad(9);
        pool.putAd("p", "a", expired);
        // The ad turns invalid only after being pooled, so the pool must check validity when
        // reading, not only when the ad is put.
        expired.valid = false;
        Ad fresh = new Ad(1);
        pool.putAd("p", "b", fresh);
        assertEquals(1, pool.getValidAds("p").size());

        Ad replacement = new Ad(2);
        // Reusing key "b" replaces the fresh ad, so one take returns the replacement and the next
        // finds nothing valid.
        pool.putAd("p", "b", replacement);
        assertSame(replacement, pool.takeValidAd("p"));
        assertNull(pool.takeValidAd("p"));
    }
}
