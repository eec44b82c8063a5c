import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** The device is unplugged while a sweep runs. */
class LostConnectionTest extends Bench {
	@Test
	void lostConnectionEndsTheSweepAndTheDeviceIsFoundAgain() throws Exception {
		Process device = window("2030");
		int from = mark();
		edt(() -> ((AbstractButton) get("sweepStartButton")).doClick());
		until(() -> steps(from).size() >= 2);
		unplug(device);
		until(() -> dialog("INFO") != null);
		assertFalse((boolean) get("sweepStart"));
		assertEquals("None", text("snStringLabel"));
		device("2030");
		until(() -> {
			// Either dialog may be showing while the program retries, so each poll presses OK on
			// whichever is open.
			for (String title : new String[] { "INFO", "No Device" }) {
				JDialog d = dialog(title);
				if (d != null)
					press(d, "OK");
			}
			return SN.equals(text("snStringLabel"));
		});
		assertEquals("Model : USG-2030", text("modelLabel"));
	}
}
