/*
 * Base for payment limit rules: tryBlock checks a payment, record notes a completed one, and
 * copyStateFrom carries state between rules of the same type.
 */
package com.albetro.pay.limit;

import com.albetro.pay.core.PayContext;

import org.json.JSONObject;

public abstract class LimitRule
{//風險控制規則的基底類別
	String type;
	String message;

	LimitRule(String type, JSONObject json)
	{
		this.type = type;
		message = json.optString("msg", "");
	}

	public abstract boolean tryBlock(PayContext ctx);

	public abstract void record(PayContext ctx);

	public abstract void copyStateFrom(LimitRule other);

	/**
	 * The type match ignores case, so "FREQ" and "freq" share state.
	 */
	void copyStateIfSameType(LimitRule other)
	{
		if (other.type.equalsIgnoreCase(type))
		{
			copyStateFrom(other);
		}
	}
}
