import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Every front-panel job, used as a person uses it, against the device stand-in (model LF44: 34.5 to 4400 MHz). */
class FrontPanelTest extends Bench {
	@BeforeAll
	static void start() throws Exception {
		// window() returns only after the set-up's Reg 0 line with a power code is logged, so
		// every test starts against a configured device.
		window("LF44");
	}

	static SpinnerNumberModel model(String name) {
		return get(name);
	}

	static AbstractButton button(String name) {
		return get(name);
	}

	/**
	 * The text field inside the spinner's default editor is where typed text and commitEdit() go.
	 */
	static JFormattedTextField field(String spinner) {
		return ((JSpinner.DefaultEditor) ((JSpinner) get(spinner)).getEditor()).getTextField();
	}

	/** No sweep runs; continuous sweep in step mode, power sweep off at 0 dBm, no offset, shortest dwell, output on. */
	@BeforeEach
	void idle() throws Exception {
		// All resets run in one Swing-thread task, so no other event comes between them.
		edt(() -> {
			button("conSweepButton").doClick();
			button("userStepButton").doClick();
			button("powerFromButton").doClick();
			model("powerFromNumModel").setValue(0);
			model("powerToNumModel").setValue(0);
			model("freqOffsetNumModel").setValue(0.0);
			// Using the model's own minimum keeps this right whatever the shortest dwell is.
			model("timeDelayNumModel").setValue(model("timeDelayNumModel").getMinimum());
			((JSlider) get("outputSlider")).setValue(1);
		});
		// The click makes the slider edit the start frequency. It is posted with invokeLater, and
		// the empty edt call after it waits until the Swing thread has handled it.
		click(field("freqStartSpinner"));
		edt(() -> {
		});
	}

	static void span(double start, double stop, double step) throws Exception {
		edt(() -> {
			// Stop goes to the 4400 MHz top first, so the new start never lies above the current
			// stop while it is being set.
			model("freqStopNumModel").setValue(4400.0);
			model("freqStartNumModel").setValue(start);
			model("freqStopNumModel").setValue(stop);
			model("userStepNumModel").setValue(step);
		});
	}

	static void sweep() throws Exception {
		edt(() -> button("sweepStartButton").doClick());
	}

	/** Presses the sweep button again, once the running sweep lets it be pressed, and waits for the sweep to end. */
	static void stop() throws Exception {
		until(() -> (boolean) get("sweepStart") && button("sweepStartButton").isEnabled());
		sweep();
		ended();
	}

	/** Waits until the sweep thread is done and the sweep button can be pressed again. */
	static void ended() throws Exception {
		until(() -> !(boolean) get("startStop") && button("sweepStartButton").isEnabled() && !button("sweepStartButton").isSelected());
	}

	/** Turns power sweep on towards the To power, and picks the mode. */
	static void powerSweep(int to, String mode) throws Exception {
		edt(() -> {
			button("powerToButton").doClick();
			model("powerToNumModel").setValue(to);
			button(mode).doClick();
		});
	}

	/**
	 * Waits for at least count lines after from and returns all of them, which may be more than
	 * count.
	 */
	static List<String> await(int from, int count) throws Exception {
		until(() -> lines(from).size() >= count);
		return lines(from);
	}

	static List<Double> freqs(int from) {
		return steps(from).stream().map(Step::mhz).collect(Collectors.toList());
	}

	static List<Double> range(int from, int to) {
		return IntStream.rangeClosed(from, to).mapToObj(f -> (double) f).collect(Collectors.toList());
	}

	/** The attenuations that the power lines of their own carry. */
	static List<Integer> powers(int from) {
		// A power line of its own is 4 followed by eight bits, and string characters 2 to 6 are
		// the attenuation in dB: 400101000 reads 01010, which is 10.
		return lines(from).stream().filter(l -> l.matches("4[01]{8}")).map(l -> Integer.parseInt(l.substring(2, 7), 2)).collect(Collectors.toList());
	}

