// Stand-in for the AnyThink ad SDK's info about a shown ad (com.anythink.core.api.ATAdInfo).
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;
    private final String format;

    public ATAdInfo(String placementId, String format) {
        this.placementId = placementId;
        this.format = format;
    }

    @Override
    public String toString() {
        return "ATAdInfo{format=" + format + ", placementId=" + placementId + ", channel=" + ATSDK.channel + "}";
    }
}
