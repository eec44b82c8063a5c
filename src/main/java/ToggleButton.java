/*
 * A toggle button whose label and first selected state are set when it is built.
 */
import javax.swing.JToggleButton;

// 模式選擇用的切換按鈕，文字即為按鈕名稱
public class ToggleButton extends JToggleButton {
	private static final long serialVersionUID = 1L;

	public ToggleButton(String name, boolean selected) {
		super(name, selected);
	}
}
