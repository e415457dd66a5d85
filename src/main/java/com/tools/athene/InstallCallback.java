package com.tools.athene;

/**
 * Outcome of one AdJumpHandler launch.
 */
public interface InstallCallback {
    /**
     * @param code 0 when the market was opened, 2 when the URL opened elsewhere, -1 on failure,
     *             -2 when cancelled.
     * @param url  the URL that was opened.
     */
    void onResult(int code, String url);

    /**
     * The campaign URL resolved; {@code url} is the original URL.
     */
    void onResolved(String url);
}
