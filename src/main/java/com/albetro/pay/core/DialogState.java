package com.albetro.pay.core;

/**
 * State shared between the dialogs and the rest of the SDK.
 */
public class DialogState
{
	/** The title of the loading dialog last opened. */
	public static String loadingTitle;
}
