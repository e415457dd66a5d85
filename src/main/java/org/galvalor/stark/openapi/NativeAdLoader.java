/*
 * Public loader for native ads. The Builder gathers the unit id, placement id and options and
 * creates a NativeLoader, and every NativeAdLoader method forwards to that loader.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import org.galvalor.stark.core.AdBaseLoaderApi;
import org.galvalor.stark.core.loader2.NativeLoader;

public class NativeAdLoader implements AdBaseLoaderApi<NativeAdListener> {
    private NativeLoader loader;

    NativeAdLoader(Context context, NativeLoader strategy) {
        this.loader = strategy;
    }

    @Override
    public void setAdListener(NativeAdListener listener) {
        this.loader.setAdListener(listener);
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public boolean isLoading() {
        return loader.isLoading();
    }

    @Override
    public void destroy() {
        loader.destroy();
    }

    public static class Builder {
        private Context context;
        private String unitId;
        private String placementId;
        public NativeAdOptions mNativeAdOptions;

        public Builder(Context context, String unitId, String placementId) {
            this.context = context;
            this.unitId = unitId;
            this.placementId = placementId;
            // Without withNativeOptions, the loader uses options from an untouched builder: muted,
            // no icon or banner preparation, and zero timeouts.
            mNativeAdOptions = new NativeAdOptions.Builder().build();
        }

        public Builder withNativeOptions(NativeAdOptions nativeAdOptions) {
            mNativeAdOptions = nativeAdOptions;
            return this;
        }

        public NativeAdLoader build() {
            // Each build call creates a separate NativeLoader, so two loaders built from one
            // Builder each get their own.
            NativeLoader loader = new NativeLoader(context, unitId, placementId, mNativeAdOptions);
            return new NativeAdLoader(context, loader);
        }

    }
}
