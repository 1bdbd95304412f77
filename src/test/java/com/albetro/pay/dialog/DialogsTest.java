/*
 * Checks both dialog screens hosted by WrapperActivity under Robolectric: the loading dialog's
 * spinner, title, retitling and closing by broadcast, receiver clean-up and hiding while paused,
 * and the base dialog's cancel and confirm broadcasts. The helpers find views by their position in
 * the layout and deliver broadcasts by idling the main looper.
 */
package com.albetro.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetro.base.wrapper.WrapperActivity;
import com.albetro.pay.core.DialogState;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	/** A caller's dialog: its button confirms with one result extra. */
	public static class OkDialog extends BaseDialogActivity
	{
		@Override
		protected void buildContent(LinearLayout card)
		{
			Button ok = new Button(activity);
			ok.setText("OK");
			// confirm() is expected to finish the screen and send the ok broadcast.
			ok.setOnClickListener(v -> confirm());
			card.addView(ok);
		}

		@Override
		protected void onPrepareOk(Intent intent)
		{
			// Rides on the ok broadcast; the confirm test reads it back as 5.
			intent.putExtra("amount", 5);
		}
	}

	private static ActivityController<WrapperActivity> open(Class<?> dialog, String extra, String value)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrapperActivity.class)
				.putExtra("wrapper", dialog.getName()).putExtra(extra, value);
		// setup() runs create, start and resume, so the dialog's views and receiver exist before
		// any check.
		return Robolectric.buildActivity(WrapperActivity.class, intent).setup();
	}

	private static LinearLayout card(Activity activity)
	{
		// The content frame's first child wraps the card, which is its own first child.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (LinearLayout) root.getChildAt(0);
	}

	private static TextView title(Activity activity)
	{
		// Index 0 of the card is the spinner; index 1 is a group whose first child is the title.
		return (TextView) ((ViewGroup) card(activity).getChildAt(1)).getChildAt(0);
	}

	private static void send(String action, String loadingText)
	{
		// Category and package must match the loading dialog's filter; idling afterwards lets the
		// receiver run before the assertions.
		Intent intent = new Intent(action).addCategory("c.w.pdlg")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("loadingtext", loadingText);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pressBack(Activity activity)
	{
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}

	private static Intent lastBroadcast()
	{
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is the one the dialog sent when it closed.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void loadingDialogShowsSpinnerAndTitleOrOnlyTheSpinner()
	{
		Activity activity = open(LoadingDialog.class, "title", "Paying").get();
		assertTrue(card(activity).getChildAt(0) instanceof ProgressBar);
		assertEquals(View.VISIBLE, title(activity).getVisibility());
		assertEquals("Paying", title(activity).getText().toString());
		// Opening also stores the title in the shared DialogState.
		assertEquals("Paying", DialogState.loadingTitle);

		// An empty title removes the TextView from layout (GONE, not INVISIBLE), leaving only the
		// spinner.
		Activity untitled = open(LoadingDialog.class, "title", "").get();
		assertEquals(View.GONE, title(untitled).getVisibility());
	}

	@Test
	public void updateBroadcastRetitlesAndEmptyTextHides()
	{
		Activity activity = open(LoadingDialog.class, "title", "Paying").get();
		send("sba_act_update", "Almost done");
		assertEquals("Almost done", title(activity).getText().toString());
		assertEquals(View.VISIBLE, title(activity).getVisibility());

		send("sba_act_update", "");
		assertEquals(View.GONE, title(activity).getVisibility());
	}

	@Test
	public void cancelBroadcastClosesAndUnregistersOnceAndDestroyUnregisters()
	{
		ActivityController<WrapperActivity> controller = open(LoadingDialog.class, "title", "Paying");
		send("sba_act_cancel", null);
		assertTrue(controller.get().isFinishing());
		// After cancel no receiver remains, and the later destroy must still succeed with the
		// receiver already gone.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
		controller.pause().stop().destroy();

		ActivityController<WrapperActivity> other = open(LoadingDialog.class, "title", "Paying");
		// A fresh dialog registers exactly one receiver, and destroy alone removes it.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		other.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void loadingDialogIgnoresBackAndHidesOnPauseUntilResume() throws Exception
	{
		ActivityController<WrapperActivity> controller = open(LoadingDialog.class, "title", "Paying");
		pressBack(controller.get());
		assertFalse(controller.get().isFinishing());

		controller.pause();
		assertEquals(View.VISIBLE, card(controller.get()).getVisibility());
		// The hide after pause is not immediate: this waits in real time, up to 5000 ms in 100 ms
		// steps, running the main looper after each sleep until the card leaves VISIBLE.
		for (int waited = 0; waited < 5000 && card(controller.get()).getVisibility() == View.VISIBLE; waited += 100)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.INVISIBLE, card(controller.get()).getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, card(controller.get()).getVisibility());

		// A resume right after a pause must keep the card shown, even after 1500 ms more of
		// waiting.
		controller.pause().resume();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, card(controller.get()).getVisibility());
	}

	@Test
	public void baseDialogBackCancelsWithTheCallback()
	{
		Activity activity = open(BaseDialogActivity.class, "callback", "onPay").get();
		// The card background is a ShapeDrawable painted white, the colour ThemeColors gives.
		assertEquals(Color.WHITE, ((ShapeDrawable) card(activity).getBackground()).getPaint().getColor());

		pressBack(activity);
		assertTrue(activity.isFinishing());
		// Back both finishes the dialog and sends cmdlg_act_cancel, bound to this app's package
		// and carrying the callback passed in.
		Intent cancel = lastBroadcast();
		assertEquals("cmdlg_act_cancel", cancel.getAction());
		assertTrue(cancel.hasCategory("c.w.cmdlg"));
		assertEquals(activity.getPackageName(), cancel.getPackage());
		assertEquals("onPay", cancel.getStringExtra("callback"));
	}

	@Test
	public void confirmFinishesAndSendsOkWithTheSubclassExtras()
	{
		Activity activity = open(OkDialog.class, "callback", "onPay").get();
		// Child 0 is the OK button that OkDialog added.
		card(activity).getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
		Intent ok = lastBroadcast();
		assertEquals("cmdlg_act_ok", ok.getAction());
		assertTrue(ok.hasCategory("c.w.cmdlg"));
		assertEquals("onPay", ok.getStringExtra("callback"));
		assertEquals(5, ok.getIntExtra("amount", 0));
	}
}
