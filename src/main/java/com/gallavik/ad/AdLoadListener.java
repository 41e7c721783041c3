/*
 * Callbacks for one load attempt: success, timeout, or an error with a message.
 */
package com.gallavik.ad;

public interface AdLoadListener {
    void onLoaded();

    void onTimeout();

    void onError(String errorMsg);
}
