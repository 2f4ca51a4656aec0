/*
 * Stands in for the market billing service during testing: each billing request Bundle becomes an
 * HTTP GET query to a configured script, and the script's answers are replayed as the same
 * broadcasts the market sends. The pending-purchase, notification and unconfirmed-purchase queues
 * from the base class are drained into FakeGoogleService, which holds one HttpRequest per request.
 * Its thread polls every queued request one character at a time. When a response is complete it
 * parses the pipe-separated text, broadcasts to BillingReceiver, and posts a message code to the
 * main-thread handler, which shows a toast or dialog. onCreate must run first so that the thread
 * and the handler exist.
 */
package com.android.vending.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

public class DebugBillingService extends BillingService
{
	/**
	 * Supplies a fresh nonce for each purchase-information request.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	private FakeGoogleService m_marketInterface;
	private static final String DEBUG_BILLING_URL = "http://10.0.0.22/billing/billing.php"; // change this url to match whatever machine the PHP script is running on.
	
	/**
	 * Static, so the worker thread reaches it through the registered service instance's
	 * getHandler; it is null until onCreate runs and is replaced each time onCreate runs.
	 */
	private static Handler m_mainHandler = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("DebugBillingService.onCreate()", "created DebugBillingService.");
		
		// Bound to the main looper so the worker thread can post toasts and dialogs, which must be
		// built on the UI thread. Codes 0 and 2 show a toast, and 1 and 4 show a dialog; any other
		// code does nothing. Each element is built on GooglePlay's target activity, so one must be
		// set.
		m_mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				AlertDialog messagebox;
				switch(msg.what)
				{
					case 0:
						Toast.makeText(GooglePlay.getTargetActivity(), "Purchase successful.", Toast.LENGTH_LONG).show();
					break;
					case 2:
						Toast.makeText(GooglePlay.getTargetActivity(), "Purchase refunded.", Toast.LENGTH_LONG).show();
					break;
					case 1:
						messagebox = new AlertDialog.Builder(GooglePlay.getTargetActivity()).create();
						messagebox.setTitle("Error");
						messagebox.setMessage("Your payment could not be processed. Sign in to your Google Wallet account to request support.");
						messagebox.setButton("OK",
								new DialogInterface.OnClickListener()
						{
									public void onClick(DialogInterface dialog, int whichButton)
									{
										dialog.dismiss();
									}
						});
						messagebox.show();
					break;
					case 4:
						messagebox = new AlertDialog.Builder(GooglePlay.getTargetActivity()).create();
						messagebox.setTitle("Item unavailable");
						messagebox.setMessage("The item you requested is not available for purchase.");
						messagebox.setButton("OK",
								new DialogInterface.OnClickListener()
						{
									public void onClick(DialogInterface dialog, int whichButton)
									{
										dialog.dismiss();
									}
						});
						messagebox.show();
					break;	
				}
			}
		};
		// Until this runs, m_marketInterface is null and both process methods return false.
		m_marketInterface = new FakeGoogleService();
		m_marketInterface.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DebugBillingService.onCreate()", "created DebugBillingService.");
		// The run loop stops at its next outer isInterrupted check; requests still queued are then
		// never read.
		m_marketInterface.interrupt();
	}
	
	@Override
	public boolean processPendingPurchases() {
		boolean result;
		if (m_marketInterface == null) {
			result = false;
		} else {
			result = true;
			// Drains the queue from the front, turning each product into a REQUEST_PURCHASE bundle
			// with ITEM_ID and ITEM_TYPE. No reply is awaited here, so the method returns true as
			// soon as the requests are queued.
			while (m_pendingPurchases.size() > 0) {
				GooglePlay.Product p = m_pendingPurchases.get(0);
				Log.d("DebugBillingService.sendPendingPurchases()", "Sending product '" + p.productId + "' to market.");
				
				final Bundle request = GooglePlay.getInstance().getRequestBundle("REQUEST_PURCHASE");
				request.putString("ITEM_ID", p.productId);
				request.putString("ITEM_TYPE", p.productType);
				m_marketInterface.sendBillingRequest(request);
				m_pendingPurchases.remove(0);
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
			while (m_notificationIds.size() > 0)
			{
				// Each notification ID gets its own GET_PURCHASE_INFORMATION request with its own
				// random nonce, so three queued IDs produce three HTTP requests.
				final long nonce = RANDOM.nextLong();
				final String[] notifyIds = {m_notificationIds.get(0)}; // need to change to get all of them.
				
				Log.d("DebugBillingService.processNotifications()", "Requesting purchase information. nonce: '" + nonce + "' notifyIds: '" + m_notificationIds.get(0) + "'");
				
				final Bundle request = GooglePlay.getInstance().getRequestBundle("GET_PURCHASE_INFORMATION");
				request.putLong("NONCE", nonce);
				request.putStringArray("NOTIFY_IDS", notifyIds);
				m_marketInterface.sendBillingRequest(request);
				m_notificationIds.remove(0);
			}
		}
		return result;
	}
	
	@Override
	public boolean processUnconfirmedPurchases()
	{
		// Sends CONFIRM_NOTIFICATIONS with the notification ID of each response's first order,
		// then removes that response. The result is true when entries are still in the list after
		// the loop.
		for(int i = 0; i < m_unconfirmedPurchases.size(); ++i)
		{
			JsonResponse response = m_unconfirmedPurchases.get(i);
			Log.d("DebugBillingService.processUnconfirmedPurchases()", "confirming product '" + response.orders.get(0).productId + "' to market.");
			
			final Bundle request = GooglePlay.getInstance().getRequestBundle("CONFIRM_NOTIFICATIONS");
			request.putStringArray("NOTIFY_IDS", new String[] { response.orders.get(0).notificationId } );
			m_marketInterface.sendBillingRequest(request);
			
			m_unconfirmedPurchases.remove(i);
		}
		return m_unconfirmedPurchases.size() > 0;
	}
	
	public Handler getHandler()
	{
		return m_mainHandler;
	}
	
	/**
	 * Worker thread that owns the list of in-flight HTTP requests; sendBillingRequest adds to the
	 * list from the caller's thread, and run reads and removes on this thread.
	 */
	public static class FakeGoogleService extends Thread
	{
		private ArrayList<HttpRequest> m_requests;
		
		/**
		 * Splits at every delimiter and keeps empty pieces, so the result has one more element
		 * than there are delimiters. For example, "a||b" split on '|' gives ["a", "", "b"], and an
		 * empty string gives [""].
		 */
		private ArrayList<String> splitString(String p_string, char p_delimiter)
		{
			final ArrayList<String> response = new ArrayList<String>();
			String responsePart = new String();
			for(int i = 0; i < p_string.length(); ++i)
			{
				if(p_string.charAt(i) == p_delimiter)
				{
					response.add(responsePart);
					responsePart = new String();
				} 
				else
				{
					responsePart += p_string.charAt(i);
				}
			}
			response.add(responsePart);
			return response;
		}
		
		public FakeGoogleService()
		{
			Log.d("FakeGoogleService.FakeGoogleService()", "Created FakeGoogleService thread");
			m_requests = new ArrayList<HttpRequest>();
		}
		
		@Override
		public void run()
		{
			// Each pass walks the list and calls run on each request, which reads one character. i
			// advances only when a request is still incomplete, because a finished request is
			// removed and the next one shifts into slot i.
			while(!this.isInterrupted())
			{
				for(int i = 0; i < m_requests.size(); )
				{
					final HttpRequest httpRequest = m_requests.get(i);
					if(httpRequest.run())
					{
						Log.d("FakeGoogleService.run()", "Request to " + httpRequest.getUrl() + " responded with: " + httpRequest.getBuffer());
						
						// Dispatch matches a substring of the full URL, which contains the
						// BILLING_REQUEST value from the query string.
						if(httpRequest.getUrl().contains("REQUEST_PURCHASE"))
						{
							// Expects notificationId|requestId|responseCode. For example,
							// "n1|42|0" gives notification n1, request 42 and code 0. A reply with
							// fewer than three fields, or non-numeric numbers, throws out of run
							// and ends the thread.
							final ArrayList<String> response = splitString(httpRequest.getBuffer(), '|');
							final long requestId = Long.parseLong(response.get(1).trim());
							final int responseCode = Integer.parseInt(response.get(2).trim());
							
							// Only code 0 adds an IN_APP_NOTIFY carrying field 0 as
							// notification_id; the RESPONSE_CODE broadcast below goes out for
							// every code.
							if(responseCode == 0)
							{
								final Intent intent = new Intent("com.android.vending.billing.IN_APP_NOTIFY");
								intent.setClass(GooglePlay.getCurrentContext(), BillingReceiver.class);
								intent.putExtra("notification_id", response.get(0));
								GooglePlay.getCurrentContext().sendBroadcast(intent);
							}
							
							final Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
							intent.setClass(GooglePlay.getCurrentContext(), BillingReceiver.class);
							intent.putExtra("request_id", requestId);
							intent.putExtra("response_code", responseCode);
							GooglePlay.getCurrentContext().sendBroadcast(intent);
							
							if(responseCode == 4)
							{
								// this result is a product not being valid.
								Message message = Message.obtain();
								message.what = 4;
								// The cast needs the instance registered in GooglePlay to be this
								// DebugBillingService.
								Handler handler = ((DebugBillingService)GooglePlay.getBillingServiceInstance()).getHandler();
								handler.sendMessage(message);
							}
						} 
						else
						if(httpRequest.getUrl().contains("GET_PURCHASE_INFORMATION"))
						{
							// triggering purchase events.
							final ArrayList<String> response = splitString(httpRequest.getBuffer(), '|');
							// Field 0 is the signed JSON data. The first purchaseState that
							// matches among 0, 1 and 2 picks message 0, 1 or 2: the success toast,
							// the error dialog or the refund toast. Any other state posts nothing,
							// but the broadcast below is still sent.
							if(response.get(0).contains("\"purchaseState\":0"))
							{
								Message message = Message.obtain();
								message.what = 0;
								Handler handler = ((DebugBillingService)GooglePlay.getBillingServiceInstance()).getHandler();
								handler.sendMessage(message);
							} else 
							if(response.get(0).contains("\"purchaseState\":1"))
							{
								Message message = Message.obtain();
								message.what = 1;
								Handler handler = ((DebugBillingService)GooglePlay.getBillingServiceInstance()).getHandler();
								handler.sendMessage(message);
							} else
							if(response.get(0).contains("\"purchaseState\":2"))
							{
								Message message = Message.obtain();
								message.what = 2;
								Handler handler = ((DebugBillingService)GooglePlay.getBillingServiceInstance()).getHandler();
								handler.sendMessage(message);
							}
							
							// Field 1 is passed on as the signature, so a reply without a '|'
							// throws here.
							final Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
							intent.setClass(GooglePlay.getCurrentContext(), BillingReceiver.class);
							intent.putExtra("inapp_signed_data", response.get(0));
							intent.putExtra("inapp_signature", response.get(1));
							GooglePlay.getCurrentContext().sendBroadcast(intent);
						}
						else if(httpRequest.getUrl().contains("CONFIRM_NOTIFICATIONS"))
						{
							
						}
						// Every finished request is removed whatever its type, including
						// confirmations, whose body is read and then dropped.
						m_requests.remove(i);
					} else
					{
						// increment counter only if the thread is busy waiting for response.
						++i;
					}
				}
			}
		}
		
		/**
		 * Flattens the bundle into a query string in keySet order. Scalars become key=value, with
		 * the value URL-encoded as UTF-8, and string arrays give one key[]=item pair per element.
		 * Every pair ends in '&'. For example, ITEM_ID p1 and NOTIFY_IDS {a,b} give
		 * ITEM_ID=p1&NOTIFY_IDS[]=a&NOTIFY_IDS[]=b&.
		 */
		public void sendBillingRequest(Bundle p_request)
		{
			String requestString = "";
			for(String key: p_request.keySet())
			{
				try
				{
					if(p_request.get(key) instanceof String[])
					{
						String[] values = (String[])p_request.get(key);
						for(String item : values)
						{
							requestString += key + "[]=" + item + "&";
						}
					} else
					{
						final String value = URLEncoder.encode(p_request.get(key).toString(), "UTF-8");
						requestString += key + "=" + value + "&";
					}
				} catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			// The HttpRequest constructor opens the connection, so the caller blocks on network
			// I/O before the request is queued.
			m_requests.add(new HttpRequest(DEBUG_BILLING_URL + "?" + requestString));
		}
		
		/**
		 * One GET whose body is read lazily: the constructor opens the stream, and each run call
		 * appends a single character to m_buffer.
		 */
		public static class HttpRequest
		{
			String m_urlString;
			private URL m_url;
			private InputStream m_inputStream;
			private InputStreamReader m_reader;
			private StringBuilder m_buffer;
			
			public HttpRequest(String p_url)
			{
				Log.d("HttpRequest.HttpRequest()", "Created HttpRequest for url: " + p_url);
				m_urlString = p_url;
				m_buffer = new StringBuilder();
				// try up to 5 times to open the connection.
				for(int i = 0; i < 5; ++i)
				{
					try
					{
						m_url = new URL(m_urlString);
					} catch(MalformedURLException e)
					{
						e.printStackTrace();
					}
					
					try
					{
						m_inputStream = m_url.openStream();
						m_reader = new InputStreamReader(m_inputStream);
					} catch(IOException e)
					{
						e.printStackTrace();
						// An I/O failure tries again and a success breaks out; after five failed
						// attempts m_reader is left null.
						continue;
					}
					break;
				}
			}
			
			/**
			 * Returns true once the end of the stream is reached. A read that throws leaves
			 * buffVal at 0, so a NUL character is appended, false is returned and the request is
			 * polled again.
			 */
			public boolean run()
			{
				int buffVal = 0;
				try
				{
					buffVal = m_reader.read();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				if(buffVal != -1)
				{
					m_buffer.append((char)buffVal);
				}
				return buffVal == -1;
			}
			public String getBuffer()
			{
				return m_buffer.toString();
			}
			public String getUrl()
			{
				return m_urlString;
			}
		}
	}
}
