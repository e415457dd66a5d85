/*
 * Checks the offer upload path. Offers are stored through OfferDao, OfferUploader decides when an
 * upload is due, and OfferBatchUploader asks the server which offers it already has, uploads the
 * rest and deletes the stored rows. The test server records each uploaded offer in its offers map,
 * keyed by offer id. setUp and clear wipe both the dao's rows and that map, so every test starts
 * with both counts at zero.
 */
package org.galvalor.stark.core.upload;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.awaitThat;
import static com.sylatec.example.HostTestSupport.idleFor;
import static com.sylatec.example.HostTestSupport.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylatec.example.ExampleActivity;

import org.galvalor.stark.common.StarkSharedpref;
import org.galvalor.stark.core.offer.model.OfferUploadEntry;
import org.galvalor.stark.core.upload.dao.OfferDao;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StarkServer;

@RunWith(RobolectricTestRunner.class)
public class OfferUploadTest {
    private final StarkServer server = StarkServer.get();
    private final OfferDao dao = OfferDao.Companion.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Idling first lets queued work finish before the rows and the server map are wiped.
        idleFor(200);
        clear();
    }

    @After
    public void clear() {
        // Deletes, by id, every row the query returns.
        for (String id : dao.queryOffers(-1).offerIds) dao.deleteOfferRecord(id);
        server.offers.clear();
    }

    private static OfferUploadEntry offer(String id) {
        // The eight fields arrive at the server in this same order, as the last test's list
        // assertion shows.
        return new OfferUploadEntry(id, "title " + id, "text", "Install", "icon", "image", "1", "an");
    }

    /** A filled native ad's offer is stored, checked with the server, uploaded, then dropped locally. */
    @Test
    public void nativeFillOfferIsCheckedAndUploaded() throws Exception {
        server.putPlacement("native_facebook_offers", server.placement("native_facebook"));
        ExampleActivity host = startHost();
        host.loadNative("native_facebook_offers");
        await(host, "native loaded native_facebook_offers");
        awaitThat("offer uploaded", () -> server.offers.size() == 1);
        List<String> fields = server.offers.values().iterator().next();
        // In the server's list, index 0 is the id and indices 1 to 3 are title, body and call to
        // action. subList(6, 8) covers the last two fields; the id and indices 4 and 5 are not
        // checked.
        assertEquals(Arrays.asList("Stand-in headline", "Stand-in body text", "Install now"), fields.subList(1, 4));
        assertEquals(Arrays.asList("-1", "an"), fields.subList(6, 8));
        // Once the upload has gone through, the local row is deleted.
        awaitThat("offer row deleted", () -> dao.getOfferCount() == 0);
    }

    /** The upload is due once offer.c.u.count (10) offers are stored, or an hour after the last one. */
    @Test
    public void uploadIsDueByCountOrByTime() {
        // Marking the last upload as now means the time rule is not due, so nine offers, one below
        // the count of 10, upload nothing and all 9 rows stay.
        StarkSharedpref.setLong("sp_last_upload_t", System.currentTimeMillis());
        for (int i = 0; i < 9; i++) dao.addOfferRecord(offer("count-" + i));
        OfferUploader.uploadIfDue();
        idleFor(300);
        assertEquals(9, dao.getOfferCount());

        // The tenth row reaches the count, so this call uploads all ten and empties the table.
        dao.addOfferRecord(offer("count-9"));
        OfferUploader.uploadIfDue();
        awaitThat("ten offers uploaded", () -> server.offers.size() == 10 && dao.getOfferCount() == 0);

        dao.addOfferRecord(offer("time"));
        // Setting the last upload to 61 minutes ago passes the one-hour limit, so a single stored
        // offer is due by time alone.
        StarkSharedpref.setLong("sp_last_upload_t", System.currentTimeMillis() - 61 * 60000L);
        OfferUploader.uploadIfDue();
        awaitThat("offer uploaded by time", () -> server.offers.containsKey("time") && dao.getOfferCount() == 0);
    }

    /** The check reply decides: offers the server has are dropped unsent, the others are uploaded. */
    @Test
    public void checkReplyDecidesWhichOffersAreUploaded() {
        List<String> known = Collections.singletonList("known");
        // Seeds the server with "known" so that the check reports it as already held.
        server.offers.put("known", known);
        dao.addOfferRecord(offer("known"));
        dao.addOfferRecord(offer("new"));
        // The call returns true here; "known" keeps its seeded value, "new" arrives with all eight
        // fields, and both rows are deleted.
        assertTrue(OfferBatchUploader.uploadStoredOffers());
        assertEquals(known, server.offers.get("known"));
        assertEquals(Arrays.asList("new", "title new", "text", "Install", "icon", "image", "1", "an"), server.offers.get("new"));
        assertEquals(0, dao.getOfferCount());

        dao.addOfferRecord(offer("known"));
        // With only an offer the server already has, the call returns false, yet the row is still
        // deleted and the server's entry stays as seeded.
        assertFalse(OfferBatchUploader.uploadStoredOffers());
        assertEquals(0, dao.getOfferCount());
        assertEquals(known, server.offers.get("known"));
    }
}
