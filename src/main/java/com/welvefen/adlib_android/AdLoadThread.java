package com.welvefen.adlib_android;

import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

class AdLoadThread extends Thread {
	final AdMeta adMeta;

	AdLoadThread(AdMeta adMeta) {
		this.adMeta = adMeta;
	}


	private final static String[] strings;
	static {
		// Entries are stored XOR-encoded with a five-value key and decoded once at class load.
		final String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "" };
		final int[] key = { 127, 105, 70, 52, 33 };
		final String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			final char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				chars[pos] = (char) (key[pos % 5] ^ chars[pos]);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}

	@Override
	public void run() {
		InputStream is = null;
		String loadResult = null;
		final ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
		HttpURLConnection conn = null;
		final int adStyle = adMeta.adStyle;
		try {
			if (adMeta.networkListener != null) {
				adMeta.networkListener.onNetworkActivityStart();
			}

			URL connectUrl = new URL(adMeta.adUrl);

			if (AdUtil.networkType == 1
					|| AdUtil.networkType == 2) {
				conn = (HttpURLConnection) connectUrl.openConnection();
			} else if (AdUtil.networkType == 3) {

				conn = (HttpURLConnection) connectUrl
						.openConnection(new Proxy(Proxy.Type.HTTP,
								new InetSocketAddress(

								strings[10], 80)));
			}
			HttpURLConnection.setFollowRedirects(true);

			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.connect();
			sleep(600);
			is = conn.getInputStream();
			if (is != null) {
				byte[] buf = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					byteArrayStream.write(buf, 0, ch);
				}
				final byte[] responseInByteArray = byteArrayStream.toByteArray();
				loadResult = new String(responseInByteArray);
				AdLog.debug(strings[15]
						+ loadResult);

			} else {

			}

		} catch (MalformedURLException e) {
			AdLog.error(strings[4]
					+ adMeta.adUrl);
		} catch (IOException e) {
			AdLog.error(strings[14]
					+ adMeta.adUrl);
		} catch (InterruptedException e) {
			e.printStackTrace();
			AdLog.error(strings[21]
					+ adMeta.adUrl);

		} finally {
			try {
				if (byteArrayStream != null)
					byteArrayStream.close();
				if (is != null) {
					is.close();

				}

				if (conn != null) {
					conn.disconnect();
				}

			} catch (Exception e1) {
				AdLog.error(strings[6]
						+ loadResult);
			}
		}

		if (loadResult == null || "".equals(loadResult)) {

		} else {
			adMeta.intent = new Intent();

			switch (adStyle) {
			case 1:
			case 2:
				try {

					adMeta.intent = new Intent(adMeta.context,
							AdActivity.class);
					adMeta.intent.setData(Uri.parse(adMeta.adUrl));
					adMeta.intent.putExtra(strings[19], loadResult);
					adMeta.intent.putExtra(strings[3], AdUtil.extraData);

				} catch (NullPointerException e) {
					AdLog.debug(strings[8]);
				}
				break;
			case 3:

				try {
					adMeta.intent.setAction(strings[9]);
					adMeta.intent.setData(Uri.parse(loadResult));
				} catch (NullPointerException e1) {
					e1.printStackTrace();
				}

				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 10:
			case 11:
				try {
					String trimmed = loadResult.trim();
					adMeta.intent.setAction(strings[9]);
					adMeta.intent.setData(Uri.parse(trimmed));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				break;
			case 8:
				try {
					loadResult = strings[20] + loadResult;
					adMeta.intent.setAction(strings[22]);
					adMeta.intent.setData(Uri.parse(loadResult));

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 9:
				String emailAdress = "";
				String emailTitle = "";
				if (loadResult.contains("")) {
					int markIndex = loadResult.indexOf("");
					emailAdress = loadResult.substring(0, markIndex);
					emailTitle = loadResult.substring(markIndex + 1);
				} else {
					emailAdress = loadResult;
					emailTitle = strings[7];
				}
				try {
					adMeta.intent.setAction(strings[9]);
					Uri data = Uri
							.parse(strings[1] + emailAdress + "" + emailTitle
									+ strings[11]);
					adMeta.intent.setData(data);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 12:
				String telephonNumber = null;
				String messageText = null;
				if (loadResult.contains("")) {
					final int markIndex = loadResult.indexOf("");
					telephonNumber = loadResult.substring(0, markIndex);
					messageText = loadResult.substring(markIndex + 1);
				}
				try {

					AdLog.debug(strings[25] + telephonNumber + strings[12]
							+ messageText);
					adMeta.intent.setAction(strings[17]);
					Uri data = Uri

							.parse(strings[5] + telephonNumber);
					adMeta.intent.putExtra(strings[13], messageText);
					adMeta.intent.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 13:
				try {
					adMeta.intent.setAction(strings[0]);

					Uri data = null;
					String uri = null;
					String address_name = null;
					String iconName = null;
					if (loadResult.contains("")) {
						String[] tempStrings = AdMeta.splitAdParts(loadResult);
						uri = tempStrings[0];
						address_name = tempStrings[1];
						iconName = tempStrings[2];
					}
					data = Uri.parse(uri);
					adMeta.intent.setData(data);
					String[] uris = { uri

					};
					adMeta.intent.putExtra(strings[2], uris);
					adMeta.intent.putExtra(strings[24], iconName);
					adMeta.intent.putExtra(strings[23], address_name);
					adMeta.intent.setType(strings[16]);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			adMeta.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				adMeta.context.startActivity(adMeta.intent);
			} catch (Exception e1) {
				e1.printStackTrace();
				AdLog.error(strings[18] + loadResult);

			}
		}
		if (adMeta.networkListener != null) {
			adMeta.networkListener.onNetworkActivityEnd();
		}
	}
}
