/*
 * Wraps GooglePlay billing in a single shared instance: initialize registers this object's
 * handler, the target activity and the application context with GooglePlay. purchaseItem picks a
 * billing service class and debug mode from the level fixed by setDebugLevel, then forwards the
 * purchase. Billing responses come back through the handler, which queues the first order's
 * product id with a status digit. getLatestItem drains that queue oldest first as "id|status"
 * strings.
 */
package com.brarirel.tools.iab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.DebugBillingService;
import com.android.vending.billing.GooglePlay;
import com.android.vending.billing.GooglePlayBillingService;

import java.util.ArrayList;

/**
 * Suppresses the lint warning raised by the non-static anonymous Handler below.
 */
@SuppressLint("HandlerLeak")
public class MenueIAB
{
	private static MenueIAB s_inst = null;
	
	//Event handler from GooglePlay thing.
	private Handler m_eventHandler = new Handler() {
    	@Override
    	public void handleMessage(Message p_msg)
    	{
    		// Codes 0, 1 and 2 are each stored with that same digit as the status; any other code
    		// is dropped.
    		switch(p_msg.what)
    		{
    		case 0:
	    		BillingService.JsonResponse jres = (BillingService.JsonResponse) p_msg.obj;
                // Only the first order of the response is recorded, so further orders in one
                // message are not queued.
                m_items.add(new itemStatus(jres.orders.get(0).productId, "0"));
    			break;
    		case 1:
    			jres = (BillingService.JsonResponse) p_msg.obj;
                m_items.add(new itemStatus(jres.orders.get(0).productId, "1"));
    			break;
    		case 2:
    			jres = (BillingService.JsonResponse) p_msg.obj;
                m_items.add(new itemStatus(jres.orders.get(0).productId, "2"));
    			break;
    		}
    	}
    };

    /**
     * -1 means "not set yet"; setDebugLevel accepts a value only while it is -1, so passing -1
     * leaves it open to another call.
     */
    private int m_debugLevel = -1;
    private ArrayList<itemStatus> m_items = new ArrayList<itemStatus>();
    private class itemStatus
    {
    	public String itemName;
    	public String status;
    	
    	public itemStatus(String p_itemName, String p_status)
    	{
    		this.itemName = p_itemName;
    		this.status = p_status;
    	}
    	
    	@Override
    	public String toString()
    	{
    		return this.itemName +  "|" + this.status;
    	}
    }
    
    /**
     * Only the first call creates the instance; later calls ignore their activity, and getInstance
     * returns null until this has run.
     */
    public static void	initialize(Activity p_activity)
    {
    	if (s_inst == null)
    		s_inst = new MenueIAB(p_activity);
    }
    
    public static MenueIAB getInstance()
    {
    	return s_inst;
    }
    
    public MenueIAB(Activity p_activity)
    {
		GooglePlay.setEventHandler(m_eventHandler);
		GooglePlay.setTargetActivity(p_activity);
		GooglePlay.setContext(p_activity.getApplicationContext());
    }
    
    public void purchaseItem(String p_item)
    {
    	// Level 0 selects the production service, 1 the debug service with debug mode off, and
    	// above 1 the debug service with debug mode on; -1 and other negatives configure nothing
    	// here.
    	if (m_debugLevel == 0)
    	{
    		GooglePlay.setDebugMode(false);
    		GooglePlay.setBillingService(GooglePlayBillingService.class);
    	}
    	else if (m_debugLevel == 1)
    	{
    		GooglePlay.setDebugMode(false);
    		GooglePlay.setBillingService(DebugBillingService.class);
    	}
    	else if (m_debugLevel > 1)
    	{
    		GooglePlay.setDebugMode(true);
    		GooglePlay.setBillingService(DebugBillingService.class);
    	}
    	
    	GooglePlay googlePlayInterface = GooglePlay.getInstance();
    	googlePlayInterface.purchaseItem(p_item);
    }
    
    public String getLatestItem()
    {
    	if (m_items.size() < 1)
    		return "";
    	
    	// Removes from the front, so entries come out in arrival order, for example
    	// "someProduct|1".
    	return m_items.remove(0).toString();
    }
    
    //THIS CAN ONLY BE CALLED ONCE. AS SOON AS THIS IS SET, IT CANNOT BE CHANGED AGAIN.
    public void setDebugLevel(int p_lvl) throws Exception
    {
    	if (m_debugLevel != -1)
    	{
    		throw new Exception("setDebugLevel can only be called once.");
    	}
    		
    	m_debugLevel = p_lvl;
    }
}
