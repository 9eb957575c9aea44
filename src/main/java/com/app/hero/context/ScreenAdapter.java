/*
 * Maps coordinates from a 480x800 design layout onto the real screen. initScreen picks one uniform
 * scale that fits the design inside the screen and centres it with an offset on the spare axis.
 * scaleX and scaleY add that offset, while scaleInt and scaleFloat only scale. screenWidth and
 * screenHeight must be set before initScreen runs.
 */
package com.app.hero.context;

public final class ScreenAdapter {

	public static int designWidth = 480;
	private static int designHeight = 800;
	public static int density = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private static float scale = 0.0f;
	private static int offsetX = 0;
	private static int offsetY = 0;

	public static int scaleFloat(float coord) {
		return ((int) (scale * coord));
	}

	public static int scaleInt(int coord) {
		return ((int) (coord * scale));
	}

	public static void initScreen() {
	
		final float ratio = designWidth * 1.0f / designHeight;
		
		// A screen relatively wider than 480/800 = 0.6 fits the design by height. For example,
		// 600x800 gives 0.75 > 0.6, so scale = 1 and offsetX = (600-480)/2 = 60.
		if ((screenWidth * 1.0f / screenHeight) > ratio) {
	
			scale = screenHeight * 1.0f / designHeight;

			if(scale==1){
				offsetX = ((screenWidth - designWidth) / 2);
			}
			else{			
				offsetX = ((int) (screenWidth - scale * designWidth) / 2);
			}
		} else {

			scale = screenWidth * 1.0f / designWidth;
			if(scale==1){
				offsetY = ((screenHeight - designHeight) / 2);
			}
			else{		
				offsetY = ((int) (screenHeight - scale * designHeight) / 2);
			}
		}
		System.out.println("************************SCREEN_WIDTH:" + screenWidth + ",SCREEN_HEIGHT:" + screenHeight);
	}

	public static float getScale() {
		return scale;
	}

	public static int scaleX(int coord) {
		return ((int) (coord * scale + offsetX));
	}

	public static int getOffsetX() {
		return offsetX;
	} 

	public static int scaleY(int coord) {
		return ((int) (coord * scale + offsetY));
	}	
}
