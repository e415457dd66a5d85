/*
 * Records the root view of the host's ad layout and the resource id of the child view for each ad
 * part. The builder takes the root view at construction and the ids through chained setters.
 * build() copies them into public final fields, so a built binder keeps the values it was built
 * with. Ids that are never set stay 0.
 */
package org.galvalor.stark.openapi;

import android.view.View;

/**
 * Which child views of the host's ad layout show which part of a native ad; 0 leaves a part
 * unbound.
 */
public class NativeViewBinder {
    public final View mainView;
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int iconImageId;
    public final int mediaViewId;
    public final int adChoiceViewGroupId;
    public final int mainImageId;

    /**
     * Copies every field, so builder calls made after build() do not reach this binder.
     */
    private NativeViewBinder(Builder builder) {
        mainView = builder.mainView;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        iconImageId = builder.iconImageId;
        mediaViewId = builder.mediaViewId;
        adChoiceViewGroupId = builder.adChoiceViewGroupId;
        mainImageId = builder.mainImageId;
    }

    public static final class Builder {
        /**
         * The only value the builder takes up front; every id is optional.
         */
        private final View mainView;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int iconImageId;
        private int mediaViewId;
        private int adChoiceViewGroupId;
        private int mainImageId;

        public Builder(View mainView) {
            this.mainView = mainView;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder mediaViewId(int id) {
            mediaViewId = id;
            return this;
        }

        public Builder adChoiceViewGroupId(int id) {
            adChoiceViewGroupId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        /**
         * Can be called more than once, and each binder keeps the ids set up to that call.
         */
        public NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}
