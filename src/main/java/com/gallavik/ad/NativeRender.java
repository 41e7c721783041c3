package com.gallavik.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.gallavik.R;

import java.util.ArrayList;
import java.util.List;

public class NativeRender implements ATNativeAdRenderer<CustomNativeAd> {

    private final List<View> mClickView = new ArrayList<>();


    @Override
    public View createView(Context context, int networkFirmId) {
        return LayoutInflater.from(context).inflate(R.layout.native_ad_item, null);
    }

    @Override
    public void renderAdView(View view, CustomNativeAd customNativeAd) {
        FrameLayout nativeAdContent = view.findViewById(R.id.native_ad_content_image_area);
        View mediaView = customNativeAd.getAdMediaView(nativeAdContent, nativeAdContent.getWidth());
        nativeAdContent.addView(mediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public List<View> getClickView() {
        return mClickView;
    }
}
