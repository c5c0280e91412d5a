/*
 * Robolectric test helpers. bind creates a real service and registers its binder so that later
 * bindService calls from app code receive it. idleUntil runs the main looper while polling a
 * condition, lastEvent reads back recorded broadcasts, and the socket helpers talk to the roving
 * server on local port 8080. Tests call bind in setup, because the registration must exist before
 * the code under test binds.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.Event;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the host's part for the tests: hands a real service's binder to bindService. */
public class Host {
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static IBinder bind(Class<? extends Service> service) {
		Intent intent = new Intent(app(), service);
		// create runs the service's onCreate, and onBind is called directly with the same intent,
		// so this is the binder the service would give any client.
		IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
		// Later bindService calls for this component get this binder instead of starting another
		// service.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), service), binder);
		shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false); // as Android does
		return binder;
	}

	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of idling plus a 100 ms sleep, about 10 seconds in all; the sleep lets
		// background threads such as a server thread progress between rounds, and the assert below
		// fails the test if the condition never held.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The last event broadcast on the channel, or null. */
	public static Event lastEvent(String channel) {
		// Idling first runs posted work such as handler messages, so any broadcasts it sends are
		// recorded before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> intents = shadowOf(app()).getBroadcastIntents();
		// Walks backwards so the newest matching broadcast wins; intents on other channels are
		// skipped.
		for (int i = intents.size() - 1; i >= 0; i--) {
			if (channel.equals(intents.get(i).getAction())) {
				return (Event) intents.get(i).getSerializableExtra(Event.PARCELABLE_EXTRA_EVENT);
			}
		}
		return null;
	}

	public static boolean rovingServerAnswers() {
		// A successful connect alone counts as an answer; nothing is sent and the socket closes at
		// once.
		try (Socket s = new Socket("127.0.0.1", 8080)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Sends the request to the roving server and reads its answer to the end. */
	public static String request(String request) throws IOException {
		try (Socket s = new Socket("127.0.0.1", 8080)) {
			// A 10 second read timeout makes a server that never closes the connection fail the
			// test instead of hanging it.
			s.setSoTimeout(10000);
			s.getOutputStream().write(request.getBytes("UTF-8"));
			// readAllBytes returns only at end of stream, so the answer is whole only once the
			// server closes its side.
			return new String(s.getInputStream().readAllBytes(), "UTF-8");
		}
	}
}
