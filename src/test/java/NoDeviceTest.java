import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The program starts with no device plugged in. */
class NoDeviceTest extends Bench {
	@Test
	void noDeviceAtStartIsFoundOnceItIsUpAndOkIsPressed() throws Exception {
		open();
		until(() -> dialog("No Device") != null);
		assertEquals("None", text("snStringLabel"));
		device("0103");
		press(dialog("No Device"), "OK");
		until(() -> SN.equals(text("snStringLabel")));
		assertEquals("Model : USG-0103", text("modelLabel"));
	}
}
