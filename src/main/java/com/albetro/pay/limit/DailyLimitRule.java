package com.albetro.pay.limit;

import android.content.Context;
import android.content.SharedPreferences;

import com.albetro.base.SDKBase;
import com.albetro.pay.core.PayContext;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DailyLimitRule extends LimitRule
{
	int limit;

	DailyLimitRule(String type, JSONObject json)
	{//定義一個每日的交易金額上限的規則.
		super(type, json);
		// Defaults to 50 when the rule has no "value"; totals are compared with >=, so reaching
		// the limit already blocks.
		limit = json.optInt("value", 50);
	}

    public void addAmount(String id, double amount)
	{//將本次的消費金額, 累計到眼前的餘額之上, 並且存到 SharedPreferences 裡.
		SharedPreferences pref = SDKBase.getContext()
				.getSharedPreferences("albetro", Context.MODE_PRIVATE);
		// Totals and their "lastpay_" dates are kept per id, so one id's payment moves only its
		// own reset date.
		float total = pref.getFloat(id, 0);
		// Float storage loses precision on large totals, e.g. 16777217 stored as a float becomes
		// 16777216.
		total += (float) amount;
		Date now = new Date();
		String lastDt = dformat.format(now);

		SharedPreferences.Editor edit = pref.edit();
		edit.putFloat(id, total);
		edit.putString("lastpay_" + id, lastDt);
		edit.commit();
	}

	@Override
	public boolean tryBlock(PayContext ctx)
	{//真正掉用此方法來看,是否仍在限制的消費金額內(每日的交易金額限制)?
		boolean result = false;
		if (isOverLimit(ctx.getLimitKey()))
		{
			ctx.setErrorMessage(message);
            ctx.setDisplayMessage(message);
            ctx.setResultCode(10401);
			result = true;
		}
		return result;
	}

	public boolean isOverLimit(String id)
	{//取同一鍵值的累計消費金額...
		SharedPreferences pref = SDKBase.getContext().getSharedPreferences("albetro", Context.MODE_PRIVATE);
		String dateStr = pref.getString("lastpay_" + id, null);

		Date now = new Date();
		Date lastPayDate = null;

		if (dateStr != null)
		{
			try
            {
                lastPayDate = dformat.parse(dateStr);
            }
			catch (ParseException e)
            {//字串格式錯時會進來.
            }
		}

		//驗證交易時間是否需清空歸0
		float total = pref.getFloat(id, 0);
		// A reset happens only when the stored day differs from today; with no or unparsable
		// "lastpay_" date, the stored total stands and is compared.
		if (lastPayDate != null && (lastPayDate.getYear() != now.getYear() || lastPayDate.getMonth() != now.getMonth() || lastPayDate.getDate() != now.getDate()))
		{
			SharedPreferences.Editor edit = pref.edit();
			edit.putFloat(id, 0);
			edit.commit();
			// After a day change the total is cleared and this check passes, even if today's
			// amount would reach the limit.
			return false;
		}
		return (total >= limit);
	}

	/**
	 * A SimpleDateFormat instance is not thread-safe, and this one is shared by all daily rules.
	 */
	static final DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void record(PayContext ctx)
	{//真正掉用此方法來加上交易金額
		addAmount(ctx.getLimitKey(), ctx.getAmount());
	}

	@Override
	public void copyStateFrom(LimitRule other)
	{//暫不處理.
	}
}
