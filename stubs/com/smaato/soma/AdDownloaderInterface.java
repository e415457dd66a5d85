/* Stand-in for Smaato's ad downloader type (ad service, not rebuilt). */
package com.smaato.soma;

public interface AdDownloaderInterface {
}
