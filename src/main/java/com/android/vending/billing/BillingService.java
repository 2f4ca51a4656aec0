/*
 * Receives purchase commands and store broadcasts as service start intents, sorts them by action
 * into three queues, and leaves the store calls to subclasses through three process hooks.
 * onCreate registers the running instance with the GooglePlay class so that class can reach it.
 * Purchase-state replies are parsed into orders, kept as unconfirmed, and the first order's state
 * is posted to GooglePlay's event handler when one is set. The service offers no binding.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the billing services: takes the purchase commands and the store's answers (handed on by
 * BillingReceiver) and leaves talking to the store to its subclasses.
 */
public abstract class BillingService extends Service
{
	/**
	 * These queues are only appended to in this class, by onStartCommand and purchaseStateChanged.
	 */
	protected ArrayList<GooglePlay.Product> m_pendingPurchases = new ArrayList<GooglePlay.Product>();
	protected ArrayList<String> m_notificationIds = new ArrayList<String>();
	protected ArrayList<JsonResponse> m_unconfirmedPurchases = new ArrayList<JsonResponse>();

	/**
	 * The signed purchase data the store sends with PURCHASE_STATE_CHANGED.
	 */
	public static class JsonResponse
	{
		public List<Order> orders = new ArrayList<Order>();

		public static class Order
		{
			public String notificationId;
			public String productId;
			public int purchaseState;
		}

		/**
		 * A missing orders array gives an empty list, while an order without purchaseState throws
		 * JSONException, which makes purchaseStateChanged log and drop the whole response.
		 */
		public JsonResponse(String p_signedData) throws JSONException
		{
			JSONArray jsonOrders = new JSONObject(p_signedData).optJSONArray("orders");
			for (int i = 0; jsonOrders != null && i < jsonOrders.length(); i++)
			{
				JSONObject jsonOrder = jsonOrders.getJSONObject(i);
				Order order = new Order();
				order.notificationId = jsonOrder.optString("notificationId", null);
				order.productId = jsonOrder.optString("productId", null);
				order.purchaseState = jsonOrder.getInt("purchaseState");
				orders.add(order);
			}
		}
	}

	public abstract boolean processPendingPurchases();
	public abstract boolean processNotifications();
	public abstract boolean processUnconfirmedPurchases();

	@Override
	public void onCreate()
	{
		super.onCreate();
		GooglePlay.setBillingServiceInstance(this);
	}

	@Override
	public IBinder onBind(Intent p_intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent p_intent, int p_flags, int p_startId)
	{
		// A null intent yields a null action, which matches no branch, so nothing is queued.
		String action = p_intent == null ? null : p_intent.getAction();
		if ("com.android.vending.billing.PURCHASE_STATE_START".equals(action))
		{
			m_pendingPurchases.add(new GooglePlay.Product(p_intent.getStringExtra("product_id"), p_intent.getStringExtra("product_type")));
			processPendingPurchases();
		}
		else if ("com.android.vending.billing.PURCHASE_STATE_STOP".equals(action))
		{
			stopSelf();
		}
		else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action))
		{
			m_notificationIds.add(p_intent.getStringExtra("notification_id"));
			processNotifications();
		}
		else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			Log.d("BillingService.onStartCommand()", "Request " + p_intent.getLongExtra("request_id", -1) + " answered " + p_intent.getIntExtra("response_code", -1));
		}
		else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
		{
			purchaseStateChanged(p_intent.getStringExtra("inapp_signed_data"));
		}
		// With START_NOT_STICKY, a killed service is not recreated until a new start command
		// arrives.
		return START_NOT_STICKY;
	}

	private void purchaseStateChanged(String p_signedData)
	{
		JsonResponse response;
		try
		{
			response = new JsonResponse(p_signedData);
		}
		catch (JSONException e)
		{
			Log.e("BillingService.purchaseStateChanged()", "Bad signed data: " + p_signedData, e);
			return;
		}
		// An empty order list is neither queued nor reported, because there is no first order to
		// take a state from.
		if (response.orders.isEmpty())
			return;
		m_unconfirmedPurchases.add(response);
		Handler handler = GooglePlay.getEventHandler();
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(response.orders.get(0).purchaseState, response));
		processUnconfirmedPurchases();
	}
}
