/*
 * Unit tests of TrainRoute.getRoutes and of Route's display times, run on a small hand-made
 * timetable without the emulator. Each row is a station followed by one time per train, with null
 * where that train doesn't stop. lines() joins the routes as "start-end" pairs so that a whole
 * answer can be compared as one string.
 */
import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The train server's look-up: TrainRoute.getRoutes and Route's display times. */
public class TrainRouteTest {

	/** BNSF with three trains each way; train 2 skips Lisle inbound, train 3 skips Chicago outbound. */
	static TrainRoute bnsf() {
		TrainRoute route = TrainRoute.getTrainRoute("BNSF");
		route.setInboundStations(new String[][] {
			{"Aurora", "06:00", "07:00", "17:05"},
			{"Lisle", "06:10", null, "17:15"},
			{"Chicago Union Sta", "06:50", "07:40", "17:55"}});
		route.setOutboundStations(new String[][] {
			{"Chicago Union Sta", "08:00", "12:30", null},
			{"Lisle", "08:40", "13:10", "19:00"},
			{"Aurora", "08:50", "13:20", "19:10"}});
		return route;
	}

	static Date at(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(2025, Calendar.MARCH, 3, hour, minute, 0);
		return c.getTime();
	}

	static String lines(Route[] routes) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < routes.length; i++) {
			b.append(routes[i].getStartTime()).append('-').append(routes[i].getEndTime()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void tableIsChosenByWhichStationComesFirstInbound() {
		// Lisle to Chicago uses the inbound table because Lisle comes first there, and train 2
		// drops out for lacking a Lisle time. The reverse trip uses the outbound table, where
		// train 3 has no Chicago time.
		assertEquals("06:10-06:50 17:15-17:55", lines(bnsf().getRoutes("Lisle", "Chicago Union Sta", at(5, 0))));
		assertEquals("08:00-08:40 12:30-13:10", lines(bnsf().getRoutes("Chicago Union Sta", "Lisle", at(5, 0))));
	}

	@Test
	public void onlyTrainsLeavingAfterTheMomentThatStopAtBothStations() {
		TrainRoute route = bnsf();
		// At 06:00 the 06:00 train is left out. At 06:59 Aurora to Lisle keeps only train 3, since
		// train 2 skips Lisle. At 19:00 the 19:00 departure gives nothing.
		assertEquals("07:00-07:40 17:05-17:55", lines(route.getRoutes("Aurora", "Chicago Union Sta", at(6, 0))));
		assertEquals("17:05-17:15", lines(route.getRoutes("Aurora", "Lisle", at(6, 59))));
		assertEquals("", lines(route.getRoutes("Lisle", "Aurora", at(19, 0))));
	}

	@Test
	public void displayTimesAreTwelveHour() {
		Route r = new Route();
		r.setStartTime("17:05");
		r.setEndTime("12:30");
		// Afternoon hours drop twelve and the leading zero, noon stays "12 pm", and the morning
		// time keeps its zero.
		assertEquals("5:05 pm", r.getDisplayStartTime());
		assertEquals("12:30 pm", r.getDisplayEndTime());
		r.setStartTime("09:30");
		assertEquals("09:30 am", r.getDisplayStartTime());
	}
}
