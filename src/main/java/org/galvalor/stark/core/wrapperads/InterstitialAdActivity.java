/*
 * Shows a stored native ad full-screen as an interstitial. startAdActivity launches it with a
 * position id, and onCreate takes the matching wrapper out of WrapperAdsBridge and fills the
 * layout from its native ad. A background palette task then restyles the install button. The
 * screen finishes as soon as it stops, and onDestroy clears the ad's view binding, drops any
 * bridge entry and tells the wrapper's listener the ad closed.
 */
package org.galvalor.stark.core.wrapperads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import org.galvalor.stark.common.PaletteUtils;
import org.galvalor.stark.core.R;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.openapi.AdIconView;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeMediaView;
import org.galvalor.stark.openapi.NativeViewBinder;

public class InterstitialAdActivity extends Activity {

    private String positionId;
    private BaseStaticaAdsWrapper wrapper;
    private NativeAd nativeAd;

    private TextView titleView;
    private TextView summaryView;
    private AdIconView iconView;
    private NativeMediaView mediaView;
    private View closeButton;
    private Button installButton;

    private View nativeRootView;

    public static void startAdActivity(Context context, String adPositionId) {
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        intent.putExtra("Ad_positionId", adPositionId);
        // FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass a context that is not an
        // Activity, such as the global context used by the wrapper.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.textview_title);
        summaryView = (TextView) findViewById(R.id.textview_summary);
        iconView = (AdIconView) findViewById(R.id.imageView_icon);
        mediaView = (NativeMediaView) findViewById(R.id.imageView_mediaview_banner);
        closeButton = findViewById(R.id.button_close);
        installButton = (Button) findViewById(R.id.button_install);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here leads to onDestroy, which sends onAdClosed.
                finish();
            }
        });

        nativeRootView = findViewById(R.id.native_root_view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stark_native_interstitial_layout);
        // Each missing piece finishes the screen at once. Because the bridge lookup removes the
        // entry, a recreated instance of this activity finds nothing and also finishes.
        if (getIntent() != null) {
            positionId = getIntent().getStringExtra("Ad_positionId");
            if (!TextUtils.isEmpty(positionId)) {
                BaseStaticaAdsWrapper staticaAdsWrapper = WrapperAdsBridge.get(positionId);
                // Only native ads are shown here; interstitial and reward wrappers show
                // themselves.
                if (staticaAdsWrapper != null && staticaAdsWrapper.mStaticNativeAd != null && staticaAdsWrapper.mStaticNativeAd.isNative()) {
                    wrapper = staticaAdsWrapper;
                    bindViews();
                    bindAd(wrapper);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void bindAd(BaseStaticaAdsWrapper wrapper) {
        BaseStaticNativeAd nativeAdBase = wrapper.mStaticNativeAd;
        nativeAd = new NativeAd(getApplicationContext(), nativeAdBase);
        titleView.setText(nativeAd.getTitle());
        summaryView.setText(nativeAd.getText());
        String callToAction = nativeAdBase.getCallToAction();
        if (!TextUtils.isEmpty(callToAction)) {
            installButton.setText(callToAction);
        } else {
            // Used when the ad gives no call-to-action text.
            installButton.setText("Install");
        }
        // The palette is applied only if the main image's drawable is already there at bind time;
        // otherwise the button keeps its layout style.
        if (nativeAd.getMainImage() != null && nativeAd.getMainImage().getDrawable() != null) {
            applyPaletteToButton(nativeAd);
        }

        // Binds the same view ids filled above plus the ad_choice container; onDestroy clears this
        // binding for the same root view.
        nativeAd.prepare(new NativeViewBinder.Builder(nativeRootView)
                .titleId(R.id.textview_title)
                .textId(R.id.textview_summary)
                .iconImageId(R.id.imageView_icon)
                .mediaViewId(R.id.imageView_mediaview_banner)
                .callToActionId(R.id.button_install)
                .adChoiceViewGroupId(R.id.ad_choice)
                .build());
    }

    private void applyPaletteToButton(NativeAd nativeAd) {
        if (nativeAd.getMainImage() == null || nativeAd.getMainImage().getDrawable() == null) {
            return;
        }
        // Bitmap and density are read on the UI thread before the task starts, so the background
        // work touches no views.
        final BitmapDrawable bitmap = (BitmapDrawable) nativeAd.getMainImage().getDrawable();
        final float density = installButton.getContext().getResources().getDisplayMetrics().density;
        Task.call(new Callable<PaletteUtils.StateListDrawableWrapper>() {
            @Override
            public PaletteUtils.StateListDrawableWrapper call() {
                return computePalette();
            }

            public PaletteUtils.StateListDrawableWrapper computePalette() {
                PaletteUtils.StateListDrawableWrapper drawableWrapper = null;
                try {
                    // A failure yields null, which the continuation treats as no palette, leaving
                    // the button unchanged.
                    drawableWrapper = PaletteUtils.getButtonViewBgPalettedDrawable(bitmap, density);
                } catch (Exception ignored) {
                }
                return drawableWrapper;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<PaletteUtils.StateListDrawableWrapper, Object>() {
            @Override
            public Object then(Task<PaletteUtils.StateListDrawableWrapper> task) {
                // Runs on the UI thread through UI_THREAD_EXECUTOR; skipped if the activity is
                // already finishing by the time the palette is ready.
                if (task != null && task.getResult() != null && !isFinishing()) {
                    PaletteUtils.StateListDrawableWrapper drawableWrapper = task.getResult();
                    if (drawableWrapper != null && drawableWrapper.drawable != null) {
                        try {
                            installButton.setTextColor(drawableWrapper.swatch.getBodyTextColor());
                            installButton.setBackgroundDrawable(drawableWrapper.drawable);
                        } catch (Exception ignored) {
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.clear(nativeRootView);
        }
        // Clears any entry still stored under this id, even when onCreate finished early.
        WrapperAdsBridge.clear(positionId);
        if (wrapper != null) {
            // wrapper is set only after a successful bind, so onAdClosed fires once per shown ad,
            // whether it closed through the button or through onStop.
            InterstitialWrapperEventListener eventListener = wrapper.getWrapperEventListener();
            if (eventListener != null) {
                eventListener.onAdClosed();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen, for example by going home, closes the ad instead of keeping it for
        // later.
        finish();
    }
}
