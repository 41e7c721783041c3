// Stand-in for the AnyThink ad SDK's native ad content (com.anythink.nativead.unitgroup.api.CustomNativeAd):
// texts made from the placement, no images (no network), a plain green media view.
package com.anythink.nativead.unitgroup.api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CustomNativeAd {
    private static final int COLOUR = 0xFF2E7D32;
    private final String placementId;
    private ExtraInfo extraInfo;

    public CustomNativeAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Always null in this stub, unlike the SDK, which gives the loaded ad's icon URL.
     */
    public String getIconImageUrl() {
        return null;
    }

    /**
     * Always null in this stub, unlike the SDK's loaded main image URL.
     */
    public String getMainImageUrl() {
        return null;
    }

    public String getDescriptionText() {
        return "Native ad · " + placementId;
    }

    public String getCallToActionText() {
        return "Open " + placementId;
    }

    public View getAdMediaView(ViewGroup parent, int width) {
        View media = new ImageView(parent.getContext()); // an ImageView keeps its minimum height under wrap_content
        media.setBackgroundColor(COLOUR);
        media.setMinimumHeight(width > 0 ? width * 9 / 16 : (int) (160 * parent.getResources().getDisplayMetrics().density));
        return media;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public static class ExtraInfo {
        private View closeView;

        public View getCloseView() {
            return closeView;
        }

        public static class Builder {
            private final ExtraInfo info = new ExtraInfo();

            public Builder setCloseView(View closeView) {
                info.closeView = closeView;
                return this;
            }

            public ExtraInfo build() {
                return info;
            }
        }
    }
}
