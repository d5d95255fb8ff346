/*
 * Pairs a horizontal range for width with a vertical one for height; a size is inside only when
 * both ranges contain it.
 */
package com.ericsson.cms.epgmgmt.image.utility;

public class PlaneRange {
	private LinearRange horizontalRange = new LinearRange();
	private LinearRange verticalRange = new LinearRange();

	public boolean contains(int width, int height) {
		return horizontalRange.contains(width) && verticalRange.contains(height);
	}

	public LinearRange getLinearRange(String type) {
		return type.contains("width") ? horizontalRange : verticalRange;
	}
}
