package com.android.vending.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the store's broadcasts (IN_APP_NOTIFY, RESPONSE_CODE, PURCHASE_STATE_CHANGED) on to the
 * billing service in use.
 */
public class BillingReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context p_context, Intent p_intent)
	{
		// The copy keeps the action and extras; only the target changes, to the class
		// GooglePlay.getBillingService() gives.
		Intent command = new Intent(p_intent);
		command.setClass(p_context, GooglePlay.getBillingService());
		p_context.startService(command);
	}
}
