/*
 * Finds the ad parts of a host layout in one pass. Companion.fromViewBinder looks up each id from
 * the NativeViewBinder under the main view and keeps the view only if it has the expected class.
 * Each kept part is stored in its typed field, added to views, and recorded in adElementViewMap
 * under its id with its AdElementType. Click handling and element lookups therefore work from the
 * same set. The ad-choices group is found by id but is left out of both collections. Holders come
 * only from the companion, so their fields are set there and nowhere else.
 */
package org.galvalor.stark.core.natives;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.galvalor.stark.openapi.AdIconView;
import org.galvalor.stark.openapi.NativeMediaView;
import org.galvalor.stark.openapi.NativeViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The views of the host's ad layout that a native ad binds into, found through a NativeViewBinder.
 * A view of the wrong type for its part is left out.
 */
public class NativeStaticViewHolder {
    /**
     * The companion's constructor is private, so this instance is the only route to a holder.
     */
    public static final Companion Companion = new Companion();

    private View mainView;
    private TextView titleView;
    private TextView textView;
    private View callToActionView;
    private ImageView mainImageView;
    private AdIconView adIconView;
    private NativeMediaView mediaView;
    private ViewGroup adChoiceViewGroup;
    /**
     * Order follows the bind calls (title, text, call to action, main image, icon, media),
     * counting only the views found.
     */
    private final List<View> views = new ArrayList<>();
    /**
     * Keyed by resource id. If two parts share an id, the map keeps only the later entry, while
     * views holds that view twice.
     */
    private final HashMap<Integer, Companion.AdElementEntry> adElementViewMap = new HashMap<>();

    private NativeStaticViewHolder() {
    }

    public View getMainView() {
        return mainView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getTextView() {
        return textView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public ImageView getMainImageView() {
        return mainImageView;
    }

    public AdIconView getAdIconView() {
        return adIconView;
    }

    public NativeMediaView getMediaView() {
        return mediaView;
    }

    public ViewGroup getAdChoiceViewGroup() {
        return adChoiceViewGroup;
    }

    /** The bound views, for the click listeners. */
    public List<View> getViews() {
        return views;
    }

    /** Each bound view's id with the part it shows. */
    public HashMap<Integer, Companion.AdElementEntry> getAdElementViewMap() {
        return adElementViewMap;
    }

    public static final class Companion {
        private Companion() {
        }

        public NativeStaticViewHolder fromViewBinder(View mainView, NativeViewBinder binder) {
            NativeStaticViewHolder holder = new NativeStaticViewHolder();
            holder.mainView = mainView;
            // Every part stays null and both collections stay empty, but mainView is still stored,
            // even if it is null.
            if (mainView == null || binder == null) {
                return holder;
            }
            holder.titleView = bind(holder, mainView, binder.titleId, TextView.class, AdElementType.TITLE);
            holder.textView = bind(holder, mainView, binder.textId, TextView.class, AdElementType.TEXT);
            // View.class accepts any view, so the call to action is kept whenever its id is found.
            holder.callToActionView = bind(holder, mainView, binder.callToActionId, View.class, AdElementType.CALL_TO_ACTION);
            holder.mainImageView = bind(holder, mainView, binder.mainImageId, ImageView.class, AdElementType.MAIN_IMAGE);
            holder.adIconView = bind(holder, mainView, binder.iconImageId, AdIconView.class, AdElementType.ICON_IMAGE);
            holder.mediaView = bind(holder, mainView, binder.mediaViewId, NativeMediaView.class, AdElementType.MEDIA_VIEW);
            // This does not go through bind. A found view that is not a ViewGroup is dropped, and
            // the group never enters views or the element map.
            View adChoice = binder.adChoiceViewGroupId == 0 ? null : mainView.findViewById(binder.adChoiceViewGroupId);
            holder.adChoiceViewGroup = adChoice instanceof ViewGroup ? (ViewGroup) adChoice : null;
            return holder;
        }

        private static <V extends View> V bind(NativeStaticViewHolder holder, View mainView, int id, Class<V> type, AdElementType element) {
            // An id of 0 counts as unset, and the lookup is skipped.
            if (id == 0) {
                return null;
            }
            View view = mainView.findViewById(id);
            // isInstance is false for null as well. A missing id and a view of the wrong class
            // both return null here and record nothing.
            if (!type.isInstance(view)) {
                return null;
            }
            holder.views.add(view);
            holder.adElementViewMap.put(id, new AdElementEntry(element, view));
            // This cast cannot fail after the isInstance check.
            return type.cast(view);
        }

        public static final class AdElementEntry {
            private final AdElementType adElementType;
            private final View view;

            AdElementEntry(AdElementType adElementType, View view) {
                this.adElementType = adElementType;
                this.view = view;
            }

            public AdElementType getAdElementType() {
                return adElementType;
            }

            public View getView() {
                return view;
            }
        }
    }
}
