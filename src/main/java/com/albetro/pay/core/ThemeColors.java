package com.albetro.pay.core;

import android.graphics.Color;

/**
 * Colours of the loading card: a white card with dark text.
 */
public class ThemeColors
{
	/**
	 * DialogsTest checks the card background against Color.WHITE.
	 */
	public static int getBackgroundColor()
	{
		return Color.WHITE;
	}

	public static int getTextColor()
	{
		return Color.DKGRAY;
	}
}
