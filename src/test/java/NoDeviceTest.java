import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The program starts with no device plugged in. */
class NoDeviceTest extends Bench {
	@Test
	void noDeviceAtStartIsFoundOnceItIsUpAndOkIsPressed() throws Exception {
		open();
		until(() -> dialog("No Device") != null);
		assertEquals("None", text("snStringLabel"));
		// the set-up for the model found changes the panel on the Swing thread only
		List<Boolean> onSwingThread = new CopyOnWriteArrayList<>();
		((SpinnerNumberModel) get("freqStartNumModel")).addChangeListener(e -> onSwingThread.add(SwingUtilities.isEventDispatchThread()));
		device("0103");
		// Pressing OK lets the program search for the device again.
		press(dialog("No Device"), "OK");
		until(() -> SN.equals(text("snStringLabel")));
		assertEquals("Model : USG-0103", text("modelLabel"));
		until(() -> !onSwingThread.isEmpty());
		assertFalse(onSwingThread.contains(false), onSwingThread.toString());
	}
}
