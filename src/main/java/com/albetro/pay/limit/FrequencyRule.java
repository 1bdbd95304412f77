/*
 * Blocks a payment when this rule recorded one less than "value" seconds ago (30 by default),
 * keeping the time in memory only.
 */
package com.albetro.pay.limit;

import com.albetro.pay.core.PayContext;

import org.json.JSONObject;

public class FrequencyRule extends LimitRule
{
	int intervalSeconds;
	/**
	 * 0 means nothing has been recorded yet, so the first payment always passes.
	 */
	long lastTime;

	FrequencyRule(String type, JSONObject json)
	{
		super(type, json);
		intervalSeconds = json.optInt("value", 30);
		lastTime = 0;
	}

	@Override
	public void copyStateFrom(LimitRule other)
	{
		lastTime = ((FrequencyRule) other).lastTime;
	}

	@Override
	public boolean tryBlock(PayContext ctx)
	{
		// With an interval of 30 and a record 10 s ago, 10000 < 30000, so the payment is blocked.
		boolean result = (lastTime > 0 && System.currentTimeMillis() - lastTime < intervalSeconds * 1000L);
		if (result)
		{
			ctx.setErrorMessage(message);
            ctx.setDisplayMessage(message);
			ctx.setResultCode(10401);
		}
		return result;
	}

	@Override
	public void record(PayContext ctx)
	{
		lastTime = System.currentTimeMillis();
	}
}
