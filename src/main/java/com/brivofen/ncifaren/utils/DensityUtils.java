/*
 * Converts dp to pixels by screen density and rounds to the nearest pixel: 3dp at density 1.5
 * gives 4.5 + 0.5, so 5 px.
 */
package com.brivofen.ncifaren.utils;

import android.content.Context;

/**
 * dp到像素的换算
 */
public class DensityUtils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
