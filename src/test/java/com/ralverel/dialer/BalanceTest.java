package com.ralverel.dialer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
	/** Lets the app's requests (balance, update check) run their course, in the app's time and in real time */
	static void settle() throws Exception {
		// 30 rounds give 6000 ms of app time and 1500 ms of real time.
		for (int i = 0; i < 30; i++) {
			Device.pass(200);
			Thread.sleep(50);
		}
	}

	@Test
	public void balanceFromTheOperatorsUrlAndAgainAfterReconnect() throws Exception {
		SignInTest.signIn();
		SignInTest.shows("Registered\nRalverel Voice\nBalance: 12.50\n");
		// The new balance shows only after the reconnect, written with two decimals as 7.00.
		Device.operator("account.1001.balance", "7");
		Device.tab(4);
		Device.click(R.id.more_reconnect);
		SignInTest.shows("Authenticating...");
		SignInTest.shows("Balance: 7.00\n");
	}

	@Test
	public void balanceFromTheBalanceServer() throws Exception {
		Device.operator("balance.server", "true");
		// This URL gives no balance, so the 12.50 must come from the balance server.
		Device.operator("balance.url", "https://user.dialer.example/none");
		SignInTest.signIn();
		SignInTest.shows("Balance: 12.50\n");
		Device.tab(4);
		Device.tab(2);
		assertTrue(Device.screen().contains("Balance: 12.50\n"));
	}

	@Test
	public void urlWithoutPinGivesNoBalance() throws Exception {
		Device.operator("balance.url", "https://user.dialer.example/balance?pin=1001");
		SignInTest.signIn();
		// Settle first, or a balance arriving late would not be seen before the assert.
		settle();
		assertFalse(Device.screen().contains("Balance:"));
	}

	@Test
	public void pageOfTwentyCharactersOrMoreGivesNoBalance() throws Exception {
		// 20 characters exactly, which already gives no balance.
		Device.operator("account.1001.balance", "Balance is 12.50 USD");
		SignInTest.signIn();
		settle();
		assertFalse(Device.screen().contains("Balance:"));
		// 18 characters, under the limit, and shown as 12.50.
		Device.operator("account.1001.balance", "12.5 in US dollars");
		Device.tab(4);
		Device.click(R.id.more_reconnect);
		SignInTest.shows("Balance: 12.50\n");
	}

	@Test
	public void balanceServerTextOverTwentyCharactersIsIgnored() throws Exception {
		Device.operator("balance.server", "true");
		// 25 characters.
		Device.operator("account.1001.balance", "Balance not available now");
		SignInTest.signIn();
		settle();
		assertFalse(Device.screen().contains("Balance:"));
	}
}
