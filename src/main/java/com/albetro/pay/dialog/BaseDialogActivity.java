/*
 * Builds a dialog screen in code on top of ActivityWrapper. onWrappedCreate reads screen metrics
 * and intent extras, then initContent makes a transparent root and a rounded white card, and calls
 * the buildContent hook for subclasses to fill. Closing goes through confirm or cancel: each
 * finishes the screen and broadcasts a result limited to the app's own package, carrying the
 * caller's "callback" extra back. A back press is split across key down and key up so that one
 * full press cancels the dialog.
 */
package com.albetro.pay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.albetro.base.wrapper.ActivityWrapper;

import java.lang.reflect.Method;

public class BaseDialogActivity extends ActivityWrapper
{
    /**
     * Caller token from the "callback" extra, added to the result broadcast only when it is not
     * empty.
     */
    protected String callback;
    
    protected Activity activity;

    protected float density;

    protected float fontScale;

    protected int subscriberIndex;

    /**
     * Set on the first back key down and cleared on the matching key up, so a key up arriving
     * alone never cancels.
     */
    private boolean backPending;

    protected LinearLayout createCard(ViewGroup root)
    {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        //圓角背景.
		try
		{
			// Rounded to whole pixels first: at density 2.75, dpToPx(8) gives 22.
			float radius = dpToPx(8);
			float[] radii =
        		{ radius, radius, radius, radius, radius, radius, radius, radius };
			RoundRectShape shape = new RoundRectShape(radii, null, null);
			ShapeDrawable background = new ShapeDrawable(shape);
			background.getPaint().setColor(Color.WHITE);
			card.setBackgroundDrawable(background);
		}
		catch (Throwable th)
		{
			card.setBackgroundColor(Color.WHITE);
		}	
        // Fixed 300 dp width, e.g. 825 px at density 2.75, with height following the content.
        root.addView(card, new LinearLayout.LayoutParams(dpToPx(300),
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return card;
    }

    protected void buildContent(LinearLayout card)
    {
    }

    /**
     * Truncates toward zero and needs density set by onWrappedCreate; called earlier it yields 0.
     */
    protected int dpToPx(int dp)
    {
        return (int) (dp * density);
    }

    /**
     * Divides by the user's font scale so that setTextSize, which takes sp, keeps a fixed size:
     * with fontScale 1.1, pxToSp(16) gives 14.
     */
    protected int pxToSp(int sp)
    {
        return (int) (sp / fontScale);
    }

    /**
     * Expects "#RRGGBB", or "#AARRGGBB" with alpha first when longer than 7 chars; "#80FF0000"
     * gives alpha 128 and red 255, and other forms throw from substring or parseInt.
     */
    protected int parseColor(String color)
    {
        if (color.length() > 7)
        {
            return Color.argb(Integer.parseInt(color.substring(1, 3), 16),
                               Integer.parseInt(color.substring(3, 5), 16),
                               Integer.parseInt(color.substring(5, 7), 16),
                               Integer.parseInt(color.substring(7, 9), 16));
        }
        else
        {
            return Color.argb(255, Integer.parseInt(color.substring(1, 3), 16),
                               Integer.parseInt(color.substring(3, 5), 16),
                               Integer.parseInt(color.substring(5, 7), 16));
        }
    }

    protected LinearLayout createRootLayout()
    {
        LinearLayout root = new LinearLayout(activity);
        root.setBackgroundColor(Color.TRANSPARENT);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        return root;
    }

    protected void initContent()
    {
        LinearLayout root = createRootLayout();
        LinearLayout card = createCard(root);
        buildContent(card);
    }

    protected void onPrepareOk(Intent intent)
    {
    }

    /**
     * Finishes before broadcasting; onPrepareOk runs last so subclasses can add extras to the
     * outgoing intent.
     */
    protected void confirm()
    {
        activity.finish();
        Intent intent = new Intent();
        intent.setAction("cmdlg_act_ok");
        intent.addCategory("c.w.cmdlg");
        intent.setPackage(activity.getPackageName());
        if (!TextUtils.isEmpty(callback))
        {
            intent.putExtra("callback", callback);
        }
        onPrepareOk(intent);
        activity.sendBroadcast(intent);
    }

    protected void cancel()
    {
        activity.finish();
        Intent intent = new Intent();
        intent.setAction("cmdlg_act_cancel");
        intent.addCategory("c.w.cmdlg");
        intent.setPackage(activity.getPackageName());
        if (!TextUtils.isEmpty(callback))
        {
            intent.putExtra("callback", callback);
        }
        activity.sendBroadcast(intent);
    }

    @Override
    public void onWrappedCreate(Bundle savedInstanceState)
    {
        super.onWrappedCreate(savedInstanceState);

        activity = getRealActivity();

        // Must run before initContent calls setContentView, which Android requires for window
        // features.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        try
        {
			// Looked up by name through reflection and invoked with false so touches outside the
			// card don't close it; any failure leaves the default behaviour.
			Method[] methods = activity.getClass().getMethods();

			for (Method method : methods)
			{
				if (method.getName().equals("setFinishOnTouchOutside"))
				{
					method.invoke(activity, false);
					break;
				}
			}
		}
		catch (Exception ex)
		{
		}

        // fontScale is the ratio of scaled density to plain density; pxToSp uses it.
        density = activity.getResources().getDisplayMetrics().density;
        fontScale = activity.getResources().getDisplayMetrics().scaledDensity / density;
        callback = activity.getIntent().getStringExtra("callback");
        subscriberIndex = activity.getIntent().getIntExtra("subscriber.index",
                0);
        // Runs last because building the content needs activity, density and fontScale already
        // set.
        initContent();
    }

    @Override
    public boolean onWrappedKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first key down of a back press arms the cancel; repeats and other keys go to
        // the wrapper.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            backPending = true;
        }
        else
        {
            return super.onWrappedKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onWrappedKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPending)
        {
            backPending = false;
            cancel();
            return true;
        }
        else
        {
            return super.onWrappedKeyUp(keyCode, event);
        }
    }
}
