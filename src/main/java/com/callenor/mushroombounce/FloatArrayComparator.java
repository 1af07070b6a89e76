package com.callenor.mushroombounce;

import java.util.Comparator;

// Orders float arrays by their first element, descending.
final class FloatArrayComparator implements Comparator {
	/**
	 * Both arguments must be non-empty float[]; NaN first elements compare equal to anything.
	 */
	public final int compare( Object fa, Object fb ) {
		float fa2[] = (float[]) fa;
		float fb2[] = (float[]) fb;
		
		if ( fb2[0] < fa2[0] ) {
			return -1;
		} else if ( fb2[0] > fa2[0] ) {
			return 1;
		} else {
			return 0;
		}
	}
}