	@Test
	void theDeviceIsFoundAndSetUp() {
		assertEquals(SN, text("snStringLabel"));
		assertEquals("Model : USG-LF44", text("modelLabel"));
		assertEquals("Start : 34.5 MHz", text("startFreqLabel"));
		assertEquals("Stop : 4400.0 MHz", text("stopFreqLabel"));
		// freqInitial(): Reg 5 down to Reg 1, then Reg 0 for the start frequency with the power code
		List<String> all = lines();
		// The set-up's Reg 0 line is the first one longer than 33 characters, since only it
		// carries a power code; the five lines before it are Reg 5 down to Reg 1.
		int initial = IntStream.range(0, all.size()).filter(i -> reg(all.get(i)) == 0 && all.get(i).length() > 33).findFirst().getAsInt();
		assertEquals(List.of(5, 4, 3, 2, 1, 0), all.subList(initial - 5, initial + 1).stream().map(Bench::reg).collect(Collectors.toList()));
		assertEquals(new Step(34.5, 0), steps(0).stream().filter(s -> s.db() >= 0).findFirst().get());
	}

	@Test
	void rfPowerTurnsTheOutputOffAndOn() throws Exception {
		int off = mark();
		edt(() -> ((JSlider) get("outputSlider")).setValue(0));
		// The checks look for the changed registers anywhere among the lines from the mark.
		List<String> sent = await(off, 6);
		// Off clears bit 5 of Reg 4 (…11011100 against …11111100 when on) and sets bit 5 of Reg 2
		// (…01100010 against …01000010).
		assertTrue(sent.stream().anyMatch(l -> reg(l) == 4 && l.endsWith("11011100")));
		assertTrue(sent.stream().anyMatch(l -> reg(l) == 2 && l.endsWith("01100010")));
		int on = mark();
		edt(() -> ((JSlider) get("outputSlider")).setValue(1));
		sent = await(on, 6);
		assertTrue(sent.stream().anyMatch(l -> reg(l) == 4 && l.endsWith("11111100")));
		assertTrue(sent.stream().anyMatch(l -> reg(l) == 2 && l.endsWith("01000010")));
	}

	@Test
	void freqOffsetMovesTheFrequency() throws Exception {
		span(1000, 1010, 1);
		int from = mark();
		edt(() -> model("freqOffsetNumModel").setValue(0.05));
		// The offset alone sends one Reg 0 line: the 1000 MHz start plus 0.05 MHz, at attenuation
		// 0.
		until(() -> steps(from).size() == 1);
		assertEquals(new Step(1000.05, 0), steps(from).get(0));
		// the output switched off and on again keeps the offset
		int on = mark();
		edt(() -> {
			((JSlider) get("outputSlider")).setValue(0);
			((JSlider) get("outputSlider")).setValue(1);
		});
		// Off and then on sends Reg 0 twice, and both lines still carry the offset.
		until(() -> steps(on).size() == 2);
		assertEquals(List.of(1000.05, 1000.05), freqs(on));
	}

	@Test
	void powerFromSetsTheAttenuator() throws Exception {
		int from = mark();
		edt(() -> model("powerFromNumModel").setValue(-10));
		// A From power of -10 dBm is sent as a power line of its own with attenuation 10 (01010).
		assertEquals(List.of("400101000"), await(from, 1));
		edt(() -> button("powerToButton").doClick());
		assertTrue(((JSpinner) get("powerToSpinner")).isEnabled());
		edt(() -> button("powerFromButton").doClick());
		assertFalse(((JSpinner) get("powerToSpinner")).isEnabled());
		// Each switch between To and From resends the same From attenuation, giving three
		// identical lines in all.
		assertEquals(List.of("400101000", "400101000", "400101000"), await(from, 3));
	}

