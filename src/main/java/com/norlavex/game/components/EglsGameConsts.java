/*
 * File names of the two game property files, as plain string constants.
 */
package com.norlavex.game.components;

/**
 * 游戏配置文件名
 */
public class EglsGameConsts {

	public static final String NAME_FILE_GAME_PROP = "game.prop";
	public static final String NAME_FILE_GAME0_PROP = "game0.prop";
}
