import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpServer;

/**
 * Test harness: starts a MIDlet in MicroEmulator headless in this JVM, then reads and drives its
 * current screen as the phone would.
 */
class Phone {

	final MIDlet midlet;
	private final DisplayAccess display;

	Phone(String midletClass) {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/**
	 * Starts the stand-in server on the given timetable and travel-times lines and points the
	 * JVM's http proxy at it, as the start script does for the phone.
	 */
	static HttpServer server(String timetable, String travelTimes) throws IOException {
		Path t = Files.createTempFile("timetable", ".txt");
		Path tt = Files.createTempFile("traffic", ".txt");
		Files.writeString(t, timetable);
		Files.writeString(tt, travelTimes);
		HttpServer server = StandInServer.start(0, t, tt);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/**
	 * Takes the step while the proxy takes connections and never answers, and tells whether the
	 * step came back within two seconds. Closing the proxy then ends the waiting fetch.
	 */
	static boolean returnsWhileServerIsSilent(Runnable step) throws Exception {
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			Thread thread = new Thread(step);
			thread.start();
			thread.join(2000);
			return !thread.isAlive();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Pauses the MIDlet and resumes it, as the phone does around a call, and waits for its screen. */
	void pauseAndResume() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		access.pauseApp();
		access.startApp();
		CountDownLatch shown = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(shown::countDown);
		shown.await();
	}

	/** Waits until the screen titled so is shown, as screens change on the emulator's event thread. */
	Displayable screen(String title) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			Displayable current = display.getCurrent();
			if (current != null && title.equals(current.getTitle())) {
				return current;
			}
			Thread.yield();
		}
		fail("no screen \"" + title + "\"; shown: " + (display.getCurrent() == null ? null : display.getCurrent().getTitle()));
		return null;
	}

	String[] entries(String title) {
		List list = (List) screen(title);
		String[] entries = new String[list.size()];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = list.getString(i);
		}
		return entries;
	}

	/** Chooses an entry of the list titled so, as the phone's select key does. */
	void select(String title, String entry) {
		List list = (List) screen(title);
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				list.setSelectedIndex(i, true);
				display.commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		fail("no \"" + entry + "\" in " + title);
	}

	/** Presses the command labelled so on the screen titled so. */
	void press(String title, String label) {
		Displayable current = screen(title);
		Vector commands = display.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				display.commandAction(command, current);
				return;
			}
		}
		fail("no command " + label + " on " + title);
	}

	/** True once the MIDlet has ended and the emulator has gone back to its launcher. */
	boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}
}