	@Test
	void startStopAndTheSlider() throws Exception {
		span(1100, 2000, 1);
		edt(() -> model("freqStartNumModel").setValue(1000.0));
		// The slider counts 0.01 MHz steps, so 1000.0 MHz sits at 100000.
		assertEquals(100000, ((JSlider) get("freqSlider")).getValue());
		assertEquals("1000.0", ((JTextField) get("freqCurrentTextField")).getText());
		edt(() -> model("freqStopNumModel").setValue(900.0));
		// A stop below the start pulls the start down with it.
		assertEquals(900.0, model("freqStartNumModel").getValue());
		edt(() -> ((JSlider) get("freqSlider")).setValue(150000));
		// Slider value 150000 is 1500.0 MHz, and it goes to the start field because idle() clicked
		// that field.
		assertEquals(1500.0, model("freqStartNumModel").getValue());
		// After the stop field is clicked, the slider drives the stop and leaves the start alone.
		click(field("freqStopSpinner"));
		edt(() -> ((JSlider) get("freqSlider")).setValue(180000));
		assertEquals(1500.0, model("freqStartNumModel").getValue());
		assertEquals(1800.0, model("freqStopNumModel").getValue());
	}

	@Test
	void stepAndPoints() throws Exception {
		span(1000, 1010, 0.5);
		// From 1000 to 1010 MHz at 0.5 MHz there are 10 / 0.5 + 1 = 21 points.
		assertEquals(21, model("userPointNumModel").getValue());
		edt(() -> {
			button("userPointButton").doClick();
			model("userPointNumModel").setValue(6);
		});
		// With points chosen, 6 points over 10 MHz give a step of 10 / (6 - 1) = 2.0.
		assertEquals(2.0, model("userStepNumModel").getValue());
	}

	@Test
	void singleSweepRunsOnceAndReturnsToStart() throws Exception {
		span(1000, 1010, 1);
		edt(() -> button("sinSweepButton").doClick());
		int from = mark();
		sweep();
		ended();
		List<Double> expected = range(1000, 1010);
		// A single sweep visits 1000 to 1010 MHz and then sends the start once more.
		expected.add(1000.0);
		assertEquals(expected, freqs(from));
	}

	@Test
	void continuousSweepStartsAgainUntilStopped() throws Exception {
		span(1000, 1003, 1);
		int from = mark();
		sweep();
		// Nine steps are two full passes of 1000 to 1003 MHz plus the first step of a third pass,
		// which shows the sweep repeating.
		until(() -> steps(from).size() >= 9);
		stop();
		List<Double> expected = range(1000, 1003);
		expected.addAll(range(1000, 1003));
		expected.add(1000.0);
		assertEquals(expected, freqs(from).subList(0, 9));
	}

	@Test
	void singlePointSendsOneFrequency() throws Exception {
		span(1000, 1010, 1);
		edt(() -> button("sinPointButton").doClick());
		int from = mark();
		sweep();
		ended();
		// Single point sends the start frequency twice and no other frequency.
		assertEquals(List.of(1000.0, 1000.0), freqs(from));
		// MOD is read from bits 3 to 14 of the register value, as steps() reads it.
		assertTrue(lines(from).stream().anyMatch(l -> reg(l) == 1 && (bits(l) >> 3 & 0xFFF) == 25));
		assertTrue(lines(from).stream().anyMatch(l -> l.startsWith("800011000")));
	}

	@Test
	void hoppingAlternatesStartAndStopWithTheirPowers() throws Exception {
		span(1000, 1010, 1);
		edt(() -> model("powerFromNumModel").setValue(-2));
		powerSweep(-8, "hoppingButton");
		int from = mark();
		sweep();
		until(() -> steps(from).size() >= 4);
		stop();
		// From -2 dBm and To -8 dBm become attenuations 2 and 8, so start goes with 2 and stop
		// with 8.
		Step start = new Step(1000, 2), stop = new Step(1010, 8);
		assertEquals(List.of(start, stop, start, stop), steps(from).subList(0, 4));
	}

	@Test
	void powerSweepStepsTheAttenuatorAcrossTheSpan() throws Exception {
		span(1000, 1010, 1);
		powerSweep(-10, "sinSweepButton");
		int from = mark();
		sweep();
		ended();
		List<Integer> db = steps(from).stream().map(Step::db).collect(Collectors.toList());
		// The eleven steps from 1000 to 1010 MHz carry attenuations 0 to 10, one dB per step from
		// 0 dBm towards -10 dBm.
		assertEquals(IntStream.rangeClosed(0, 10).boxed().collect(Collectors.toList()), db.subList(0, 11));
	}

