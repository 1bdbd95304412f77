package com.albetro.base.wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * A screen that runs inside {@link WrapperActivity}: the host activity forwards its life cycle and
 * key events to the onWrapped... methods.
 */
public class ActivityWrapper
{
	/**
	 * Set by WrapperActivity just before onWrappedCreate; null until then.
	 */
	Activity realActivity;

	public Activity getRealActivity()
	{
		return realActivity;
	}

	/**
	 * Called after the host's super.onCreate, with the host's saved state; realActivity is already
	 * set.
	 */
	public void onWrappedCreate(Bundle savedInstanceState)
	{
	}

	/**
	 * @return true when the key was handled; false lets the host activity handle it.
	 */
	public boolean onWrappedKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * @return true when the key was handled; false lets the host activity handle it.
	 */
	public boolean onWrappedKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	public void onWrappedPause()
	{
	}

	public void onWrappedResume()
	{
	}

	public void onWrappedDestroy()
	{
	}
}
