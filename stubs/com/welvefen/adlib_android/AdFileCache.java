package com.welvefen.adlib_android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the ad library's file cache: one file a key in the app's cache folder.
 */
final class AdFileCache {
	private static AdFileCache instance;
	private final File folder;

	private AdFileCache(File folder) {
		this.folder = folder;
		folder.mkdirs();
	}

	static synchronized AdFileCache getInstance(Context context, String folderName) {
		if (instance == null) {
			instance = new AdFileCache(new File(context.getCacheDir(), folderName == null ? "adcache" : folderName));
		}
		return instance;
	}

	private File fileOf(String key) {
		return new File(folder, Integer.toHexString(String.valueOf(key).hashCode()));
	}

	void saveAd(AdMeta ad, String content) {
		write(ad.getAdId(), content.getBytes());
	}

	boolean contains(String key) {
		return fileOf(key).exists();
	}

	byte[] read(String key) {
		File file = fileOf(key);
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int offset = 0;
			int count;
			while (offset < data.length && (count = in.read(data, offset, data.length - offset)) > 0) {
				offset += count;
			}
		} catch (IOException e) {
			return null;
		}
		return data;
	}

	void write(String key, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
			out.write(data);
		} catch (IOException e) {
			AdLog.warn("Could not cache " + key);
		}
	}
}
