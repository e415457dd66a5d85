/*
 * Base for an ad network adapter. init registers the subclass's class name under its parse tag
 * with StarkClassNameManager. loadAd then requests an ad using a parameter of type T and reports
 * the result through listener E. The parameter last passed to setLoadAdBase is kept so it can be
 * read back later.
 */
package org.galvalor.stark.core;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.galvalor.stark.common.LifecycleListener;
import org.galvalor.stark.openapi.StarkClassNameManager;

/**
 * Base ad network delegate
 */

public abstract class BaseCustomNetWork<T extends BaseAdParameter, E extends CustomNetWorkAdListener> {

    private T loadAdBase;
    public void init(Context context) {
        String rawTag = getSourceParseTag();
        StarkClassNameManager.initClassNameMap(context, rawTag,getClass().getName());
    }

    public void setLoadAdBase(T loadAdBase) {
        this.loadAdBase = loadAdBase;
    }

    public T getLoadAdBase() {
        return loadAdBase;
    }

    public abstract boolean isSupport();
    public abstract String getSourceTag();

    public abstract void destroy();

    /**
     * Load Ad
     */
    public abstract void loadAd(Context context, T t, E listener) throws JSONException;

    public void initActivity(Activity activity){}

    /**
     * Returns null unless a subclass overrides it.
     */
    public LifecycleListener getLifecycleListener() {
        return null;
    }

    public abstract String getSourceParseTag();
}
