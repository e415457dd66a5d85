/*
 * Holds the SDK start-up settings built through a fluent Builder: the brand flag, the ad source
 * names to set up at start, the loader-ad listener and a StarkParameter. The built object keeps a
 * reference to its Builder rather than a copy. Each getter therefore reads the builder's current
 * field, and a setter called on the same builder after build() is still seen.
 */
package org.galvalor.stark.openapi;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.common.StarkControl;

public class StarkConfiguration {
    private Builder builder;

    private StarkConfiguration(Builder builder) {
        this.builder = builder;
    }

    public IAllowLoaderAdListener shouldIAllowLoaderAd() {
        return builder.allowLoaderAdListener;
    }

    public StarkParameter getStarkParameter() {
        return builder.starkParameter;
    }

    /**
     * Returns the builder's own list, not a copy. It is never null because the field starts empty
     * and is only refilled, so a caller that changes it changes the configuration.
     */
    public List<String> getToInitSourceList() {
        return builder.adSourceListToInit;
    }

    /**
     * To know brand
     *
     * @return if true return A brand config, else return E brand config
     */
    public boolean isABrand() {
        return builder.aBrand;
    }

    public static final class Builder {
        private boolean aBrand = false;

        private List<String> adSourceListToInit = new ArrayList<>();
        private IAllowLoaderAdListener allowLoaderAdListener;

        private StarkParameter starkParameter;

        /**
         * Replaces any earlier elements with a copy of the given ones; a null argument makes
         * addAll throw a NullPointerException.
         */
        public Builder withAdSourceListToInit(List<String> adSourceListToInit) {
            this.adSourceListToInit.clear();
            this.adSourceListToInit.addAll(adSourceListToInit);
            return this;
        }

        public Builder withAllowLoaderAdListener(IAllowLoaderAdListener allowLoaderAdListener) {
            this.allowLoaderAdListener = allowLoaderAdListener;
            // The listener reaches StarkControl at this call, before build(), so that side effect
            // happens even if the builder is never built.
            StarkControl.setAllowLoaderAdListener(allowLoaderAdListener);
            return this;
        }

        public Builder withStarkParameter(StarkParameter starkParameter) {
            this.starkParameter = starkParameter;
            return this;
        }

        /**
         * Set the brand for sdk using
         *
         * @param enable true for A config, false as E config
         * @return The builder config
         */
        public Builder withIsABrand(boolean enable) {
            this.aBrand = enable;
            return this;
        }

        public StarkConfiguration build() {
            return new StarkConfiguration(this);
        }

    }

}
