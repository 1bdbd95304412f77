/*
 * Caches one rule list per user id. Each load builds fresh rules from the JSON, carries over state
 * from that user's previous list, and then replaces it.
 */
package com.albetro.pay.limit;

import java.util.HashMap;

import org.json.JSONArray;

//風險交易控制
public class RuleRegistry
{
	static HashMap<String,RuleList> ruleCache = new HashMap<String, RuleList>();
	public static RuleList loadRules(JSONArray rules, String userId)
	{//解析規則設定, 並以 userId 為鍵快取.
		RuleList nextRuleList = new RuleList();
		nextRuleList.load(rules);
		// 同一鍵值已有規則時, 從舊規則沿用同類型規則的狀態
		if (ruleCache.containsKey(userId))
		{
			nextRuleList.mergeFrom(ruleCache.get(userId));
		}
		ruleCache.put(userId, nextRuleList);
		return nextRuleList;
	}
}
