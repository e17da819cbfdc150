package com.norlavex.support.interfaces;

/**
 * OnVideoPlayListener.java
 * 视频播放状态接口
 */
public interface OnVideoPlayListener {
    /**
     * 播放状态
     *
     * @param status the player's status; -2 (error) and 5 (completed) end the playing
     */
    public void onStatus(final int status);
}
