/*
 * Sends launch, award and score requests from a game to the puzzle box app as explicit service
 * intents, opening the app's store page instead when it is not installed. Each public entry point
 * logs and returns early on bad input, then stores its listener in a static field and starts the
 * service with a bundle carrying the caller's package name and data. TacotyBoxApiReceiver reads
 * those static fields when the reply arrives, so a second request of the same kind replaces the
 * earlier listener.
 */
package cn.brirovia.puzzlebox.sdk.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class TacotyBoxAPI {
	/** Log tag */
	public static final String TAG = "TacotyBox";

	/** Launch game failed */
	public static final int LAUNCH_FAILED_NOT_INSTALLED = -1;

	/**
	 * Package-private so TacotyBoxApiReceiver can call them; each stays null until its matching
	 * request passes validation and the app is found installed.
	 */
	static TacotyBoxListener launchListener;
	static TacotyBoxListener submitAwardListener;
	static TacotyBoxListener submitScoreListener;

	/** Provider query check user info */
	public static final Uri CONTENT_URI = Uri
			.parse("content://cn.brirovia.puzzlebox.sdk/userInfo");

	/**
	 * Is already login.
	 */
	public static final boolean isLogedIn(Context context) {
		// Reads the provider's first row and treats the user as logged in only when its auto key
		// column holds a non-empty value; a null cursor, zero rows or a read error all give false.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				UserInfoColumns.QUERY_COLUMNS, null, null, null);
		String autoKey = "";
		if (cursor != null) {
			try {
				if (cursor.getCount() == 0) {
					return false;
				}
				cursor.moveToFirst();
				autoKey = cursor.getString(UserInfoColumns.AUTO_KEY_INDEX);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			// A null or empty (AUTO_LOGIN_KEY_DEF) auto key means no user is logged in.
			return autoKey != null && !PuzzleBox.AUTO_LOGIN_KEY_DEF.equals(autoKey);
		}

		return false;
	}

	/**
	 * Launch puzzle box To Profile Page.
	 */
	public static final void launchTacotyBoxProfilePage(Context context,
			TacotyBoxListener lis) {
		launchTacotyBox(context, PuzzleBox.ID_PROFILE,
				PuzzleBox.HIGHEST_SCORE_DEF, null, lis);
	}

	/**
	 * Launch puzzle box.
	 */
	public static final void launchTacotyBox(Context context,
			TacotyBoxListener lis) {
		launchTacotyBox(context, PuzzleBox.ID_GAMES,
				PuzzleBox.HIGHEST_SCORE_DEF, null, lis);
	}

	public static final void launchTacotyBox(Context context, int score,
			ArrayList<String> awards, TacotyBoxListener lis) {
		launchTacotyBox(context, PuzzleBox.ID_GAMES, score, awards, lis);
	}

	/**
	 * Starts the puzzle box service on the given page; pages other than the
	 * games page need a logged-in user.
	 */
	private static final void launchTacotyBox(Context context, int startItemId,
			int score, ArrayList<String> awards, TacotyBoxListener lis) {
		if (context == null) {
			Log.e(TAG, "Context must be not null.");
			return;
		}

		if (lis == null) {
			Log.e(TAG, "TacotyBoxListener must be not null.");
			return;
		}

		// Any id outside the five known pages falls back to the games page, e.g. 7 becomes
		// ID_GAMES (0).
		if (startItemId != PuzzleBox.ID_GAMES
				&& startItemId != PuzzleBox.ID_PROFILE
				&& startItemId != PuzzleBox.ID_RANK
				&& startItemId != PuzzleBox.ID_SETTINGS
				&& startItemId != PuzzleBox.ID_LOGIN) {
			startItemId = PuzzleBox.ID_GAMES;
		}

		boolean isLauncher = checkApkExist(context, PuzzleBox.PUZZLEBOX_PACKAGE_NAME);

		if (!isLauncher) {
			openTacotyBoxMarketURL(context);
		} else {
			// Stored before startService so the reply broadcast finds it; when the app is missing
			// the listener is neither stored nor called.
			launchListener = lis;
			Intent intent = new Intent(PuzzleBox.ACTION_PUZZLEBOX_START);
			intent.setClassName(PuzzleBox.PUZZLEBOX_PACKAGE_NAME, "cn.brirovia.puzzlebox.sdk.service.PuzzleboxForClientService");
			String packageName = context.getPackageName();
			Bundle datas = new Bundle();
			
			if (startItemId == PuzzleBox.ID_GAMES) {
				datas.putInt(PuzzleBox.START_ITEM_ID_KEY, startItemId);
			} else {
				// Profile, rank, settings and login pages are only requested for a logged-in user;
				// otherwise the service is asked for the games page.
				if (isLogedIn(context)) {
					datas.putInt(PuzzleBox.START_ITEM_ID_KEY, startItemId);
				} else {
					datas.putInt(PuzzleBox.START_ITEM_ID_KEY,
							PuzzleBox.ID_GAMES);
				}
			}

			datas.putString(PuzzleBox.PACKAGE_NAME, packageName);
			// Only positive scores are sent, so HIGHEST_SCORE_DEF (-1) from the no-score overloads
			// leaves the extra out.
			if (score > 0)
				datas.putInt(PuzzleBox.HIGHEST_SCORE, score);

			if (awards != null && awards.size() > 0)
				datas.putStringArrayList(PuzzleBox.AWARD_LIST,
						awards);
			intent.putExtras(datas);
			context.startService(intent);
		}
	}

	public final static void submitAward(Context context,
			ArrayList<String> awards, TacotyBoxListener lis) {
		if (context == null) {
			Log.e(TAG, "Context must be not null.");
			return;
		}

		// Checked before the listener, so a null list with a null listener logs only the list
		// error.
		if (awards == null
				|| (awards != null && awards.size() == 0))
		{
			Log.e(TAG, "Award list must be not null.");
			return;
		}

		if (lis == null) {
			Log.e(TAG, "TacotyBoxListener must be not null.");
			return;
		}

		boolean isLauncher = checkApkExist(context, PuzzleBox.PUZZLEBOX_PACKAGE_NAME);

		if (!isLauncher)
		{
			openTacotyBoxMarketURL(context);
		}
		else
		{
			submitAwardListener = lis;
			String packageName = context.getPackageName();
			Intent intent = new Intent(PuzzleBox.ACTION_PUZZLEBOX_SAVE_AWARD);
			intent.setClassName(PuzzleBox.PUZZLEBOX_PACKAGE_NAME, "cn.brirovia.puzzlebox.sdk.service.PuzzleboxForClientService");
			Bundle datas = new Bundle();
			datas.putString(PuzzleBox.PACKAGE_NAME, packageName);
			datas.putStringArrayList(PuzzleBox.AWARD_LIST, awards);
			intent.putExtras(datas);
			context.startService(intent);
		}
	}

	public final static void submitScore(Context context, int score,
			TacotyBoxListener lis) {
		if (context == null) {
			Log.e(TAG, "Context must be not null.");
			return;
		}

		// Zero or negative scores are rejected here, matching the launch path that only sends
		// scores above zero.
		if (score <= 0) {
			Log.e(TAG, "Highest score must be greater than 0.");
			return;
		}

		if (lis == null) {
			Log.e(TAG, "TacotyBoxListener must be not null.");
			return;
		}

		boolean isLauncher = checkApkExist(context, PuzzleBox.PUZZLEBOX_PACKAGE_NAME);

		if (!isLauncher)
		{
			openTacotyBoxMarketURL(context);
		}
		else
		{
			submitScoreListener = lis;
			String packageName = context.getPackageName();
			
			Intent intent = new Intent(PuzzleBox.ACTION_PUZZLEBOX_SAVE_SCORE);
			intent.setClassName(PuzzleBox.PUZZLEBOX_PACKAGE_NAME, "cn.brirovia.puzzlebox.sdk.service.PuzzleboxForClientService");
			Bundle datas = new Bundle();
			datas.putString(PuzzleBox.PACKAGE_NAME, packageName);
			datas.putInt(PuzzleBox.HIGHEST_SCORE, score);
			intent.putExtras(datas);
			context.startService(intent);
		}
	}

	/**
	 * Opens the store page for the puzzle box package; if no activity handles the market scheme,
	 * the failure is only logged and no listener hears of it.
	 */
	private static void openTacotyBoxMarketURL(Context context) {
		try {
			Uri uri = Uri.parse("market://details?id="
					+ PuzzleBox.PUZZLEBOX_PACKAGE_NAME);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Only an activity can start another in its own task
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TacotyBoxAPI.TAG, e.toString());
		}
	}

	/**
	 * Reports whether the package is installed; a null or empty name gives false without asking
	 * the package manager, and the not-found exception also maps to false.
	 */
	private static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// Only an installed package is found; one removed while its data is kept is not.
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packageName, 0);
			return info != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
