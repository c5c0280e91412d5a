/*
 * Drives the roving HTTP server over real sockets on local port 8080, with a RovingSensorModule
 * initialized and started directly. Each test relies on setup waiting for the port to open and
 * teardown waiting for it to close. Raw requests are written, and readings are checked through the
 * broadcasts the module sends on RECEIVER. The cases cover the index page, which user agents turn
 * posts into occupancy events, a body that arrives in two writes, unbinding, and an outgoing
 * request to port 80.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensormodules.environmental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.Host;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.AbstractChannel;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.sensorreadings.environmental.presence.OccupancyEvent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The roving server on port 8080, started and stopped by its module as SensorModuleManager does. */
@RunWith(RobolectricTestRunner.class)
public class RovingSensorsHTTPServerTest {
	private RovingSensorModule module;

	@Before
	public void startServer() throws Exception {
		// Registered first so the module's bindService gets this server service's binder.
		Host.bind(RovingSensorsHTTPServer.class);
		module = new RovingSensorModule(Host.app());
		module.initializeSensorModule();
		module.start();
		// Mirrors the manager's createModule followed by start, then waits for the port to answer.
		Host.idleUntil(Host::rovingServerAnswers);
	}

	@After
	public void stopServer() throws Exception {
		module.destroySensorModule();
		Host.idleUntil(() -> !Host.rovingServerAnswers());
	}

	private static String post(String userAgent, String body) {
		// Content-Length is body.length(), which equals the byte count only because the bodies are
		// ASCII, e.g. "true" gives 4. The Referer and Date values become the event's producer and
		// time of measurement.
		return "POST / HTTP/1.1\r\nHost: 127.0.0.1\r\nUser-Agent: " + userAgent + "\r\nReferer: roving-01\r\n"
				+ "Date: Tue, 15 Dec 2026 10:00:00 GMT\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
	}

	@Test
	public void getAnswersTheIndexPage() throws Exception {
		String answer = Host.request("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
		assertTrue(answer.startsWith("HTTP/1.1 200 OK"));
		assertTrue(answer.contains("This port is listening for environmental sensing readings."));
	}

	@Test
	public void wifiSensorPostBecomesAnOccupancyEvent() throws Exception {
		Host.request(post("Mozilla/5.0", "true"));
		// A browser user agent gives no reading; null also shows that no earlier RECEIVER
		// broadcast exists in this test.
		assertNull(Host.lastEvent(AbstractChannel.RECEIVER));

		Host.request(post("WiFly-WiFi-Sensor/2.3", "true"));
		OccupancyEvent evt = (OccupancyEvent) Host.lastEvent(AbstractChannel.RECEIVER);
		assertTrue(evt.occupied);
		// The producer comes from the Referer header and the measurement time from the Date
		// header.
		assertEquals("roving-01", evt.producerID);
		assertEquals("Tue, 15 Dec 2026 10:00:00 GMT", evt.timeOfMeasurement);

		// a sensor of the home's configuration, as the server hands its reading to the module
		module.mHandler.obtainMessage(RovingSensorModule.ROVING_SENSOR_READING,
				new RovingSensorReading("roving-02", "00:06:66:00:00:02", false, "now")).sendToTarget();
		// The message is handled on the module's handler when lastEvent idles the looper;
		// location, object and name come from the home configuration for this MAC.
		evt = (OccupancyEvent) Host.lastEvent(AbstractChannel.RECEIVER);
		assertEquals("00:06:66:00:00:02", evt.sensorID);
		// The id follows EventUtils' type_producer_time_count layout, with the sensor's MAC in the
		// producer slot.
		assertTrue(evt.eventID.startsWith(OccupancyEvent.EVENT_TYPE + "_00:06:66:00:00:02_"));
		assertEquals("bedroom bed bed false", evt.location + " " + evt.object + " " + evt.objectName + " " + evt.occupied);
	}

	@Test
	public void postWhoseBodyArrivesLaterIsReadWhole() throws Exception {
		String request = post("WiFly-WiFi-Sensor/2.3", "true");
		try (Socket sensor = new Socket("127.0.0.1", 8080)) {
			sensor.setSoTimeout(10000);
			// Holds back the last 4 bytes, exactly the body "true", so the headers arrive first
			// and the body only after the pause.
			sensor.getOutputStream().write(request.substring(0, request.length() - 4).getBytes("UTF-8"));
			Thread.sleep(500);
			sensor.getOutputStream().write("true".getBytes("UTF-8"));
			sensor.getInputStream().readAllBytes();
		}
		// occupied is true only if the server waited for all Content-Length bytes instead of
		// parsing the empty first part.
		assertTrue(((OccupancyEvent) Host.lastEvent(AbstractChannel.RECEIVER)).occupied);
	}

	@Test
	public void stoppedModuleUnbindsOnceWhenDestroyed() {
		module.stop();
		module.destroySensorModule();
		// The test expects one unbind in total across stop and destroy.
		assertEquals(1, shadowOf(Host.app()).getUnboundServiceConnections().size());
	}

	@Test
	public void netbeatIsAnsweredWithAppOptions() throws Exception {
		// Listens on local port 80 with a backlog of 1, where the server is expected to send its
		// outgoing request.
		try (ServerSocket sender = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"))) {
			sender.setSoTimeout(10000);
			try (Socket roving = new Socket("127.0.0.1", 8080)) {
				roving.getOutputStream().write(post("WiFly", "UNKNOWN PARCELABLE_EXTRA_EVENT").getBytes("UTF-8"));
				try (Socket netbeat = sender.accept()) {
					String request = "";
					// Reads one char at a time until the closing brace, because the sender keeps
					// the connection open while it waits for a reply.
					while (!request.contains("}")) {
						request += (char) netbeat.getInputStream().read();
					}
					assertTrue(request.startsWith("POST / HTTP/1.1"));
					assertTrue(request.endsWith("{\"nvm_app_options\":\"0\"}"));
					// A 200 reply with an empty body lets the sender's request complete.
					netbeat.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
				}
			}
		}
	}
}
