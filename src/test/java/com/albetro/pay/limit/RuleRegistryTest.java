/*
 * Tests rule lists that RuleRegistry loads from JSON: a frequency rule blocks a payment soon after
 * a recorded one, a daily rule blocks once a key's day total reaches its value, frequency state
 * survives reloading for the same user id, and unusable entries are skipped.
 */
package com.albetro.pay.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.albetro.base.SDKBase;
import com.albetro.pay.core.PayContext;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuleRegistryTest
{
	@Before
	public void initSdk()
	{
		SDKBase.init(RuntimeEnvironment.getApplication());
	}

	private static RuleList load(String json, String userId) throws Exception
	{
		return RuleRegistry.loadRules(new JSONArray(json), userId);
	}

	@Test
	public void recordedPaymentBlocksTheNextWithinTheInterval() throws Exception
	{
		RuleList rules = load("[{\"type\":\"freq\",\"value\":30,\"msg\":\"too fast\"}]", "job");
		PayContext first = new PayContext("key", 10);
		assertFalse(rules.isBlocked(first));
		rules.recordAll(first);

		PayContext next = new PayContext("key", 10);
		assertTrue(rules.isBlocked(next));
		assertEquals("too fast", next.getErrorMessage());
		assertEquals("too fast", next.getDisplayMessage());
		// A blocked payment gets the rule's msg as both messages and result code 10401.
		assertEquals(10401, next.getResultCode());

		RuleList monthly = load("[{\"type\":\"freq\",\"value\":2592000}]", "monthly");
		monthly.recordAll(first);
		assertTrue(monthly.isBlocked(new PayContext("key", 10)));
	}

	@Test
	public void dailyTotalBlocksOnReachingTheLimitPerKeyAndClearsOnAnotherDay() throws Exception
	{
		RuleList rules = load("[{\"type\":\"daily\",\"value\":100,\"msg\":\"daily\"}]", "daily");
		rules.recordAll(new PayContext("key", 60));
		assertFalse(rules.isBlocked(new PayContext("key", 1)));
		rules.recordAll(new PayContext("key", 40));
		PayContext blocked = new PayContext("key", 1);
		// 60 plus 40 makes 100, equal to the limit, so a payment of 1 is blocked; after 60 alone
		// it was not.
		assertTrue(rules.isBlocked(blocked));
		assertEquals("daily", blocked.getErrorMessage());
		assertFalse(rules.isBlocked(new PayContext("other", 1)));

		// Moves the stored last payment of "key" to an earlier day; after another key's payment,
		// "key" passes again, and recording 60 leaves its new total at 60, not 160.
		RuntimeEnvironment.getApplication().getSharedPreferences("albetro", Context.MODE_PRIVATE)
				.edit().putString("lastpay_key", "2000-01-01 12:00:00").commit();
		rules.recordAll(new PayContext("other", 1));
		assertFalse(rules.isBlocked(new PayContext("key", 1)));
		rules.recordAll(new PayContext("key", 60));
		assertFalse(rules.isBlocked(new PayContext("key", 1)));
	}

	@Test
	public void reloadingKeepsTheFrequencyStateOfTheSameUserOnly() throws Exception
	{
		String json = "[{\"type\":\"freq\",\"msg\":\"wait\"}]";
		load(json, "reload").recordAll(new PayContext("key", 1));

		// A new list for the same user id still sees the payment; a freq rule without value still
		// blocks.
		assertTrue(load(json, "reload").isBlocked(new PayContext("key", 1)));
		assertFalse(load(json, "someone else").isBlocked(new PayContext("key", 1)));
	}

	@Test
	public void skipsOtherEntriesAndTheFirstBlockingRuleWins() throws Exception
	{
		// The string, the number and the unknown "weekly" entry are dropped, and "FREQ" is
		// accepted despite its case, leaving two rules.
		RuleList rules = load("[\"freq\", 5, {\"type\":\"weekly\"}, {\"type\":\"FREQ\",\"msg\":\"first\"},"
				+ " {\"type\":\"daily\",\"value\":1,\"msg\":\"second\"}]", "skip");
		assertEquals(2, rules.rules.size());
		rules.recordAll(new PayContext("key", 5));

		PayContext next = new PayContext("key", 5);
		// Both rules would block, since the daily total of 5 already exceeds 1, but freq comes
		// first, so its msg is reported.
		assertTrue(rules.isBlocked(next));
		assertEquals("first", next.getErrorMessage());
	}
}
