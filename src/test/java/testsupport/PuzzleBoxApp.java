package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the puzzle-box app's part: its package and its user-info provider. */
public class PuzzleBoxApp extends ContentProvider {
	/** The auto key of the one user row, or null for no row. */
	private static String s_autoKey;

	public static void install() {
		PackageInfo info = new PackageInfo();
		// The provider below is registered under this same name as its authority.
		info.packageName = "cn.brirovia.puzzlebox.sdk";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Sets up the provider with one user row holding the auto key, or with no row for null. */
	public static void userInfo(String p_autoKey) {
		// Static because Robolectric creates the provider instance; set before setup, read at
		// every query.
		s_autoKey = p_autoKey;
		Robolectric.setupContentProvider(PuzzleBoxApp.class, "cn.brirovia.puzzlebox.sdk");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Columns come from the caller's projection, which must name exactly four, the fourth
		// taking the auto key, or addRow throws.
		MatrixCursor cursor = new MatrixCursor(projection);
		if (s_autoKey != null)
			cursor.addRow(new Object[] { 1, "user-1", "Nick", s_autoKey });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes are accepted and ignored.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
