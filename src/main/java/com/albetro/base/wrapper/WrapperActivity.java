/*
 * Creates the screen class named in the Intent's "wrapper" extra by reflection, then passes each
 * life-cycle and key callback on to it, so one activity can host any ActivityWrapper subclass.
 */
package com.albetro.base.wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Hosts the {@link ActivityWrapper} subclass named by the Intent's string extra "wrapper", e.g.
 * "com.albetro.pay.dialog.LoadingDialog"; the same Intent carries that screen's own extras.
 */
public class WrapperActivity extends Activity
{
	private ActivityWrapper wrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// The class needs a no-argument constructor reachable from here; a missing extra,
			// unknown name or wrong type stops creation with IllegalArgumentException.
			wrapper = (ActivityWrapper) Class.forName(getIntent().getStringExtra("wrapper"))
					.getDeclaredConstructor().newInstance();
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException("wrapper", ex);
		}
		wrapper.realActivity = this;
		wrapper.onWrappedCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The host's own key handling runs only when the wrapper returns false.
		return wrapper.onWrappedKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return wrapper.onWrappedKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		wrapper.onWrappedPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		wrapper.onWrappedResume();
	}

	@Override
	protected void onDestroy()
	{
		wrapper.onWrappedDestroy();
		super.onDestroy();
	}
}
