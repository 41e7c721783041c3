package com.gallavik.utils;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a static list of MediaPlayers. stopAssetMusics stops and releases each one, then empties
 * the list so released players are not touched again.
 */
public class SoundUtils {
    private static final List<MediaPlayer> sAssetPlayers = new ArrayList<>();

    /**
     * 停止并释放 assets 音乐
     */
    public static void stopAssetMusics() {
        for (MediaPlayer player : sAssetPlayers) {
            player.stop();
            player.release();
        }
        sAssetPlayers.clear();
    }
}
