/*
 * Holds the static state the billing classes share: the event handler, the debug flag, which
 * BillingService subclass to start and its running instance, the target activity and the context.
 * Its lazily created singleton builds the common request bundle, launches the market's purchase UI
 * from a PendingIntent, and starts the service with PURCHASE_STATE_START or PURCHASE_STATE_STOP
 * intents. setContext, setTargetActivity and setBillingService must be called before purchaseItem
 * or getRequestBundle, which dereference those fields.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public class GooglePlay {

	private static Handler m_handler;
	private static boolean m_isDebug;

	public static void setEventHandler(Handler p_handler)
	{
		m_handler = p_handler;
	}

	public static Handler getEventHandler()
	{
		return m_handler;
	}

	public static void setDebugMode(boolean p_val) {
		m_isDebug = p_val;
	}

	public static class Product
	{
		public String productId;
		public String productType;
		public int requestId;
		public Product(String p_productId, String p_productType)
		{
			productId = p_productId;
			productType = p_productType;
		}
	}

	/**
	 * The class each service intent targets, so setup can choose the debug or the market-backed
	 * service.
	 */
	private static Class<? extends BillingService> m_billingClass;
	public static void setBillingService(Class<? extends BillingService> p_serviceClass) {
		m_billingClass = p_serviceClass;
	}
	public static Class<? extends BillingService> getBillingService() {
		return m_billingClass;
	}

	/**
	 * Both the debug thread and the market connection cast this to their own subclass.
	 */
	private static BillingService m_serviceInstance;
	public static void setBillingServiceInstance(BillingService p_service) {
		m_serviceInstance = p_service;
	}
	public static BillingService getBillingServiceInstance() {
		return m_serviceInstance;
	}

	private static GooglePlay m_instance;
	private static Activity m_targetActivity;
	private static Context m_context;
	/**
	 * Parameter types of Activity.startIntentSender(IntentSender, Intent, int, int, int), used for
	 * the reflective lookup in showGooglePlayUI.
	 */
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] { IntentSender.class,
			Intent.class, int.class, int.class,
			int.class };
	
	public static void setTargetActivity(Activity p_currentActivity)
	{
		m_targetActivity = p_currentActivity;
	}

	public static void setContext(Context p_context) {
		m_context = p_context;
	}

	/**
	 * The private constructor also stores itself, so the first call both creates and registers the
	 * instance.
	 */
	public static GooglePlay getInstance() {
		if (m_instance == null) {
			m_instance = new GooglePlay();
		}
		return m_instance;
	}

	public static Context getCurrentContext() {
		return m_context;
	}
	
	public static Activity getTargetActivity() {
		return m_targetActivity;
	}

	public static boolean isDebug() {
		return m_isDebug;
	}

	private GooglePlay() {
		m_instance = this;
	}

	/**
	 * Every request starts with BILLING_REQUEST, API_VERSION 2 and the target activity's package
	 * name; callers then add the keys for their request type.
	 */
	public Bundle getRequestBundle(String p_requestType)
	{
		final Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", p_requestType);
		request.putInt("API_VERSION", 2);
		request.putString("PACKAGE_NAME", m_targetActivity.getPackageName());
		return request;
	}

	public boolean showGooglePlayUI(PendingIntent p_pendingIntent)
	{
		final Intent intent = new Intent();

		// Looked up by reflection; if the lookup fails, the method stays null and the
		// PendingIntent is sent directly instead.
		Method startIntentSender = null;
		try {
			startIntentSender = m_targetActivity.getClass().getMethod(
					"startIntentSender", START_INTENT_SENDER_SIG);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
		if (startIntentSender != null) {
			try {
				final Object[] startIntentSenderArgs = new Object[5];
				startIntentSenderArgs[0] = p_pendingIntent.getIntentSender();
				startIntentSenderArgs[1] = intent;
				// flagsMask, flagsValues and extraFlags are all zero, and the fill-in intent is
				// empty.
				startIntentSenderArgs[2] = Integer.valueOf(0);
				startIntentSenderArgs[3] = Integer.valueOf(0);
				startIntentSenderArgs[4] = Integer.valueOf(0);
				startIntentSender.invoke(m_targetActivity, startIntentSenderArgs);
			} catch (Exception e) {
				Log.e("GooglePlay.PurchaseInfo.sendToMarket()", "error starting activity", e);
				return false;
			}
		} else {
			try {
				p_pendingIntent.send(m_targetActivity, 0, intent);
			} catch (PendingIntent.CanceledException e) {
				Log.e("GooglePlay.PurchaseInfo.sendToMarket()", "error starting activity", e);
				return false;
			}
		}  
		
		return true;
	}
	
	/**
	 * Asks the configured service to start a purchase of type "inapp"; subscribeToItem differs
	 * only in the type "subs".
	 */
	public void purchaseItem(String p_productId)
	{
		Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_START");
		intent.setClass(GooglePlay.m_context, getBillingService());
		intent.putExtra("product_id", p_productId);
		intent.putExtra("product_type", "inapp");
		m_context.startService(intent);
	}
	
	public void subscribeToItem(String p_productId)
	{
		Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_START");
		intent.setClass(GooglePlay.m_context, getBillingService());
		intent.putExtra("product_id", p_productId);
		intent.putExtra("product_type", "subs");
		m_context.startService(intent);
	}
	
	/**
	 * Also goes through startService, as a PURCHASE_STATE_STOP action for the service to handle;
	 * it does not stop the service directly.
	 */
	public void stopService() {
		Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_STOP");
		intent.setClass(GooglePlay.m_context, getBillingService());
		m_context.startService(intent);
	}
}
