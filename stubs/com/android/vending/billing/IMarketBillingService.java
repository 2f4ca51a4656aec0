package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Google Play store's billing service interface. The store can't be had here:
 * a store bound in the same process (a Stub) is handed back as it is; no remote store is reached.
 */
public interface IMarketBillingService extends IInterface
{
	Bundle sendBillingRequest(Bundle p_request) throws RemoteException;

	public static abstract class Stub extends Binder implements IMarketBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder p_binder)
		{
			if (p_binder == null)
				return null;
			IInterface local = p_binder.queryLocalInterface(DESCRIPTOR);
			// Remote binders give null here; real AIDL stubs return a proxy.
			return local instanceof IMarketBillingService ? (IMarketBillingService) local : null;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
