/*
 * Look for the RF power switch slider, keeping BasicSliderUI's painting.
 */
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

// RF Power 開關滑桿的外觀
public class SliderPowerUI extends BasicSliderUI {
	public SliderPowerUI(JSlider slider) {
		super(slider);
	}
}
