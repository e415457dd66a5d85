/*
 * Round-trips ExpiringToken through a Parcel and checks its validity rules and access-token form.
 * Also flips the SharedPrefUtil first-visit flag, and checks how AppRecord stores an
 * InstallCallback's fields as ContentValues and parses its id list back.
 */
package com.sylatec.library.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Parcel;

import app.token.ExpiringToken;
import core.install.InstallCallback;

import org.dorravio.library.store.AppRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SharedPrefUtil, ExpiringToken and AppRecord as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class SmallUtilitiesTest {

    private static ExpiringToken token(int code, String token, long createdAt) {
        // Writes code, token and creation time in the order CREATOR reads them, rewinds to
        // position 0 before reading, and recycles the parcel once the token is built.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(code);
        parcel.writeString(token);
        parcel.writeLong(createdAt);
        parcel.setDataPosition(0);
        ExpiringToken read = ExpiringToken.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void utilitiesKeepWhatTheirCallersGiveThem() {
        assertTrue(SharedPrefUtil.isFirstEnterMainPage());
        SharedPrefUtil.enterMainPage();
        assertFalse(SharedPrefUtil.isFirstEnterMainPage());

        ExpiringToken token = token(3, "tok", 5L);
        Parcel parcel = Parcel.obtain();
        // Writing with writeToParcel and reading back checks that the written order matches
        // CREATOR's.
        token.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue(ExpiringToken.CREATOR.createFromParcel(parcel).isValid());
        // With code 3, the access token starts with "3.".
        assertTrue(token.toEntity().getAccessToken().startsWith("3."));

        AppRecord record = new AppRecord(new InstallCallback() {
            public String packageName() { return "com.some.game"; }
            public int priority() { return 2; }
            public int installType() { return 1; }
            public long installTime() { return 9L; }
            public int idCount() { return 2; }
            public int idAt(int index) { return index == 0 ? 3 : 7; }
        });
        ContentValues values = record.toContentValues();
        // The package name is stored encoded under m_n and decodes back to the original.
        assertEquals("com.some.game", AppRecord.Companion.decode(values.getAsString("m_n")));
        // The two ids from idAt are joined with a comma, and parseIds turns "3,7" back into {3,
        // 7}.
        assertEquals("3,7", values.getAsString("d"));
        assertEquals(Integer.valueOf(2), values.getAsInteger("c3"));
        assertEquals(Integer.valueOf(1), values.getAsInteger("m_i"));
        assertArrayEquals(new int[]{3, 7}, record.parseIds());
    }

    @Test
    public void tokensNeedACodeAndATokenAndRecordsMayHaveNoIds() {
        // Code -1 or an empty token makes a token invalid; a zero code and a zero creation time
        // still pass.
        assertFalse(token(-1, "tok", 5L).isValid());
        assertFalse(token(0, "", 5L).isValid());
        assertTrue(token(0, "tok", 0L).isValid());
        // Built from a package name alone, parseIds gives null; the id string "4" gives {4}.
        assertNull(new AppRecord("com.some.game").parseIds());
        assertArrayEquals(new int[]{4}, new AppRecord("com.some.game", 0, "4", 0L, 0).parseIds());
    }
}
