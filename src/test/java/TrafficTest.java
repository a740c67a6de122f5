/*
 * Runs the Traffic MIDlet in the emulator against a local HTTP server that holds four travel-times
 * lines. It walks the road list, the direction choice, the filtered times, Back, an unanswered
 * fetch and Exit. Phone.server must run before new Phone so the proxy properties are already set
 * when the MIDlet fetches.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The Traffic job, run in the emulator against the stand-in server. */
public class TrafficTest {

	@Test
	public void travelTimesByStreetAndDirection() throws Exception {
		// The Kennedy line sits between Dan Ryan lines, so the Inbound list checked below tests
		// both the street filter and that file order is kept.
		HttpServer server = Phone.server("", "Dan Ryan|Inbound|95th to 31st: 17 min\n"
				+ "Kennedy|Inbound|O'Hare to Edens: 20 min\n"
				+ "Dan Ryan|Outbound|Circle to 31st: 7 min\n"
				+ "Dan Ryan|Inbound|31st to Circle: 9 min\n");
		try {
			Phone phone = new Phone("Traffic");
			assertArrayEquals(new String[] {"Kennedy", "Edens", "Dan Ryan", "Stevenson", "Eisenhower",
					"Lakeshore Drive N.", "LakeShore Drive S.", "I-57", "Bishop Ford", "Kingery"},
					phone.entries("Chicago Roads"));
			phone.pauseAndResume();
			phone.select("Chicago Roads", "Dan Ryan");
			assertArrayEquals(new String[] {"Inbound", "Outbound"}, phone.entries("Direction?"));
			phone.select("Direction?", "Inbound");
			assertArrayEquals(new String[] {"95th to 31st: 17 min", "31st to Circle: 9 min"},
					phone.entries("Travel Times"));
			phone.press("Travel Times", "Back");
			phone.select("Direction?", "Outbound");
			assertArrayEquals(new String[] {"Circle to 31st: 7 min"}, phone.entries("Travel Times"));

			phone.press("Travel Times", "Back");
			phone.press("Direction?", "Back");
			phone.select("Chicago Roads", "Kingery");
			// Kingery has no lines, and the fetch goes to a socket that never answers. The select
			// must still return within two seconds, and the phone must then be on the Direction?
			// screen.
			assertTrue(Phone.returnsWhileServerIsSilent(() -> phone.select("Direction?", "Inbound")));
			Thread.sleep(200);
			phone.screen("Direction?");

			phone.press("Direction?", "Exit");
			assertTrue(phone.ended());
		} finally {
			server.stop(0);
		}
	}
}
