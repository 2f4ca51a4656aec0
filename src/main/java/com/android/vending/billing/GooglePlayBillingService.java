/*
 * Talks to the market's billing service through a bound IMarketBillingService binder. onCreate
 * binds with BIND_AUTO_CREATE, and the connection callbacks store or clear the binder on the
 * instance registered in GooglePlay. Until the binder arrives, processPendingPurchases and
 * processNotifications return false. Purchases go out as REQUEST_PURCHASE and the returned
 * PURCHASE_INTENT is shown through GooglePlay, notification IDs become GET_PURCHASE_INFORMATION
 * requests, and purchased orders are confirmed with CONFIRM_NOTIFICATIONS.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.security.SecureRandom;

public class GooglePlayBillingService extends BillingService
{
	
	private static final SecureRandom RANDOM = new SecureRandom();
	private IMarketBillingService m_marketInterface;
	private MarketBillingServiceConnection m_marketConnection;
	
	@Override
	public void onCreate() {
		if(GooglePlay.isDebug())
		{
			Log.d("GooglePlayBillingService.onCreate()", "created GooglePlayBillingService.");
		}
		super.onCreate();
		
		m_marketConnection = new MarketBillingServiceConnection();
		// setPackage limits the bind to the market app's package.
		final Intent bindIntent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		bindIntent.setPackage("com.android.vending");
		if(!bindService(bindIntent, m_marketConnection, Context.BIND_AUTO_CREATE))
		{
			Log.d("GooglePlay.BillingService.onCreate()", "Could not bind to service.");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(GooglePlay.isDebug())
		{
			Log.e("GooglePlayBillingService.onDestroy()", "destroying GooglePlayBillingService.");
		}
		unbindService(m_marketConnection);
	}

	@Override
	public boolean processPendingPurchases() {
		boolean result;
		if (m_marketInterface == null) {
			result = false;
		} else {
			result = true;
			// A product stays at the head of the queue until its purchase screen launches. A
			// RemoteException or a failed UI launch loops again on the same product, while a
			// missing PURCHASE_INTENT stops the loop and leaves it queued. Any failure leaves
			// result false, even if later products succeed.
			while (m_pendingPurchases.size() > 0) {
				GooglePlay.Product p = m_pendingPurchases.get(0);
				if(GooglePlay.isDebug())
				{
					Log.d("BillingService.sendPendingPurchases()", "Sending product '" + p.productId + "' to market.");
				}
				Bundle bundle;
				try {
					final Bundle request = GooglePlay.getInstance().getRequestBundle("REQUEST_PURCHASE");
					request.putString("ITEM_ID", p.productId);
					request.putString("ITEM_TYPE", p.productType);
					bundle = m_marketInterface.sendBillingRequest(request);
				} catch (RemoteException e) {
					Log.e("GooglePlay.PurchaseInfo.sendToMarket()", e.getLocalizedMessage());
					e.printStackTrace();
					result = false;
					continue;
				}
				// The reply carries the intent that opens the market's purchase screen.
				PendingIntent pendingIntent = (PendingIntent)bundle.getParcelable("PURCHASE_INTENT");
				if (pendingIntent == null) {
					Log.e("GooglePlay.PurchaseInfo.sendToMarket()", "Error with getting parcel: " + p.productId);
					result = false;
					break;
				}
				else
				{
					if(GooglePlay.getInstance().showGooglePlayUI(pendingIntent))
					{
						m_pendingPurchases.remove(0);
					} else
					{
						Log.e("BillingService.sendPendingPurchases()", "There was an error processing your request.");
						result = false;
					}
				}
			}
		}
		return result;
	}

	@Override
	public boolean processNotifications() {
		boolean result;
		if (m_marketInterface == null) {
			result = false;
		} else {
			result = true;
			// An ID leaves the queue only after its request is sent; a RemoteException keeps it at
			// the head for the next pass of the loop.
			while (m_notificationIds.size() > 0)
			{
				final long nonce = RANDOM.nextLong();
				final String[] notifyIds = {m_notificationIds.get(0)}; // need to change to get all of them.

				if(GooglePlay.isDebug())
				{
					Log.d("BillingService.processNotifications()", "Requesting purchase information. nonce: '" + nonce + "' notifyIds: '" + m_notificationIds.get(0) + "'");
				}
				final Bundle request = GooglePlay.getInstance().getRequestBundle("GET_PURCHASE_INFORMATION");
				request.putLong("NONCE", nonce);
				request.putStringArray("NOTIFY_IDS", notifyIds);
				try
				{
					m_marketInterface.sendBillingRequest(request);
				} catch(RemoteException e)
				{
					Log.e("BillingService.processNotifications()", e.getLocalizedMessage());
					e.printStackTrace();
					result = false;
					continue;
				}
				m_notificationIds.remove(0);
			}
		}
		return result;
	}
	
	@Override
	public boolean processUnconfirmedPurchases()
	{
		// Entries whose first order has a purchaseState other than 0 stay in the list, and so does
		// an entry whose send throws. The result is true while anything remains; for example, a
		// single refunded entry keeps it true.
		for(int i = 0; i < m_unconfirmedPurchases.size(); )
		{
			JsonResponse response = m_unconfirmedPurchases.get(i);
			// only purchased orders get confirmed.
			if(response.orders.get(0).purchaseState == 0)
			{
				try
				{
					final Bundle request = GooglePlay.getInstance().getRequestBundle("CONFIRM_NOTIFICATIONS");
					request.putStringArray("NOTIFY_IDS", new String[] { response.orders.get(0).notificationId } );
					m_marketInterface.sendBillingRequest(request);
					m_unconfirmedPurchases.remove(i);
				} catch(RemoteException e)
				{
					Log.e("BillingService.processConfirmedPurchases()", e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			++i;
		}
		return m_unconfirmedPurchases.size() > 0;
	}

	/**
	 * Static, so it reaches the service through GooglePlay's registered instance; that instance
	 * must be a GooglePlayBillingService, or the cast fails.
	 */
	public static class MarketBillingServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			if(GooglePlay.isDebug())
			{
				Log.i("GooglePlayBillingService.MarketBillingServiceConnection.onServiceConnected()", "Connected to google play!");
			}
			
			GooglePlayBillingService serviceInstance = (GooglePlayBillingService)GooglePlay.getBillingServiceInstance();
			// Wraps the raw binder in the AIDL proxy; from now on the process methods can send
			// requests.
			serviceInstance.m_marketInterface = IMarketBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
			if(GooglePlay.isDebug())
			{
				Log.e("GooglePlayBillingService.MarketBillingServiceConnection.onServiceDisconnected()", "Disconnected to google play.");
			}
			GooglePlayBillingService serviceInstance = (GooglePlayBillingService)GooglePlay.getBillingServiceInstance();
			// With the binder cleared, the process methods return false until the service connects
			// again.
			serviceInstance.m_marketInterface = null;
		}
	}
}
