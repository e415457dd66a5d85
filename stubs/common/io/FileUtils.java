/* Stand-in for the maker's file helper (not served by any registry): paths under the app's files folder. */
package common.io;

import android.content.Context;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** The file at path under the app's files folder (the folder .prop updates are read from). */
    public static File getFile(Context context, String path) {
        return new File(context.getFilesDir(), path);
    }
}
