// Stand-in for the AnyThink ad SDK's download-confirm info (com.anythink.core.api.ATNetworkConfirmInfo);
// the stand-in has no downloads, so it never hands one out.
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
