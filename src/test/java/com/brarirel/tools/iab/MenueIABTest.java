/*
 * Drives MenueIAB purchases through the billing services under Robolectric, with the test playing
 * the operating system's part. startService turns the first queued start command into a running
 * service. deliverUntil then keeps forwarding queued commands to that service until a condition
 * holds. setUp clears the singleton by reflection before initialize, so each test gets a new
 * MenueIAB whose debug level can still be chosen. Levels 1 and 2 go through DebugBillingService
 * and the local game server, while level 0 goes through GooglePlayBillingService and a store stub
 * bound inside the test.
 */
package com.brarirel.tools.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.DebugBillingService;
import com.android.vending.billing.GooglePlay;
import com.android.vending.billing.GooglePlayBillingService;
import com.android.vending.billing.IMarketBillingService;
import com.brarirel.tools.launcher.MainActivity;

import gameserver.GameWebServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class MenueIABTest {
	private GameWebServer server;
	private Application app;
	private MenueIAB iab;
	/**
	 * Set by startService so tearDown can destroy the last service created; it stays null when a
	 * test never starts one.
	 */
	private ServiceController<? extends BillingService> controller;
	/**
	 * Each delivered command gets the next id, so ids rise across every command in a test as the
	 * system would hand them out.
	 */
	private int startId = 1;

	@Before
	public void setUp() throws Exception {
		server = GameWebServer.start();
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Clears the static instance left by an earlier test, so that initialize builds a new one
		// instead of reusing it.
		Device.setField(MenueIAB.class, "s_inst", null);
		MenueIAB.initialize(Robolectric.buildActivity(MainActivity.class).setup().get());
		iab = MenueIAB.getInstance();
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null)
			controller.destroy();
		server.stop();
	}

	/** The OS's part: creates the service the first start command names. */
	private <T extends BillingService> T startService(Class<T> p_class) {
		Intent start = shadowOf(app).getNextStartedService();
		// Fails the test at once if the purchase asked for another service class, for example the
		// debug one when level 0 was expected.
		assertEquals(p_class.getName(), start.getComponent().getClassName());
		// create() only runs onCreate; the start intent is then passed to onStartCommand by hand.
		ServiceController<T> service = Robolectric.buildService(p_class, start).create();
		controller = service;
		service.get().onStartCommand(start, 0, startId++);
		return service.get();
	}

	/** The OS's part: hands the start commands that BillingReceiver sends on to the service, until the condition holds. */
	private void deliverUntil(Service p_service, BooleanSupplier p_condition) {
		// Each poll drains every queued start command before checking the condition, so commands
		// queued by broadcasts while waiting are not left behind.
		Device.waitUntil(() -> {
			Intent command;
			while ((command = shadowOf(app).getNextStartedService()) != null)
				p_service.onStartCommand(command, 0, startId++);
			return p_condition.getAsBoolean();
		});
		Device.waitUntil(() -> true);
	}

	@Test
	public void debugStorePurchaseIsReportedUnpaidUnlessPaidAndHandedOutOnce() throws Exception {
		// Level 1 sends purchases to DebugBillingService.
		iab.setDebugLevel(1);
		iab.purchaseItem("coins");
		DebugBillingService service = startService(DebugBillingService.class);
		// The unpaid coins purchase is done once the server sees a confirmation request, and it
		// must leave an Error dialog behind.
		deliverUntil(service, () -> server.received().stream().anyMatch(url -> url.contains("CONFIRM_NOTIFICATIONS")));
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Marking gems as paid on the server is what makes this purchase succeed, unlike coins.
		server.setPaid("gems");
		iab.purchaseItem("gems");
		// The service is already running, so the new start command goes straight to it; calling
		// startService would build a second service.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, startId++);
		// Waits for the success toast and for a second confirmation, one for each purchase.
		deliverUntil(service, () -> "Purchase successful.".equals(ShadowToast.getTextOfLatestToast())
				&& server.received().stream().filter(url -> url.contains("CONFIRM_NOTIFICATIONS")).count() == 2);

		// getLatestItem hands out each purchase once, oldest first, as item|state: unpaid coins
		// come back as 1, paid gems as 0, and then an empty string once none are left.
		assertEquals("coins|1", iab.getLatestItem());
		assertEquals("gems|0", iab.getLatestItem());
		assertEquals("", iab.getLatestItem());
		assertTrue(server.received().stream().anyMatch(url -> url.contains("BILLING_REQUEST=REQUEST_PURCHASE") && url.contains("ITEM_ID=coins")));
	}

	@Test
	public void debugStoreShowsUnavailableItems() {
		server.setUnavailable("ghost");
		// setDebugLevel throws a checked exception; it is wrapped so this test needs no throws
		// clause.
		try {
			iab.setDebugLevel(2);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		iab.purchaseItem("ghost");
		// Level 2 also counts as debug mode for GooglePlay.
		assertTrue(GooglePlay.isDebug());
		DebugBillingService service = startService(DebugBillingService.class);
		deliverUntil(service, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Item unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("", iab.getLatestItem());
	}

	/** A store bound in the test: records each request and gives no purchase intent. */
	private static class Store extends IMarketBillingService.Stub {
		/**
		 * Every Bundle the service sends is kept in order; the empty Bundle returned holds no
		 * purchase intent, so the purchase stays pending.
		 */
		final List<Bundle> requests = new ArrayList<Bundle>();

		public Bundle sendBillingRequest(Bundle p_request) {
			requests.add(p_request);
			return new Bundle();
		}
	}

	@Test
	public void googlePlayStoreGetsThePurchaseRequestAndConfirmsPurchasedOrders() throws Exception {
		Store store = new Store();
		// Any bindService to this package and class name receives the Store stub.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "MarketBillingService"), store);
		iab.setDebugLevel(0);
		iab.purchaseItem("coins");
		GooglePlayBillingService service = startService(GooglePlayBillingService.class);
		Bundle request = store.requests.get(0);
		assertEquals("REQUEST_PURCHASE", request.getString("BILLING_REQUEST"));
		assertEquals(2, request.getInt("API_VERSION"));
		assertEquals("com.brarirel.games.zombievsknife", request.getString("PACKAGE_NAME"));
		assertEquals("coins", request.getString("ITEM_ID"));
		assertEquals("inapp", request.getString("ITEM_TYPE"));
		// Only one request at this point: without a purchase intent, the service does not send
		// again on its own.
		assertEquals(1, store.requests.size());
		// no purchase intent: the purchase stays pending and goes to the store again
		service.processPendingPurchases();
		assertEquals("coins", store.requests.get(1).getString("ITEM_ID"));

		// The signed JSON holds one order, n1 for coins in state 0; the broadcast leads to start
		// commands that deliverUntil hands to the service.
		Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
		changed.putExtra("inapp_signed_data", "{\"nonce\":1,\"orders\":[{\"notificationId\":\"n1\",\"productId\":\"coins\",\"purchaseState\":0}]}");
		changed.putExtra("inapp_signature", "sig");
		app.sendBroadcast(changed);
		// The size is already 2 after the resend above, so this returns after one pass has drained
		// the commands the broadcast queued.
		deliverUntil(service, () -> store.requests.size() > 1);
		Bundle confirm = store.requests.get(store.requests.size() - 1);
		assertEquals("CONFIRM_NOTIFICATIONS", confirm.getString("BILLING_REQUEST"));
		// The confirmation lists exactly the notification id of the single order.
		assertEquals(Arrays.asList("n1"), Arrays.asList(confirm.getStringArray("NOTIFY_IDS")));
		assertEquals("coins|0", iab.getLatestItem());

		// subscribeToItem only queues a start command; the test checks that intent and never
		// delivers it.
		GooglePlay.getInstance().subscribeToItem("monthly");
		Intent subscribe = shadowOf(app).getNextStartedService();
		assertEquals("com.android.vending.billing.PURCHASE_STATE_START", subscribe.getAction());
		assertEquals("monthly", subscribe.getStringExtra("product_id"));
		assertEquals("subs", subscribe.getStringExtra("product_type"));
		// Stopping also goes through a start command, and delivering that command makes the
		// service stop itself.
		GooglePlay.getInstance().stopService();
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, startId++);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void debugLevelIsSetOnlyOnceButMinusOneLeavesItOpen() throws Exception {
		// -1 leaves the level open, so 1 is still accepted; after that, any further change throws.
		iab.setDebugLevel(-1);
		iab.setDebugLevel(1);
		try {
			iab.setDebugLevel(2);
			fail();
		} catch (Exception expected) {
		}
	}
}
