package com.norlavex.game.interfaces;

/**
 * Told once when the game layer has finished its start (EglsGame.onCreate): the game view, the
 * native cache and the receivers are set up, and the resources are being prepared in the
 * background.
 */
public interface EglsGameInitCallback {

    /**
     * @param code 0 when the start has finished
     * @param result a message, "" on success
     */
    void onInit(int code, String result);
}
