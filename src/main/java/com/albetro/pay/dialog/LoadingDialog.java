/*
 * Shows a loading card with an indeterminate spinner and an optional title line, coloured by
 * ThemeColors. While the screen exists it listens for package-bound "sba_act_cancel" and
 * "sba_act_update" broadcasts in the "c.w.pdlg" category. A cancel unregisters the listener and
 * finishes the screen; an update swaps or hides the title on the UI thread. The back key never
 * cancels this dialog. After a pause the card hides once 500 ms pass, unless a resume comes first.
 */
package com.albetro.pay.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetro.pay.core.DialogState;
import com.albetro.pay.core.ThemeColors;

public class LoadingDialog extends BaseDialogActivity
{
	private TextView titleView;
	/**
	 * Created and registered in onWrappedCreate and nulled after unregistering, so null means
	 * nothing is registered and destroy skips the call.
	 */
	private BroadcastReceiver cancelReceiver = null;
	private LinearLayout contentLayout = null;
	/**
	 * Written by pause and resume, and read by the delayed hide task on the UI thread to decide
	 * whether to hide.
	 */
	private boolean paused = false;

	@Override
	protected LinearLayout createCard(ViewGroup root)
	{//真正建卡的處理內容
		LinearLayout card = new LinearLayout(activity);
		card.setOrientation(LinearLayout.VERTICAL);
		try
		{ //創建圓角的背景.
			float radius = dpToPx(8);
			float[] radii = { radius, radius, radius, radius, radius, radius, radius, radius };
			RoundRectShape shape = new RoundRectShape(radii, null, null);
			ShapeDrawable background = new ShapeDrawable(shape);
			background.getPaint().setColor(ThemeColors.getBackgroundColor());
			card.setBackgroundDrawable(background);
		}
		catch (Throwable th)
		{ // 建立一個顏色背景, 當上面呼叫產生圓角背景失敗的時後.
			card.setBackgroundColor(ThemeColors.getBackgroundColor());
		}
		// Unlike the base card, the width wraps the spinner and title instead of a fixed 300 dp.
		root.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return card;
	}

	@Override
	protected void buildContent(LinearLayout card)
	{//真正建卡片的內容.
		// Kept for onWrappedPause and onWrappedResume, which hide and show the whole card.
		contentLayout = card;
		// create content
		String title = activity.getIntent().getStringExtra("title");
		// Also published to the static DialogState.loadingTitle.
		DialogState.loadingTitle = title;

		ProgressBar progress = new ProgressBar(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		progress.setIndeterminate(true);
		card.addView(progress, params);

		LinearLayout titleRow = new LinearLayout(activity);
		titleRow.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		card.addView(titleRow, params);

		TextView text = new TextView(activity);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dpToPx(10), 0, dpToPx(10), dpToPx(10));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		text.setTextColor(ThemeColors.getTextColor());
		// pxToSp cancels the system font scale, so the title keeps the same 16 sp size whatever
		// the user's font setting is.
		text.setTextSize(pxToSp(16));
		text.setText(title);
		titleRow.addView(text, params);
		titleView = text;

		// An empty or missing title collapses the text view so only the spinner shows; an update
		// broadcast can reveal it later.
		if (TextUtils.isEmpty(title))
		{
			titleView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWrappedCreate(Bundle savedInstanceState)
	{
		// The base create runs initContent first, so titleView exists before any update broadcast
		// can arrive.
		super.onWrappedCreate(savedInstanceState);

		if (cancelReceiver == null)
		{
			cancelReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, final Intent intent)
				{
					// Intents with no explicit package are ignored, so only package-bound
					// broadcasts act.
					if (intent.getPackage() != null)
					{
						String action = intent.getAction();
						if (action.equals("sba_act_cancel"))
						{
							if (cancelReceiver != null)
							{
								// Unregisters inside its own onReceive and nulls the field so
								// onWrappedDestroy does not unregister a second time.
								getRealActivity().unregisterReceiver(cancelReceiver);
								cancelReceiver = null;
							}
							getRealActivity().finish();
						}
						else if (action.equals("sba_act_update"))
						{
							final String newTitle = intent.getStringExtra("loadingtext");
							// Posted through runOnUiThread so the title view is only touched on
							// the UI thread.
							getRealActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if (!TextUtils.isEmpty(newTitle))
									{
										titleView.setVisibility(View.VISIBLE);
										titleView.setText(newTitle);
									}
									else
									{
										titleView.setVisibility(View.GONE);
									}
								}
							});
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter("sba_act_cancel");
			filter.addAction("sba_act_update");
			filter.addCategory("c.w.pdlg");
			// From API 33 the flag form is used, marking the receiver as not exported so only this
			// app's broadcasts reach it.
			if (Build.VERSION.SDK_INT >= 33)
			{
				getRealActivity().registerReceiver(cancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}
			else
			{
				getRealActivity().registerReceiver(cancelReceiver, filter);
			}
		}
	}

	@Override
	public void onWrappedDestroy()
	{
		if (cancelReceiver != null)
		{
			try
			{
				getRealActivity().unregisterReceiver(cancelReceiver);
			}
			catch (Exception ex)
			{
				//忽略註銷失敗的例外.
			}
			cancelReceiver = null;
		}
		super.onWrappedDestroy();
	}

	/**
	 * Returns false without calling the base, so cancel is never reached; the base key down still
	 * swallows the back press.
	 */
	@Override
	public boolean onWrappedKeyUp(int keyCode, KeyEvent event)
	{
		//因為本項無法取消要自動接手shift(back)鍵, 所以,就不送出取消指令.
		return false;
	}

	@Override
	public void onWrappedPause()
	{
		super.onWrappedPause();
		// Set before the delayed task starts, so the task sees it unless a resume clears it first.
		paused = true;
		if (contentLayout != null)
		{
			//延遲 500 毫秒後再把內容設為 invisible.
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// An interrupt only shortens the wait; a resume still cancels the hide.
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
					}
					
					//get UIThread for final run step.
					getRealActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// A resume before this task runs clears the flag, so the shown content stays.
							if (paused)
							{
								contentLayout.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
			});
			// Each pause starts its own thread; overlapping tasks all re-check paused on the UI
			// thread, so the latest pause or resume decides.
			t.start();
		}
	}

	@Override
	public void onWrappedResume()
	{
		super.onWrappedResume();
		// Clearing the flag first stops any pending hide task from hiding the card that is shown
		// next.
		paused = false;
		if (null != contentLayout)
		{
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
}
