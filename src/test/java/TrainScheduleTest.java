/*
 * Runs the TrainSchedule MIDlet in the emulator against one local server shared by the whole
 * class. The server's timetable holds one inbound route whose trains leave Lisle at :29 and :59 of
 * each hour and reach Chicago Union Sta 31 minutes later. The tests drive the route, station and
 * action lists and compare the shown times with lines built through Route's own display
 * formatting. They also check that a fetch to a silent proxy doesn't block the phone, and that
 * Back and Exit end the MIDlet. toActions gives each test a fresh Phone already on the Actions
 * list.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The TrainSchedule jobs, run in the emulator against the stand-in server. */
public class TrainScheduleTest {

	static HttpServer server;

	/** One Lisle to Chicago train at :29 and :59 of every hour, arriving 31 minutes later. */
	@BeforeClass
	public static void startServer() throws Exception {
		StringBuilder lisle = new StringBuilder("BNSF|inbound|Lisle");
		StringBuilder chicago = new StringBuilder("BNSF|inbound|Chicago Union Sta");
		// Minutes 29, 59, … 1439 give 48 trains. The 23:59 train arrives at minute 1470, which
		// time() wraps to 00:30.
		for (int minute = 29; minute < 24 * 60; minute += 30) {
			lisle.append('|').append(time(minute));
			chicago.append('|').append(time(minute + 31));
		}
		server = Phone.server(lisle + "\n" + chicago + "\n", "");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	static String time(int minuteOfDay) {
		return String.format("%02d:%02d", minuteOfDay / 60 % 24, minuteOfDay % 60);
	}

	/** What the times list must hold: the trains leaving Lisle after the given minute of the day. */
	static String[] trainsAfter(int minuteOfDay) {
		ArrayList<String> lines = new ArrayList<>();
		for (int minute = 29; minute < 24 * 60; minute += 30) {
			// Only trains leaving strictly after the given minute count, so a train at exactly
			// that minute is not expected.
			if (minute > minuteOfDay) {
				Route r = new Route();
				r.setStartTime(time(minute));
				r.setEndTime(time(minute + 31));
				// Building the expected lines with Route's display methods and the " - " joiner
				// matches what the server writes, without restating the 12-hour format here.
				lines.add(r.getDisplayStartTime() + " - " + r.getDisplayEndTime());
			}
		}
		return lines.toArray(new String[0]);
	}

	static int minuteNow() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}

	/** Routes, start, end, actions: as far as the "Actions" list. */
	static Phone toActions() {
		Phone phone = new Phone("TrainSchedule");
		phone.select("Train Routes", "BNSF");
		phone.select("From what station?", "Lisle");
		phone.select("To what station?", "Chicago Union Sta");
		phone.screen("Actions");
		return phone;
	}

	@Test
	public void browse() throws Exception {
		Phone phone = new Phone("TrainSchedule");
		assertArrayEquals(new String[] {"BNSF", "Metra/Milwaukee West"}, phone.entries("Train Routes"));
		phone.pauseAndResume();
		// The MIDlet orders its station list by this same guess, so the test asks TrainRoute for
		// the direction instead of fixing it.
		TrainRoute bnsf = TrainRoute.getTrainRoute("BNSF");
		int direction = bnsf.guessDirectionType();
		phone.select("Train Routes", "BNSF");
		String[] start = phone.entries("From what station?");
		assertEquals(27, start.length);
		assertArrayEquals(bnsf.getStationNames(direction), start);
		assertEquals(direction == TrainRoute.INBOUND ? "Aurora" : "Chicago Union Sta", start[0]);
		assertEquals(direction == TrainRoute.INBOUND ? "Chicago Union Sta" : "Aurora", start[26]);

		phone.select("From what station?", "Naperville");
		ArrayList<String> end = new ArrayList<>(Arrays.asList(phone.entries("To what station?")));
		// Reversed, the To list equals the whole From list, so it holds every station, Naperville
		// included.
		Collections.reverse(end);
		assertEquals(Arrays.asList(start), end);

		phone.select("To what station?", "Hinsdale");
		assertArrayEquals(new String[] {"Find Next Train", "Find by Time"}, phone.entries("Actions"));
	}

	@Test
	public void findNextTrain() {
		Phone phone = toActions();
		// The clock may pass a minute boundary between the select and the reading. The list is
		// accepted if it matches the trains after either reading.
		int before = minuteNow();
		phone.select("Actions", "Find Next Train");
		String[] trains = phone.entries("Lisle->Chicago Union Sta");
		int after = minuteNow();
		if (!Arrays.equals(trainsAfter(after), trains)) {
			assertArrayEquals(trainsAfter(before), trains);
		}
	}

	@Test
	public void fetchLeavesThePhoneFree() throws Exception {
		Phone phone = toActions();
		assertTrue(Phone.returnsWhileServerIsSilent(() -> phone.select("Actions", "Find Next Train")));
		phone.screen("Lisle->Chicago Union Sta");
	}

	@Test
	public void findByTimeOnAnotherDay() {
		Phone phone = toActions();
		phone.select("Actions", "Find by Time");
		DateField field = (DateField) ((Form) phone.screen("Please enter Date & Time")).get(0);
		// The form opens preset to the current moment, give or take a minute.
		assertTrue(Math.abs(field.getDate().getTime() - System.currentTimeMillis()) < 60000);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 8);
		tomorrow.set(Calendar.MINUTE, 0);
		field.setDate(tomorrow.getTime());
		phone.press("Please enter Date & Time", "Ok");
		String[] trains = phone.entries("Lisle->Chicago Union Sta");
		// At 08:00 tomorrow, the first train is the 08:29 one arriving at 09:00. This shows the
		// chosen date and time, not now, sets the cut-off.
		assertEquals("08:29 am - 09:00 am", trains[0]);
		assertArrayEquals(trainsAfter(8 * 60), trains);
	}

	@Test
	public void backStepsUpAndExitEnds() {
		Phone phone = toActions();
		phone.select("Actions", "Find Next Train");
		// Each Back goes one screen up, and Back on the route list ends the MIDlet. Exit, tried on
		// a fresh phone, ends it straight from Actions.
		phone.press("Lisle->Chicago Union Sta", "Back");
		phone.select("Actions", "Find by Time");
		phone.press("Please enter Date & Time", "Back");
		phone.press("Actions", "Back");
		phone.press("To what station?", "Back");
		phone.press("From what station?", "Back");
		phone.press("Train Routes", "Back");
		assertTrue(phone.ended());

		phone = toActions();
		phone.press("Actions", "Exit");
		assertTrue(phone.ended());
	}
}
