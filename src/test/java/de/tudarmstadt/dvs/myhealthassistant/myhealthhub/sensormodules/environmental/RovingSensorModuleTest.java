/*
 * Exercises the roving module through the real manager binder with the roving server service
 * registered first. Setup enables the module and waits for port 8080 to open, and teardown
 * disables it and waits for the port to close, so consecutive tests do not collide on the port.
 * The tests check the management broadcasts sent on enable and disable, and the rebinding and mail
 * that follow a lost server connection.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensormodules.environmental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.Host;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.custom.MSensorContract;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.AbstractChannel;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.management.Advertisement;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.management.Unadvertisement;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.sensorreadings.environmental.presence.OccupancyEvent;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.services.SensorModuleManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The roving module, enabled through the real SensorModuleManager. */
@RunWith(RobolectricTestRunner.class)
public class RovingSensorModuleTest {
	private SensorModuleManager.SensorModuleManagerBinder manager;

	@Before
	public void enable() throws Exception {
		manager = (SensorModuleManager.SensorModuleManagerBinder) Host.bind(SensorModuleManager.class);
		// Registered before enabling so the module's bindService receives this server service's
		// binder.
		Host.bind(RovingSensorsHTTPServer.class);
		manager.enableRovingSensorModule(true);
		// The server comes up asynchronously; waiting for the port keeps the tests from racing its
		// start.
		Host.idleUntil(Host::rovingServerAnswers);
	}

	@After
	public void disable() throws Exception {
		manager.enableRovingSensorModule(false);
		// In the first test the module is already disabled here, and the manager ignores the
		// second disable.
		Host.idleUntil(() -> !Host.rovingServerAnswers());
	}

	@Test
	public void enablingAdvertisesAndServesDisablingStops() throws Exception {
		// Enabling is expected to have sent an Advertisement for the occupancy type on MANAGEMENT.
		Advertisement ad = (Advertisement) Host.lastEvent(AbstractChannel.MANAGEMENT);
		assertEquals(OccupancyEvent.EVENT_TYPE, ad.advertisedEventType);
		assertTrue(manager.isActiveModule(MSensorContract.S_ROVING_ID));

		// Disabling destroys the module, which should send an Unadvertisement; being newer, it
		// replaces the advertisement as the last MANAGEMENT event.
		manager.enableRovingSensorModule(false);
		Unadvertisement unAd = (Unadvertisement) Host.lastEvent(AbstractChannel.MANAGEMENT);
		assertEquals(OccupancyEvent.EVENT_TYPE, unAd.advertisedEventType);
		assertFalse(manager.isActiveModule(MSensorContract.S_ROVING_ID));
		// the closed socket takes no more connections once the server thread's accept has ended
		Host.idleUntil(() -> !Host.rovingServerAnswers());
	}

	@Test
	public void lostServerIsBoundAgainAndMailed() throws Exception {
		// A local SMTP test server with a user account, so the mail sent after the disconnect can
		// be received and inspected.
		GreenMail mailServer = new GreenMail(ServerSetupTest.SMTP);
		mailServer.setUser("notifier@mailbox.example", "PASSWORD");
		mailServer.start();
		// GMailSender reads these properties when it is built, so they must be set before the
		// disconnect below for mail to reach the local server.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		try {
			List<ServiceConnection> bound = shadowOf(Host.app()).getBoundServiceConnections();
			int binds = bound.size();
			// The newest bound connection, taken as the roving module's because it bound last
			// during setup.
			ServiceConnection roving = bound.get(binds - 1);
			roving.onServiceDisconnected(null);

			// One more binding shows the module bound the server again after the loss.
			assertEquals(binds + 1, shadowOf(Host.app()).getBoundServiceConnections().size());
			assertTrue(mailServer.waitForIncomingEmail(10000, 1));
			assertEquals("RovingServer", mailServer.getReceivedMessages()[0].getSubject());
		} finally {
			// Cleared in finally so later tests build senders with the default host and port even
			// if an assert failed.
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
			mailServer.stop();
		}
	}
}
