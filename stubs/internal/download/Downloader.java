/* Stand-in for the maker's downloader type (not served by any registry); the host supplies one. */
package internal.download;

public interface Downloader {
}
