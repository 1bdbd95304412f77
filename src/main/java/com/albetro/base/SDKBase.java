package com.albetro.base;

import android.content.Context;

/**
 * Holds the context that the SDK's caller hands in, for the parts that need one.
 */
public class SDKBase
{
	private static Context context;

	public static void init(Context ctx)
	{
		// Keeps the application context, so a passed activity is never held by this static field.
		context = ctx.getApplicationContext();
	}

	public static Context getContext()
	{
		return context;
	}
}
