import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Test bench: the device stand-in under socat, the program's window, and what the device got. */
class Bench {
	/**
	 * socat makes this symlink, and the program uses it as its serial port.
	 */
	static final String PORT = new File("target/ttyDEV0").getAbsolutePath();
	static final Path LOG = Path.of("target/device.log");
	static final String SN = "SN0001";
	static Usg_gui gui;

	/** One Reg 0 line as the device reads it: frequency in MHz, attenuation in dB (-1: no power code). */
	record Step(double mhz, int db) {
	}

	/** Starts the stand-in and waits until it is up: it makes its log at start. */
	static Process device(String model) throws Exception {
		Files.deleteIfExists(LOG);
		Process p = socat("EXEC:java stubs/UsgDevice.java " + model + " " + SN + " " + LOG.toAbsolutePath());
		until(() -> Files.exists(LOG));
		return p;
	}

	/** Gives the far end a pseudo-terminal at PORT. */
	static Process socat(String far) throws Exception {
		// echo=0 keeps the pty from echoing the program's queries back as replies.
		Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, far).inheritIO().start();
		// Kills socat when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		until(() -> new File(PORT).exists());
		return p;
	}

	static void unplug(Process p) throws Exception {
		p.destroy();
		p.waitFor();
	}

	/** Starts the stand-in, then the program, and returns once the program has found the device and set it up. */
	static Process window(String model) throws Exception {
		Process device = device(model);
		open();
		// freqInitial() ends the set-up with the only Reg 0 line that carries a power code
		until(() -> steps(0).stream().anyMatch(s -> s.db() >= 0));
		return device;
	}

	/** Starts the program as main() does, pointed at PORT. */
	static void open() throws Exception {
		// Names PORT to RXTX as a serial port, since it is a pty link.
		System.setProperty("gnu.io.rxtx.SerialPorts", PORT);
		Usg_gui.main(new String[0]);
		// The Usg_gui is taken to be the first action listener of its conSweep button.
		gui = (Usg_gui) find(AbstractButton.class, "conSweep").getActionListeners()[0];
	}

	static String text(String label) {
		return ((JLabel) get(label)).getText();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(String name) {
		try {
			Field f = Usg_gui.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(gui);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	interface Action {
		void run() throws Exception;
	}

	/** Runs the action on the Swing thread, as a person's input would be, and passes on what it throws. */
	static void edt(Action action) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		Exception[] thrown = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] != null)
			throw thrown[0];
	}

	static void until(BooleanSupplier condition) throws Exception {
		// Polls every 20 ms and fails after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	static <T extends Component> T find(Class<T> type, String text) {
		for (Window w : Window.getWindows()) {
			T found = find(w, type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// A null text matches the first component of the type, searched depth-first.
			if (type.isInstance(child) && (text == null || text.equals(textOf(child))))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static String textOf(Component c) {
		return c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c instanceof JLabel ? ((JLabel) c).getText() : null;
	}

	static JDialog dialog(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	/** Presses a button of an open dialog, later, as a modal dialog's button blocks the Swing thread. */
	static void press(JDialog d, String button) {
		AbstractButton b = find(d, AbstractButton.class, button);
		SwingUtilities.invokeLater(b::doClick);
	}

	static void click(Component c) {
		// Queued on the Swing thread. An edt() call made after it returns only once the click has
		// run.
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
	}

	static List<String> lines() {
		try {
			return Files.exists(LOG) ? Files.readAllLines(LOG) : new ArrayList<>();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The number of lines the device has got so far: what a test sends comes after it. */
	static int mark() {
		return lines().size();
	}

	static List<String> lines(int from) {
		List<String> all = lines();
		// A mark past the end, as after the log was made anew, gives an empty list.
		return all.subList(Math.min(from, all.size()), all.size());
	}

	/** The 32 register bits of a register line, or -1 for any other line. */
	static long bits(String line) {
		// A register line is '8' and 32 bits, optionally followed by '4' and 8 power bits.
		return line.matches("8[01]{32}(4[01]{8})?") ? Long.parseLong(line.substring(1, 33), 2) : -1;
	}

	/** The register that a register line sets: its last three bits. */
	static int reg(String line) {
		long v = bits(line);
		return v < 0 ? -1 : (int) (v & 7);
	}

	/** The frequencies that the Reg 0 lines from index from on set, with MOD and divider read from all earlier lines. */
	static List<Step> steps(int from) {
		List<String> all = lines();
		List<Step> steps = new ArrayList<>();
		// Until a Reg 1 or Reg 4 line is seen, MOD 2500 and divider 1 are assumed.
		long mod = 2500, divider = 1;
		for (int i = 0; i < all.size(); i++) {
			String line = all.get(i);
			long v = bits(line);
			if (v < 0)
				continue;
			if ((v & 7) == 1)
				mod = (v >> 3) & 0xFFF;
			else if ((v & 7) == 4)
				divider = 1 << ((v >> 20) & 7);
			else if ((v & 7) == 0 && i >= from) {
				// 25 × (INT + FRAC / MOD) / divider, with INT in bits 15 to 30 and FRAC in bits 3
				// to 14. INT 160, FRAC 0 and divider 4 give 1000 MHz.
				double f = 25.0 * (((v >> 15) & 0xFFFF) + ((v >> 3) & 0xFFF) / (double) mod) / divider;
				// Rounded to 0.001 MHz. The attenuation is the 5 bits at characters 35 to 39.
				steps.add(new Step(Math.round(f * 1000) / 1000.0, line.length() > 33 ? Integer.parseInt(line.substring(35, 40), 2) : -1));
			}
		}
		return steps;
	}
}
