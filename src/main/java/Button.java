/*
 * A JButton whose label, selected state and enabled state are set when it is built.
 */
import javax.swing.JButton;

// 一般按鈕，文字即為按鈕名稱。按下時不會自行切換選取狀態：由呼叫者設定與讀取
public class Button extends JButton {
	private static final long serialVersionUID = 1L;

	public Button(String name, boolean selected, boolean enabled) {
		super(name);
		setSelected(selected);
		setEnabled(enabled);
	}
}
