package com.belsano.main;

/**
 * The game's settings on the NB platform.
 */
public class ConstNB {
	public static final String GAME_ID = "1025";
}
