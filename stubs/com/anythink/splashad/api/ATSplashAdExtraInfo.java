// Stand-in for the AnyThink ad SDK's splash dismiss details (com.anythink.splashad.api.ATSplashAdExtraInfo);
// the callers do not read any of them.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
