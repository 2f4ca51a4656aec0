package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brarirel.tools.GameHall.GameHall;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device's and the OS's part in the tests: network state, waiting on the UI thread, resets. */
public final class Device {
	private Device() {
	}

	public static void online(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline is no network at all (null), not a disconnected one; the active and wifi entries
		// are set alike.
		NetworkInfo wifi = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** Runs the UI thread's queue until the condition holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier p_condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Queued main-looper tasks run only when idled, so idle before each check; the sleep
			// lets other threads progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (p_condition.getAsBoolean())
				return;
			// fail throws, which ends the loop; the condition was already tried once more at the
			// deadline.
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The field of an object, or a static one when p_object is a Class, made accessible. */
	private static Field accessible(Object p_object, String p_field) throws ReflectiveOperationException {
		// A Class argument means a static field of that class. getDeclaredField sees only fields
		// declared on that class itself, not inherited ones.
		Class<?> type = p_object instanceof Class ? (Class<?>) p_object : p_object.getClass();
		Field field = type.getDeclaredField(p_field);
		field.setAccessible(true);
		return field;
	}

	/** Reads a field of an object, or a static one when p_object is a Class. */
	public static Object field(Object p_object, String p_field) {
		try {
			return accessible(p_object, p_field).get(p_object instanceof Class ? null : p_object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Sets a field of an object, or a static one when p_object is a Class (to reset the singletons
	 * that live on from test to test).
	 */
	public static void setField(Object p_object, String p_field, Object p_value) {
		try {
			accessible(p_object, p_field).set(p_object instanceof Class ? null : p_object, p_value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The first view of the type in the tree, or null. */
	public static <T extends View> T find(View p_view, Class<T> p_type) {
		// Depth-first in child order; the root itself counts.
		if (p_type.isInstance(p_view))
			return p_type.cast(p_view);
		if (p_view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) p_view).getChildCount(); i++) {
				T found = find(((ViewGroup) p_view).getChildAt(i), p_type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Whether the tag logged this message. */
	public static boolean logged(String p_tag, String p_message) {
		// Only an exact, whole-message match counts.
		return ShadowLog.getLogsForTag(p_tag).stream().anyMatch(item -> item.msg.equals(p_message));
	}

	/** A new GameHall, asking the server for the hall type again. */
	public static GameHall newGameHall() {
		// Both statics are cleared before getInstance, so no state from an earlier test is reused.
		setField(GameHall.class, "m_instance", null);
		setField(GameHall.class, "m_promotionLevel", -1);
		return GameHall.getInstance();
	}
}
