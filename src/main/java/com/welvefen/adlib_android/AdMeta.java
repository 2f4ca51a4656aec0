package com.welvefen.adlib_android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

final class AdMeta {
	
	private static final String strings = "";

	private static final String[] strings2;

	static {
		// Entries are stored XOR-encoded with a five-value key and decoded once at class load.
		final String[] encoded = {
				"", "", "", "", "", "", "",
				"", "", "", "", "", "", "",
				"", "", "", "", "", "", "",
				"", "", "", "", "", "", "",
				"", "", "", "", "", "", "",
				"", "", "", "", "", "", "" };
		final int[] key = { 85, 117, 93, 54, 54 };
		final String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			final char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				chars[pos] = (char) (key[pos % 5] ^ chars[pos]);
			}
			decoded[index] = new String(chars).intern();
		}
		strings2 = decoded;
	}

	protected String adTitle = null;
	protected String adUrl = null;
	protected String adLink = null;
	private String adKey = null;
	private JSONObject jsonResponse = null;

	protected String adName;
	protected String adId;
	private String adLabel;
	protected int adStyle;

	protected int adCount;

	Context context;
	protected static int adMode = 0;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getAdMode() {
		return adMode;
	}

	public void setAdMode(int mode) {
		adMode = mode;
	}

	public AdMeta() {

	}

	public AdMeta(Context context) {
		this.context = context;

	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdKey() {
		return adKey;
	}

	public void setAdKey(String adKey) {
		this.adKey = adKey;
	}

	protected void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	protected void setAdLabel(String adLabel) {
		this.adLabel = adLabel;
	}

	protected String getAdLabel() {
		return adLabel;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdLink() {

		return adLink;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public int getAdStyle() {
		return adStyle;
	}

	public void setAdStyle(int adStyle) {
		this.adStyle = adStyle;
	}

	public int getAdCount() {
		return adCount;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}

	public long now() {

		return System.currentTimeMillis();
	}

	private void processAd(long startTime) {

		String adContent = null;

		final int adStyle = this.adStyle;
		jsonResponse = new JSONObject();
		if (getAdMode() == 0) {
			adContent = strings2[41] + getAdKey();

		} else {

			if (networkListener != null) {
				networkListener.onNetworkActivityStart();
			}

			jsonResponse = AdUtil.requestAdJson(context, this.adUrl);
			
			
			if (jsonResponse == null) {
				if (networkListener != null) {
					networkListener.onNetworkActivityEnd();
				}
				if (networkListener != null) {
					networkListener.onNetworkError();
				}
				AdLog.debug(strings2[16]);
				return;
			} else {

				if (jsonResponse.length() == 0) {
					AdLog.debug(strings2[19] + this.adUrl);
				} else {
					AdLog.debug(strings2[7] + jsonResponse.toString());
				}

			}
			boolean canTry = jsonResponse.has(strings2[9]);
 
			if (canTry) {
				if (networkListener != null) {
					networkListener.onNetworkActivityEnd();
				}
				return;
			}

			
			
			if (jsonResponse != null) {
				try {
					AdFileCache adfileCache = AdFileCache.getInstance(context, null);
					String content="";
					if (jsonResponse.has(strings2[30])) {
						adfileCache.saveAd(this, jsonResponse.getString(strings2[30]));
					} else {
						adfileCache.saveAd(this, content);
					}
					adContent = jsonResponse.getString(strings2[34]);
					try {
						adContent = URLDecoder.decode(adContent,
								strings2[37]);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					jsonResponse.put(strings2[10], getAdKey());
					jsonResponse.put(strings2[17], 
							Integer.toString(getAdMode()));
					jsonResponse.put(strings2[6], getAdName());
					jsonResponse.put(strings2[5], getAdId());

				} catch (JSONException e1) {

					e1.printStackTrace();
				}
			}
		}
		if (adContent == null || "".equals(adContent)) {

		} else {
			intent = new Intent();

			switch (adStyle) {
			case 1:
			case 2:
				try {

					jsonResponse.remove(strings2[34]);

					intent = new Intent(context,
							AdActivity.class);
					intent.setData(Uri.parse(this.adUrl));
					intent.putExtra(strings2[18], adContent);
					intent.putExtra(strings2[27], AdUtil.extraData);

					intent.putExtra(strings2[38], jsonResponse.toString());
					AdLog.debug(strings2[35]
							+ jsonResponse.toString());

				} catch (NullPointerException e) {
					AdLog.debug(strings2[25]);
				}
				break;

			case 3:
				// Download ads are handed to the listener instead of starting an activity.
				try {
					String adTitle = "";
					if (jsonResponse.has(strings2[31])) {
						adTitle = jsonResponse.getString(strings2[31]);

						try {
							adTitle = URLDecoder.decode(adTitle,
									strings2[37]);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					if (adTitle == null || adTitle.trim().length() == 0)
						adTitle = strings2[11];
					jsonResponse.put(strings2[17], 
							Integer.toString(getAdMode()));
					jsonResponse.remove(strings2[34]);

					jsonResponse.remove(strings2[31]);

					if (startTime == -1)
						startTime = System.currentTimeMillis();

					long adEndTime = System.currentTimeMillis() / 1000;
					AdLog.debug(strings2[33] + adEndTime);

					String addScanInetUrl = AdUtil.buildReportUrl(context, 2, 
							jsonResponse, false);

					String addClickInetUrl = AdUtil.buildReportUrl(context, 3, 
							jsonResponse, false);
					String addInstallBeginInetUrl = AdUtil.buildReportUrlFromMap(context,
							0, new HashMap<String, String>(), false);
					if (networkListener != null) {
						networkListener.onAddScan(context, adContent,
								Long.toString(startTime), adTitle,
								jsonResponse.toString(), addScanInetUrl,
								addClickInetUrl, addInstallBeginInetUrl);
					}

				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 10:
			case 11:
				try {
					String trimmed = adContent.trim();
					intent.setAction(strings2[32]);
					intent.setData(Uri.parse(trimmed));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
            break;
        case 8:
        	 try {
				 adContent = strings2[8] + adContent;
		    intent.setAction(strings2[24]);
		    intent.setData(Uri.parse(adContent));
        	 } catch (Exception e) {
     			e.printStackTrace();
     		}
		     break;
        case 9:
    		String emailAdress = "";
    		String emailTitle = "";
    		if (adContent.contains("")) {
    			int markIndex = adContent.indexOf("");
    			emailAdress = adContent.substring(0, markIndex);
    			emailTitle = adContent.substring(markIndex + 1);
    		} else {
    			emailAdress = adContent;
    			emailTitle = strings2[39];
    		}
    		try {
    			intent.setAction(strings2[32]);
    			Uri data = Uri
    					.parse(strings2[40] + emailAdress + "" + emailTitle
    							+ strings2[15]);
    			intent.setData(data);

    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		break;
        case 12:
    		String tel = null;
    		String mCallText = null;
    		if (adContent.contains("")) {
    			final int markIndex = adContent.indexOf("");
    			tel = adContent.substring(0, markIndex);
    			mCallText = adContent.substring(markIndex + 1);
    		}
    		try {
    			AdLog.debug(strings2[29] + tel + strings2[28]
    					+ mCallText);
    			intent.setAction(strings2[14]);
    			Uri data = Uri
    					.parse(strings2[22] + tel);
    			intent.putExtra(strings2[36], mCallText);
    			intent.setData(data);

    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		break;
        case 13:
    		try {
    			intent.setAction(strings2[13]);
    			Uri data = null;
    			String locX = null;
    			String locCInfo = null;
    			String locName = null;
    			if (adContent.contains("")) {
    				final String[] locInfo = splitAdParts(adContent);
    				locX = locInfo[0];
    				locCInfo = locInfo[1];
    				locName = locInfo[2];
    			}
    			data = Uri.parse(locX);
    			intent.setData(data);

    			final String[] marker = { locX };
    			intent.putExtra(strings2[23], marker

    			);
    			intent.putExtra(strings2[26], locName);
    			intent.putExtra(strings2[12], locCInfo);
    			intent.setType(strings2[21]);

    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		break;
		default:
			break;
			}
			if (adStyle != 3) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e1) {
					e1.printStackTrace();
					AdLog.error(strings2[20]
							+ adContent);

				}
			}
		}
		if (networkListener != null) {
			networkListener.onNetworkActivityEnd();
		}
	}

	public void startLoading(final long startTime) {
		if (this.adUrl == null || "".equals(adUrl)) {
			return;
		}
		if (AdUtil.isDirectLoad()) {
			new AdLoadThread(this).start();
			return;
		}
		if (this.adStyle == 3) {
			if (!AdEnvironment.isAvailable()) {
				Toast.makeText(context, strings2[4], Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		new Thread() {

			@Override
			public void run() {
				processAd(startTime);

			}
		}.start();
	}

	public void load() {
		startLoading(-1);

	}

	protected interface NetworkListener {
		void onNetworkActivityStart();

		void onNetworkActivityEnd();

		void onNetworkError();

		void onAddScan(Context context, String adContent, String startTime,
				String adTitle, String jsonResponse, String addScanInetUrl,
				String addClickInetUrl, String addInstallBeginInetUrl);
	}

	static String[] splitAdParts(String adContent) {
		final String[] ss = new String[3];
		int markIndex = adContent.indexOf("");
		ss[0] = adContent.substring(0, markIndex);
		adContent = adContent.substring(markIndex + 1);
		markIndex = adContent.indexOf("");
		ss[1] = adContent.substring(0, markIndex);
		ss[2] = adContent.substring(markIndex + 1);
		return ss;
	}

	NetworkListener networkListener;

	Intent intent;

	public NetworkListener getNetworkListener() {
		return networkListener;
	}

	public void setNetworkListener(NetworkListener networkListener) {
		this.networkListener = networkListener;
	}

	@Override
	public String toString() {
		return getAdTitle();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AdMeta) {
			return java.util.Objects.equals(this.toString(), ((AdMeta) o).toString());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(this.toString());
	}

	protected synchronized byte[] downloadBytes(Context context,
			String imgAddress, boolean useCache) {
		System.out.println(strings2[1]
				+ System.currentTimeMillis());
		byte[] displayImageFileContent = null;
		AdFileCache fileCache = AdFileCache.getInstance(context, null);
		if (fileCache.contains(imgAddress)) {
			displayImageFileContent = fileCache.read(imgAddress);
			return displayImageFileContent;
		}
		if (imgAddress == null || imgAddress.length() == 0) {
			return null;
		}
		URL url = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			url = new URL(imgAddress);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setUseCaches(useCache);
			conn.setDoInput(true);
			is = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] temp = new byte[512];
			int readLen = 0;
			while ((readLen = is.read(temp)) > 0) {
				buffer.write(temp, 0, readLen);
			}
			byte[] data = buffer.toByteArray();
			fileCache.write(imgAddress, data);
			displayImageFileContent = data;
		} catch (IOException e) {
			AdLog.warn(strings2[0] + imgAddress);
			return null;
		} catch (Error error) {
			System.out.println(strings2[3]);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		System.out.println(strings2[2]
				+ System.currentTimeMillis());
		return displayImageFileContent;
	}

}
