/*
 * Drives the SDK end to end under Robolectric and prints results instead of asserting them. A
 * loading dialog is opened, retitled and cancelled by broadcasts, a base card dialog is closed
 * with back while a receiver listens, and two payments go through the limit rules.
 */
package com.albetro.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetro.base.SDKBase;
import com.albetro.base.wrapper.WrapperActivity;
import com.albetro.pay.core.PayContext;
import com.albetro.pay.limit.RuleList;
import com.albetro.pay.limit.RuleRegistry;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the app's part under Robolectric: run it with {@code mvn -q test -Dtest=Example}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		SDKBase.init(app);

		Activity loading = open(app, "com.albetro.pay.dialog.LoadingDialog", "title", "Connecting");
		System.out.println("loading dialog shows: " + loadingTitle(loading));
		sendToLoading(app, "sba_act_update", "Paying");
		System.out.println("after sba_act_update: " + loadingTitle(loading));
		// The cancel carries no text; the dialog is expected to finish, so this prints true.
		sendToLoading(app, "sba_act_cancel", null);
		System.out.println("after sba_act_cancel, closed: " + loading.isFinishing());

		IntentFilter cancelFilter = new IntentFilter("cmdlg_act_cancel");
		cancelFilter.addCategory("c.w.cmdlg");
		// Listens for the action and category the base dialog sends when cancelled, so the back
		// press below prints the "onPayCard" callback.
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				System.out.println("caught " + intent.getAction() + " with callback " + intent.getStringExtra("callback"));
			}
		}, cancelFilter, Context.RECEIVER_NOT_EXPORTED);
		Activity card = open(app, "com.albetro.pay.dialog.BaseDialogActivity", "callback", "onPayCard");
		long now = SystemClock.uptimeMillis();
		card.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		card.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		// Running the main looper's queue delivers the broadcast before the result is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("base card dialog closed by back: " + card.isFinishing());

		RuleList rules = RuleRegistry.loadRules(new JSONArray("[{\"type\":\"freq\",\"value\":30,\"msg\":\"Please wait\"},"
				+ " {\"type\":\"daily\",\"value\":50,\"msg\":\"Daily limit reached\"}]"), "user-1");
		// The first 20 passes and is recorded; the second, made at once, is caught by the freq
		// rule, listed first, so "Please wait" prints, although the daily total of 20 is still
		// under 50.
		pay(rules, new PayContext("user-1", 20));
		pay(rules, new PayContext("user-1", 20));
	}

	private static Activity open(Application app, String dialog, String extra, String value)
	{
		Intent intent = new Intent(app, WrapperActivity.class).putExtra("wrapper", dialog).putExtra(extra, value);
		return Robolectric.buildActivity(WrapperActivity.class, intent).setup().get();
	}

	private static String loadingTitle(Activity loading)
	{
		// The content frame's first child holds the card; the card's second child is a group whose
		// first child is the title.
		ViewGroup root = (ViewGroup) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
		TextView title = (TextView) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getChildAt(0);
		return title.isShown() ? "\"" + title.getText() + "\"" : "(no title)";
	}

	private static void sendToLoading(Application app, String action, String text)
	{
		app.sendBroadcast(new Intent(action).addCategory("c.w.pdlg").setPackage(app.getPackageName())
				.putExtra("loadingtext", text));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pay(RuleList rules, PayContext payment)
	{
		// Only a payment that passes is recorded, so a blocked attempt adds nothing to the daily
		// total or frequency timing.
		if (rules.isBlocked(payment))
		{
			System.out.println("payment of " + payment.getAmount() + " blocked: " + payment.getDisplayMessage()
					+ " (code " + payment.getResultCode() + ")");
		}
		else
		{
			rules.recordAll(payment);
			System.out.println("payment of " + payment.getAmount() + " passed and recorded");
		}
	}
}
