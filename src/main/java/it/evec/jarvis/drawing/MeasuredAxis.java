package it.evec.jarvis.drawing;

/**
 * Maps centred coordinates (origin in the middle, y pointing up) to canvas pixels (origin
 * top-left, y pointing down).
 */
public class MeasuredAxis {

	public static final int X_GAP = 1;
	public static final int Y_GAP = 1;
	
	// in pixel
	int _realWidth;
	int _realHeight;
	
	public MeasuredAxis(int realWidth, int realHeight) {
		_realWidth = realWidth;
		_realHeight = realHeight;
	}
	
	/**
	 * Calculate the x-edge coordinate starting from (0,0).
	 * 
	 * @return the negative edge starting limit as a negative int.
	 */
	public int getXAxisNegLimit() { return _realWidth/2 * -1; }
	
	/** 
	 * @return the absolute x-coordinate limit. 
	 */
	public int getXAxisLimit() { return _realWidth/2; }

	
	/** Determines the measured coordinate for x measure.
	 * 
	 * The modification consists in a simple scroll of 
	 * the limit of the pixel value.
	 * 
	 * @param x
	 * @return the real measure on pixels for x
	 */
	public float getXMeasured(int x) {
		// Uses integer division. A width of 101 gives a half of 50, so x = -50 maps to pixel 0.
		return x + (_realWidth/2);
	}
	
	/** Determines the measured coordinate for y measure.
	 * 
	 * The modification consists in a mirror action (height being the
	 * overall pixel) and a simple scroll of
	 * the limit of the pixel value.
	 * 
	 * @param the Y to measure
	 * @return the measured Y
	 */
	public float getYMeasured(float y) {
		// Mirrors y. With a height of 200, y = 30 maps to pixel 70, so positive values rise up the
		// screen.
		return (_realHeight/2) - y;
	}
	
	
}
