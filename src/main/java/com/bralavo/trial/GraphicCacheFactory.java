package com.bralavo.trial;

/**
 * Hands out the graphic cache shared by all views drawing offscreen.
 */
public class GraphicCacheFactory {
	private static final GraphicCache SHARED = new GraphicCache();

	public static GraphicCache create() {
		return SHARED;
	}
}
