/*
 * Turns a request's adapter class name into a running network load. loadWithAdapter has
 * NetWorkFactory build the adapter by reflection and checks that the adapter is supported. It then
 * records the adapter's source tag on the parameter, registers the adapter's lifecycle listener
 * for reward requests and starts the load. Each failure along the way, including any exception
 * thrown during setup or by loadAd, is reported to the callback as NATIVE_ADAPTER_NOT_FOUND.
 */
package org.galvalor.stark.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.galvalor.stark.common.LifecycleListener;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.CustomNetWorkAdListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class AdapterLoader {

    /**
     * Returns true once the adapter's loadAd has been started without throwing; whether an ad
     * actually arrives is reported later through the callback. Returns false after reporting
     * NATIVE_ADAPTER_NOT_FOUND.
     */
    public static boolean loadWithAdapter(@NonNull Context context,
                                          @NonNull BaseAdParameter baseAdParameter,
                                          @NonNull CustomNetWorkAdListener customNetWorkAdListener) {
        // A null parameter or an empty name leaves this empty; Class.forName on the empty string
        // throws, so that case ends in the first catch with NATIVE_ADAPTER_NOT_FOUND and false.
        String className = "";
        if (baseAdParameter != null && !TextUtils.isEmpty(baseAdParameter.mClassName)) {
            className = baseAdParameter.mClassName;
        }
        BaseCustomNetWork baseCustomNetWork;

        try {
            baseCustomNetWork = NetWorkFactory.createNetWork(className.trim());
        } catch (Exception e) {
            // should report adapter not found
            customNetWorkAdListener.onAdFailed(AdErrorCode.NATIVE_ADAPTER_NOT_FOUND);
            return false;
        }
        // load
        try {
            if (null != baseCustomNetWork && baseCustomNetWork.isSupport()) {
                // Set before loadAd so that reports built from this parameter can carry this
                // network's tag.
                baseAdParameter.sourceTag = baseCustomNetWork.getSourceTag();
                // Only reward requests register the adapter's lifecycle listener, keyed by
                // placement id, with the lifecycle manager for this context.
                if (baseAdParameter instanceof RewardRequestParameter) {
                    LifecycleListener lifecycleListener = baseCustomNetWork.getLifecycleListener();
                    if (null != lifecycleListener)
                        StarkLifecycleManager.getInstance(context).addLifecycleListener(baseAdParameter.getPlacementId(), lifecycleListener);
                }
                baseCustomNetWork.loadAd(context, baseAdParameter, customNetWorkAdListener);
                return true;
            } else {
                // should report adapter not found
                customNetWorkAdListener.onAdFailed(AdErrorCode.NATIVE_ADAPTER_NOT_FOUND);
            }

        } catch (Exception e) {
            // should report adapter not found
            customNetWorkAdListener.onAdFailed(AdErrorCode.NATIVE_ADAPTER_NOT_FOUND);
        }
        return false;
    }
}
