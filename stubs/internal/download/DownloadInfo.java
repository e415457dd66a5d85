/* Stand-in for the maker's download record (not served by any registry). */
package internal.download;

public final class DownloadInfo {
    public static final int STATE_NONE = -1;
    public static final int STATE_PENDING = 0;

    public final String packageName;
    public final int state;
    public final int versionCode;
    public final int updateType;
    public final String key;
    /** When the update was last offered (ms). */
    public final long time;

    DownloadInfo(String packageName, int state, int versionCode, int updateType, String key, long time) {
        this.packageName = packageName;
        this.state = state;
        this.versionCode = versionCode;
        this.updateType = updateType;
        this.key = key;
        this.time = time;
    }
}
