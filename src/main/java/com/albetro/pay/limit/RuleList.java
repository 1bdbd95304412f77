/*
 * Holds the rules parsed from a JSON array and applies them in order: isBlocked stops at the first
 * rule that blocks, so only that rule's message is set, and recordAll notes a payment on every
 * rule.
 */
package com.albetro.pay.limit;

import com.albetro.pay.core.PayContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleList
{
	ArrayList<LimitRule> rules = new ArrayList<LimitRule>();

	RuleList()
	{
	}

	public void mergeFrom(RuleList oldRules)
	{//從舊規則中沿用同類型規則的狀態
		// Each new rule is offered every old rule; if several old rules share its type, the last
		// one's state is kept.
		for (LimitRule rule : rules)
		{
			for (LimitRule oldRule : oldRules.rules)
			{
				rule.copyStateIfSameType(oldRule);
			}
		}
	}

	void load(JSONArray ruleJsonList)
	{//解析 JSON 規則設定.
		for (int i = 0; i < ruleJsonList.length(); ++i)
		{
			JSONObject ruleJson = ruleJsonList.optJSONObject(i);
			// Non-object entries and types other than "freq" or "daily" are skipped without error.
			if (ruleJson == null)
				continue;
			String type = ruleJson.optString("type");
			if (type.equalsIgnoreCase("freq"))
			{
				rules.add(new FrequencyRule(type, ruleJson));
			}
			else
			if (type.equalsIgnoreCase("daily"))
			{
				rules.add(new DailyLimitRule(type, ruleJson));
			}
		}
	}

	public boolean isBlocked(PayContext ctx)
	{//任一規則阻擋時即回傳 true.
		for (LimitRule r : rules)
		{
			if (r.tryBlock(ctx))
			{
				return true;
			}
		}
		return false;
	}

	public void recordAll(PayContext ctx)
	{
		for (LimitRule r : rules)
		{
			r.record(ctx);
		}
	}
}