	@Test
	void timeDwellHoldsEachStep() throws Exception {
		span(1000, 1003, 1);
		edt(() -> model("timeDelayNumModel").setValue(300));
		int from = mark();
		sweep();
		until(() -> steps(from).size() >= 1);
		// Timing starts at the first step, so the time before the sweep begins is not counted.
		long first = System.nanoTime();
		// the fifth step is the start again, after four dwells
		until(() -> steps(from).size() >= 5);
		long took = (System.nanoTime() - first) / 1000000;
		stop();
		// The bound asks for at least three of the four 300 ms dwells.
		assertTrue(took >= 900, took + " ms");
	}

	@Test
	void aboutDialogShowsItsText() throws Exception {
		// click() posts a mouse-click event to the label whose text is "  ?  ", which opens the
		// About dialog.
		click(find(JLabel.class, "  ?  "));
		until(() -> dialog("About") != null);
		JDialog about = dialog("About");
		JEditorPane editor = find(about, JEditorPane.class, null);
		assertTrue(editor.isShowing());
		String text = editor.getDocument().getText(0, editor.getDocument().getLength());
		assertTrue(text.contains("Library") && text.contains("RXTX"), text);
		press(about, "OK");
		until(() -> dialog("About") == null);
	}

	// The rules that the jobs rest on

	@Test
	void startEqualToStopSetsTheFrequencyOnce() throws Exception {
		span(1000, 1000, 1);
		int from = mark();
		sweep();
		until(() -> steps(from).size() >= 2);
		stop();
		// The sweep runs until it is stopped, yet only two Reg 0 lines are sent, both at 1000 MHz.
		assertEquals(List.of(1000.0, 1000.0), freqs(from));
		// With start equal to stop, Reg 4 carries 10010010 in string characters 17 to 24.
		assertTrue(lines(from).stream().anyMatch(l -> reg(l) == 4 && l.substring(17, 25).equals("10010010")));
		assertTrue(lines(from).stream().anyMatch(l -> l.startsWith("800011000")));
	}

	@Test
	void singlePointPowerRampWrapsToTheFromPower() throws Exception {
		span(1000, 1010, 1);
		powerSweep(-3, "sinPointButton");
		int from = mark();
		sweep();
		until(() -> powers(from).size() >= 8);
		stop();
		// From 0 dBm towards -3 dBm the attenuation runs 0, 1, 2, 3 and then wraps to 0.
		assertEquals(List.of(0, 1, 2, 3, 0, 1, 2, 3), powers(from).subList(0, 8));
	}

	@Test
	void reg4IsSentAgainOnlyWhenTheBandChanges() throws Exception {
		span(1098, 1102, 1);
		edt(() -> button("sinSweepButton").doClick());
		int from = mark();
		sweep();
		ended();
		// dividers: 4 for the first step, 2 from 1100 MHz on, then 4 again when the device is set back to start
		List<Long> dividers = lines(from).stream().filter(l -> reg(l) == 4).map(l -> 1L << (bits(l) >> 20 & 7)).collect(Collectors.toList());
		// The divider is 2 to the power of bits 20 to 22. The 1098 MHz step uses 4, and from 1100
		// MHz on it is 2, so Reg 4 is resent only at those changes and when the device returns to
		// the start.
		assertEquals(List.of(4L, 2L, 4L), dividers);
	}

	@Test
	void stopTypedInTheFieldCountsPointsAsTheStepDoes() throws Exception {
		span(1000, 1010, 0.1);
		edt(() -> {
			// commitEdit() commits the typed text to the model.
			field("freqStopSpinner").setText("1000.3");
			field("freqStopSpinner").commitEdit();
		});
		assertEquals(1000.3, model("freqStopNumModel").getValue());
		// From 1000 to 1000.3 MHz at 0.1 MHz there are 0.3 / 0.1 + 1 = 4 points.
		assertEquals(4, model("userPointNumModel").getValue());
	}
}
