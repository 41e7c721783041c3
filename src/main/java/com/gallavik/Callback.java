/*
 * A callback that takes no arguments and returns nothing, for any caller to implement.
 */
package com.gallavik;

/**
 * 通用回调
 */
public interface Callback {
    void callback();
}
