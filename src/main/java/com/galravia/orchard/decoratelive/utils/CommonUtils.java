/*
 * Converts dp to whole pixels with the application's display density, adding 0.5 to round to
 * nearest. Example: 10 dp at density 2.0 gives 20.5, truncated to 20 px.
 */
package com.galravia.orchard.decoratelive.utils;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;

public class CommonUtils {

	/**
	 * dp转px，按屏幕密度
	 */
	public static int dip2px(float dpValue) {
		float scale = DecorateSiteApplication.getInstance().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
