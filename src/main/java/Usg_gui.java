/*
 * Runs a Swing control panel for an RF source on a serial port, turning its settings into command
 * lines for the device. A 100 ms timer finds the device, resets the controls and sends the
 * starting registers; listeners write changes at once when idle, and sweeps run on a separate
 * thread in scanFreq. Frequencies become an integer part and a 12-bit fraction, packed as bit
 * strings into the shared reg table; lines carry "8" plus four register bytes, "4" plus an 8-bit
 * power code, or both. Listeners hand new settings to the sweep through shared fields and
 * resetFreq, and every write goes through sendCommand.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.FontUIResource;

import org.pushingpixels.substance.api.skin.SubstanceNebulaLookAndFeel;

/**
 * One instance owns the window, the register table reg and all shared state. Its comRxtx port
 * helper, created with the instance, is what sendCommand writes through, and the static frame owns
 * every dialog. The reg rows are rewritten in place: reg[0] for each frequency, reg[4][2] per
 * band, reg[4][0] and reg[2][0] by the output switch, and reg[1][1..0] by the modulus. Rows 3 and
 * 5 keep their initial values throughout.
 */
public class Usg_gui implements ActionListener {
	// 偵測作業系統
	static String osName = System.getProperty("os.name").toLowerCase();
	// 偵測換行符號
	static String newline = System.getProperty("line.separator");

	// RXTX副程式
	private RXTXReopen comRxtx = new RXTXReopen();
	// 建立主程式視窗
	private static JFrame frame = new JFrame("VENDOR USG");

	// 主視窗的變數定義
	private Button sweepStartButton;
	private Button powerFromButton;
	private Button powerToButton;
	private ToggleButton conSweepButton;
	private ToggleButton sinSweepButton;
	private ToggleButton sinPointButton;
	private ToggleButton hoppingButton;
	private ToggleButton userStepButton;
	private ToggleButton userPointButton;
	private JSpinner timeDelaySpinner;
	private JSpinner freqOffsetSpinner;
	private JSpinner powerFromSpinner;
	private JSpinner powerToSpinner;
	private JSpinner userStepSpinner;
	private JSpinner userPointSpinner;
	private JSpinner freqStartSpinner;
	private JSpinner freqStopSpinner;
	private SpinnerNumberModel timeDelayNumModel;
	private SpinnerNumberModel freqOffsetNumModel;
	private SpinnerNumberModel powerFromNumModel;
	private SpinnerNumberModel powerToNumModel;
	private SpinnerNumberModel userStepNumModel;
	private SpinnerNumberModel userPointNumModel;
	private SpinnerNumberModel freqStartNumModel;
	private SpinnerNumberModel freqStopNumModel;
	private JSlider outputSlider;
	private JSlider freqSlider;
	private JTextField powerCurrentText;
	private JTextField freqCurrentTextField;
	private JLabel snLabel;
	private JLabel snStringLabel;
	private JLabel modelLabel;
	private JLabel startFreqLabel;
	private JLabel stopFreqLabel;
	private JLabel powerCurrentLabel;
	private JLabel powerCurrentUnitLabel;

	/**
	 * Created on the first sweep start and then handed to each new sweep thread. Its run method
	 * keeps all working values in locals, so the single instance carries no state from one sweep
	 * to the next.
	 */
	private scanFreq scanFreqRunnable = null;

	// 版本資訊
	private static String currentVersion = "1.0.0.0";
	/**
	 * Dot-separated fields of the version string, set by setVersion. checkUpdate compares against
	 * them and mainWindowSet builds one icon per field, so setVersion must run before either of
	 * them.
	 */
	private static String[] verImagesStrings = null;

	// 每個暫存器由4個8位元字串組成，送出順序為 reg[n][3], reg[n][2], reg[n][1], reg[n][0]
	private String[][] reg = { { "00000000", "00011001", "00101100", "00000000" }, // Reg
																					// 0
												{ "00100001", "11001110", "00000000", "00001000" }, // Reg
																					// 1
												{ "01000010", "01111110", "00000000", "00011000" }, // Reg
																					// 2
												{ "00000011", "00000000", "10000000", "00000000" }, // Reg
																					// 3
												{ "11111100", "10010110", "11100001", "00000000" }, // Reg
																					// 4
												{ "00000101", "00000000", "00011000", "00000000" } }; // Reg
																						// 5

	// 定義掃描模式，預設：連續掃描
	FreqModeEnum sweepMode = FreqModeEnum.ConSweep;
	// 定義頻率輸入選擇模式，預設：起始
	FreqSliderMode freqSliderFocus = FreqSliderMode.FreqStart;
	// 連接埠相關的變數定義
	String port = "";
	/**
	 * Empty until the first device answers, so the first model code seen always differs from it
	 * and triggers full initialisation.
	 */
	String preModel = "";
	/**
	 * Set when a device answers and when a write fails in sendCommand; the timer uses it to queue
	 * the lost-connection dialog once, and the queued code clears it.
	 */
	private boolean connectChange = false;
	// 頻率輸入情況下的變數
	private boolean frequencyStep = true;
	/**
	 * True for fixed power (From level only), false for a power sweep from From to To; the From
	 * and To buttons switch it and raise resetFreq on a real change.
	 */
	private boolean dsaState = true;
	/**
	 * True while the sweep loop should keep running. The sweep button, a mode change (through that
	 * button), a failed write or the end of a single pass clear it. Listeners test it so that they
	 * write to the device directly only when no sweep is running.
	 */
	private boolean sweepStart = false;
	/**
	 * True while a sweep session is inside its loop; the mode handlers leave the stop spinner
	 * disabled while it is set.
	 */
	private boolean startStop = false;
	/**
	 * True only after the timer has fully initialised the controls for the connected model. The
	 * start and stop listeners skip their point-count work while it is false, and a failed write
	 * or a missing port clears it, which makes the next timer tick reinitialise everything.
	 */
	private boolean deviceReady = false;
	/**
	 * Raised by every listener that changes a sweep parameter; scanFreq clears it at the top of
	 * its loop and restarts from preStart with freshly computed power stepping.
	 */
	private boolean resetFreq = true;
	/**
	 * Raised by the start listener during a sweep; read only by scanFreq in single-point power
	 * sweeps, where it resets the current frequency to the new start.
	 */
	private boolean changeStart = true;
	/**
	 * Set by the queued lost-connection dialog code and cleared when a device answers again. While
	 * set, the timer's disconnected branch is skipped.
	 */
	private boolean waitAnswerLock = false;
	// Reg 1,2,4 送出的flag
	boolean r1Send = false;
	/**
	 * Raised by the output switch. If the switch listener cannot write because a sweep is running,
	 * scanFreq sends Reg 2 and Reg 4 on its next step and clears the flag.
	 */
	boolean r2Down = false;
	/**
	 * Raised inside scanFreq when the band divider changes, so Reg 4 is rewritten only on a band
	 * change.
	 */
	boolean r4Resend = false;
	// 延遲時間
	double delayTime = 100.0;
	// 上一次輸入的數值
	double preStep = 1.0;
	/**
	 * Copies of the start and stop spinners in MHz. The sweep thread and every point-count formula
	 * read these copies rather than the models.
	 */
	double preStart = 0.0;
	double preStop = 0.0;
	/**
	 * Offset in MHz, added only while Reg 0 and the band are built and taken off again before the
	 * value is displayed or stepped.
	 */
	double preOffset = 0.0;
	// 延遲時間常數
	int realDiff = 0;
	int preDelay = 100;
	int preDsa = 0;
	/**
	 * Last From and To values in dBm (-30..0). The power code uses their negation, so -12 dBm
	 * becomes 12.
	 */
	int preDsa1 = 0;
	int preDsa2 = 0;
	/**
	 * Last point count seen by the point spinner listener, used to tell whether the count went up,
	 * went down or was clamped.
	 */
	int preNum = 0;
	/**
	 * Re-entry guard for the point spinner listener. The setValue calls made inside that listener
	 * fire it again, and those nested calls do nothing while the flag is 1.
	 */
	int stepPointFlag = 0;
	/**
	 * Fractional modulus: 2500 by default, and 250 or 25 in single-point mode. modValue / 25 is
	 * integer division, giving a scale of 100, 10 or 1.
	 */
	int modValue = 2500;
	// 送出命令所需的平均時間 (ms)
	int performanceDelay;
	/**
	 * Bracket the 200-pass timing run in the timer; their difference sets performanceDelay.
	 */
	long timingStart;
	long timingEnd;
	/**
	 * nanoTime at the start of a sweep session. It anchors two 500 ms rules: the sweep button is
	 * re-enabled only after 500 ms of sweeping, and a fixed single-point run lasts at least 500
	 * ms.
	 */
	long sweepStartTime;

	/**
	 * Order matters here. The native serial library is registered before the instance and its port
	 * helper are created, and setVersion runs before mainWindowSet and checkUpdate, both of which
	 * read the version fields.
	 */
	public static void main(String[] args) throws Exception {
		// RXTX lib的dll檔的載入處理
		loadLib();

		// 使用JFrame的外框樣式
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);

		// Swing 主程式
		SwingUtilities.invokeAndWait(new Runnable() {
			// invokeAndWait builds the whole window on the Swing event thread and keeps main
			// waiting until the build and the update check have both finished.
			@Override
			public void run() {
				// Swing軟體表面更換
				try {
					// 參數設定
					UIManager.put("substancelaf.colorizationFactor", 1.0);
					// L&F實現並更新
					UIManager.setLookAndFeel(new SubstanceNebulaLookAndFeel());
				} catch (Exception e) {
					// A failed look-and-feel switch only prints a message; the window is still
					// built with the default look.
					System.out.println("Substance Graphite failed to initialize");
				}

				// 設定目前程式的版本
				setVersion("1.0.0.5");
				// 主程式的建構
				Usg_gui usg_gui = new Usg_gui();
				// 設定主程式的視窗
				usg_gui.mainWindowSet();
				// 確認Internet的版本
				checkUpdate();
			}
		});
	}

	// dll lib檔案的libRXTXSerial的路徑新增
	public static void addLibraryPath(String addPath) throws Exception {
		// 底下用Reflection來取得path設定的方式
		// 取得ClassLoader預設的path
		Field usrPathsField = ClassLoader.class.getDeclaredField("usr_paths");
		// usr_paths is the class loader's private static list of folders searched for native
		// libraries. The JVM reads java.library.path once and caches it there, so reflection edits
		// the array itself to make the new folder visible in the running JVM.
		usrPathsField.setAccessible(true);
		String[] paths = (String[]) usrPathsField.get(null);
		// 判斷是否有目前要加入的路徑
		for (String path : paths) {
			// A folder already in the list is not added a second time, so repeated calls are
			// harmless.
			if (path.equals(addPath)) {
				return;
			}
		}
		// 沒有目前要加入的路徑，則進行加入
		String[] newPaths = Arrays.copyOf(paths, paths.length + 1);
		// The copy is one slot longer and the new folder goes in the last slot, so the existing
		// folders are still searched first.
		newPaths[newPaths.length - 1] = addPath;
		// 更新
		usrPathsField.set(null, newPaths);
		// 底下為加入至系統路徑
		System.setProperty("java.library.path", addPath + File.pathSeparator + System.getProperty("java.library.path"));
		// The system property is updated too, with the new folder first, and the result is
		// printed.
		System.out.println(System.getProperty("java.library.path"));
	}

	// 針對RXTX函式指定建立的作業系統執行目錄，且複製，依照指定的作業系統來決定RXTX的lib库
	private static void loadLib() {
		// 依照作業系統分別指定RXTX的lib庫
		String dllName = null;
		// Only three OS families are matched, each by a prefix of the lowercased os.name, and each
		// maps to the library file name the jar carries for it.
		if (osName.startsWith("windows")) {
			dllName = "rxtxSerial.dll";
		} else {
			if (osName.startsWith("linux")) {
				dllName = "librxtxSerial.so";
			} else {
				if (osName.startsWith("mac")) {
					dllName = "librxtxSerial.jnilib";
				}
			}
		}
		// 進行lib庫的檔案複製，複製至系統的暫存資料夾
		try {
			// The library is copied out of the jar resources into a new folder under
			// java.io.tmpdir. The folder name is "GW_" plus ten random characters, so each run
			// gets its own copy.
			int n;
			byte[] buf = new byte[0x32000];
			// 設定暫存資料夾名稱
			String tmpFolderName = "GW_" + randomString(10);
			// 檔案在resource裡面的路徑
			InputStream in = Usg_gui.class.getResourceAsStream("lib/" + dllName);
			// 在系統暫存資料夾內建立一個隨機名稱的資料夾
			new File(System.getProperty("java.io.tmpdir") + File.separator + tmpFolderName).mkdir();
			// 指定在上面建立的資料夾內的，lib庫路徑
			File fileOut = new File(System.getProperty("java.io.tmpdir") + File.separator + tmpFolderName + File.separator + dllName);
			// 退出即刪除
			fileOut.deleteOnExit();
			// deleteOnExit was requested for the copied file only, not its folder. The loop below
			// copies until read returns -1, writing exactly n bytes each time so a short final
			// chunk is not padded.
			FileOutputStream out = new FileOutputStream(fileOut);
			// 複製處理
			for (n = in.read(buf); n != -1; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			// 複製處理完成
			in.close();
			// Both streams are closed before the folder is registered with the loader.
			out.close();
			// 將暫存資料夾內的lib庫註冊至Java的lib路徑，不同作業系統有不同的設定路徑
			if (osName.startsWith("windows")) {
				addLibraryPath(System.getProperty("java.io.tmpdir") + tmpFolderName);
			} else if (osName.startsWith("linux")) {
				addLibraryPath(System.getProperty("java.io.tmpdir") + File.separator + tmpFolderName);
			} else if (osName.startsWith("mac")) {
				addLibraryPath(System.getProperty("java.io.tmpdir") + tmpFolderName);

			}
		} catch (Exception ex) {
			// Any failure here, from a missing resource to the reflection call, is printed, and
			// main goes on to build the window.
			ex.printStackTrace();
		}
	}

	// 建立指定長度的隨機字串，用於暫存資料夾名稱
	public static String randomString(int len) {
		// 隨機字元的範圍：數字與大寫英文字
		String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// Each of the len characters is drawn independently from the 36 digits and capitals, so
		// len 10 gives 36^10 possible names; len 0 returns an empty string.
		Random rnd = new Random();
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++)
			sb.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
		return sb.toString();
	}

	// 指定目前版本號的設定函式，版本號的寫法依照"Aa.Bb.Cc.Dd"格式
	public static void setVersion(String verInfo) {
		currentVersion = verInfo;
		verImagesStrings = verInfo.split("\\.");
	}

	// 線上確認版本，必須要能連接到網站，否則無效
	public static void checkUpdate() {
		// 與服務器做連線，取得最新的版本號
		try {
			URL verFile = new URL("http://www.vendor.example/usg/usg_ver.txt");
			InputStream in = verFile.openStream();
			BufferedReader readBuffer = new BufferedReader(new InputStreamReader(in));
			String msg = "";
			String netVersion = "0.0.0.0";
			// 取得是哪一個版本的檔案
			while ((msg = readBuffer.readLine()) != null) {
				if (msg.startsWith("Ver=")) {
					netVersion = msg.substring(msg.indexOf('=', 0) + 1);
				}
			}
			readBuffer.close();
			in.close();
			// 比較當前版本與內容的版本編號
			String[] netVerStrings = netVersion.split("\\.");
			// The fields are compared from the first on, and the first one that differs decides.
			for (int i = 0; i < verImagesStrings.length; i++) {
				int diff = Integer.compare(Integer.parseInt(netVerStrings[i]), Integer.parseInt(verImagesStrings[i]));
				if (diff != 0) {
					if (diff > 0)
						updateInfo(netVersion);
					break;
				}
			}
			System.out.println("NetVersion : " + netVersion);
		} catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ex) {
			// A network failure, a non-numeric field, or a remote version with fewer fields than
			// the local one ends here. The error is printed and the program runs on without a
			// prompt.
			ex.printStackTrace();
		}
	}

	// 顯示更新提示視窗，按下按鈕後依作業系統開啟網站
	public static void updateInfo(String netVersion) {
		// With a single option, clicking it returns index 0, which equals YES_OPTION. Closing the
		// dialog returns CLOSED_OPTION and skips the browser launch.
		Object[] options = { "Visit to Update" };
		final int opt = JOptionPane.showOptionDialog(frame, "Your Version is " + currentVersion + newline + "New Version " + netVersion + " is found"
				+ newline + "Visit our website to get update", "Program Update", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options,
				options[0]);

		if (opt == JOptionPane.YES_OPTION) {
			try {
				String url = "http://www.vendor.example";
				// The site is opened with a platform command chosen by the OS name prefix.
				if (osName.startsWith("windows")) {
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
				} else if (osName.startsWith("mac")) {
					Runtime.getRuntime().exec("open " + url);
				} else if (osName.startsWith("linux")) {
					// On Linux a single shell line tries each browser in turn, joined by ||, so
					// the next one runs only if the previous command fails. An unrecognised OS
					// returns without opening anything.
					String[] browsers = { "mozilla", "firefox", "chromium", "epiphany", "konqueror", "opera" };
					final StringBuffer cmd = new StringBuffer();
					for (int i = 0; i < browsers.length; i++) {
						cmd.append((i == 0 ? "" : " || ") + browsers[i] + " \"" + url + "\" ");
					}
					Runtime.getRuntime().exec(new String[] { "sh", "-c", cmd.toString() });
				} else {
					return;
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	// 設定主程式的字型、系統預設種類
	public static void setUIFont(FontUIResource font) {
		// Walks every key in the current look-and-feel defaults and replaces each font entry with
		// the given font. mainWindowSet calls this before building any panel, so every component
		// created afterwards uses the font.
		for (Enumeration<?> keys = UIManager.getDefaults().keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if ((value != null) && (value instanceof FontUIResource)) {
				UIManager.put(key, font);
			}
		}
	}

	// 主程式的最初設定副程式
	public void mainWindowSet() {
		// 設定圖片的路徑
		String ICON_PATH = "/resource/pic/";
		// 取得ICON圖案
		frame.setIconImage(new ImageIcon(Usg_gui.class.getResource(ICON_PATH + "USG logo.png")).getImage());
		// 取得主程式的背景圖片
		Image rootGroundImage = new ImageIcon(Usg_gui.class.getResource(ICON_PATH + "rootground.jpg")).getImage();
		// 取得系統的字型
		String[] fontlist = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		// 宣告字型名稱變數
		String fontName = "SansSerif";
		// 如果是Windows作業系統，則將字型名稱更改為"Tahoma"
		if (osName.startsWith("windows")) {
			// Font choice: Tahoma on Windows and DejaVu Sans on Linux when installed, otherwise
			// the SansSerif logical font, which is also what every other OS gets.
			for (String font : fontlist) {
				if (font.equals("Tahoma")) {
					fontName = "Tahoma";
					break;
				}
			}
		} else if (osName.startsWith("linux")) {// 如果是Linux作業系統，則將字型名稱更改為"DejaVu Sans"
			for (String font : fontlist) {
				if (font.equals("DejaVu Sans")) {
					fontName = "DejaVu Sans";
					break;
				}
			}
		}
		// 將前頭付與的字型名稱，更改字型，其樣子為一般字型.大小為15
		setUIFont(new FontUIResource(fontName, Font.PLAIN, 15));
		// 設定視窗的大小
		frame.setSize(700, 480);
		// 點選主程式的[x]關閉鍵時，執行直接關閉應用程式
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// 主程式的背景圖片
		BackgroundPanel rootPanel = new BackgroundPanel(rootGroundImage);
		// 宣告GridBagLayout
		GridBagLayout gridBagLayout = new GridBagLayout();
		// One GridBagConstraints object is reused for every add in this method. The layout copies
		// it at each add, so values such as insets, gridwidth or gridheight carry over until they
		// are set again; gridheight 0 below is GridBagConstraints.REMAINDER.
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		rootPanel.setLayout(gridBagLayout);
		// The root grid holds four blocks: the left menu column at gridx 0 row 0, the
		// mode/power/step block at gridx 3 row 0, the info panel at gridx 0 row 1, and the
		// frequency block at gridx 3 row 1.
		frame.add(rootPanel);

		// 功率調整模組的面板建構，下面@輸出功率調整面板的建構
		JPanel outputPanel = new JPanel();
		outputPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(170, 220, 250), new Color(62, 103, 150)), "RF Power",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(fontName, Font.BOLD, 18), new Color(255, 100, 0)));
		outputPanel.setLayout(gridBagLayout);
		// A two-position slider used as the output switch, with 1 for on and 0 for off.
		// setOutputButton moves it from code, which fires this same listener.
		outputSlider = new JSlider(0, 1, 0);
		outputSlider.setPreferredSize(new Dimension(120, 80));
		outputSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				// Acts only once a drag is released, so a drag sends the register writes once.
				if (!outputSlider.getValueIsAdjusting()) {
					if (outputSlider.getValue() == 1) {
						// r2Down is raised before any write. If a sweep is running and the writes
						// below are skipped, scanFreq sees the flag on its next step and sends Reg
						// 2 and Reg 4 itself.
						r2Down = true;
						reg[4][0] = "11111100";
						reg[2][0] = "01000010";
						// && binds tighter than ||, so the writes happen when no sweep runs, or
						// when a ConSweep or Hopping sweep sits on one frequency (start equals
						// stop).
						if (!sweepStart || preStart == preStop && (sweepMode == FreqModeEnum.ConSweep || sweepMode == FreqModeEnum.Hopping)) {
							double currentFreq;
							int divider = 0, intTemp, fracTemp, quotient, remainder;
							int intBits, fracBits, power;

							// The frequency is read back from the read-only display field, which
							// shows it without the offset, so the offset is added as in every other
							// path that builds Reg 0.
							currentFreq = Double.parseDouble(freqCurrentTextField.getText()) + preOffset;

							// An empty port means no device, so the write is skipped and
							// deviceReady is cleared. The next timer tick then reinitialises the
							// panel.
							if (port.isEmpty() == false) {
								intBits = 8;
								fracBits = 12;
								quotient = 0;
								remainder = 0;

								reg[0][2] = "0";
								reg[0][1] = "";
								reg[0][0] = "";

								// Band choice: the first range that holds the frequency picks a
								// divider of 1, 2, 4, 8, 16, 32 or 64 and its fixed reg[4][2]
								// pattern. Each range is half the one above, so frequency times
								// divider lands between about 2200 and 4400 for anything from
								// 34.375 MHz up.
								if (currentFreq >= 2200) {

									reg[4][2] = "10000001";
									divider = 1;
								} else {
									if (currentFreq >= 1100 && currentFreq < 2200) {

										reg[4][2] = "10010001";
										divider = 2;
									} else {
										if (currentFreq >= 550 && currentFreq < 1100) {

											reg[4][2] = "10100001";
											divider = 4;
										} else {
											if (currentFreq >= 275 && currentFreq < 550) {

												reg[4][2] = "10110001";
												divider = 8;
											} else {
												if (currentFreq >= 137.5 && currentFreq < 275) {

													reg[4][2] = "11000001";
													divider = 16;
												} else {
													if (currentFreq >= 68.75 && currentFreq < 137.5) {

														reg[4][2] = "11010001";
														divider = 32;
													} else {

														reg[4][2] = "11100001";
														divider = 64;
													}
												}
											}
										}
									}
								}
								// Worked example at 1000.5 MHz: divider 4 gives 4002, so intTemp =
								// 4002 / 25 truncated = 160. 4002 % 25 = 2, times the scale 2500 /
								// 25 = 100, gives fracTemp 200.
								intTemp = (int) ((currentFreq * (divider)) / 25);
								fracTemp = (int) (Math.round ((currentFreq * (divider)) % 25 * (modValue / 25)));

								quotient = intTemp;// 整數區運算

								// intBits = 8 gives 8 integer bits. The first 7 are appended after
								// reg[0][2]'s leading "0", and the last one goes to reg[0][1].
								for (power = intBits; power != 0; power--) {
									// For intTemp below 256 this loop gives the same bits as the
									// Integer.toBinaryString path used elsewhere. Continuing the
									// example, 160 is 10100000, so reg[0][2] becomes "0" +
									// "1010000" and reg[0][1] starts with "0".
									if (power > 1) {

										remainder = quotient % (int) Math.pow(2, power - 1);
										quotient /= (int) Math.pow(2, power - 1);

										if (quotient == 1) {
											reg[0][2] += "1";

										} else {
											reg[0][2] += "0";
										}

										quotient = remainder;

									} else {
										if (quotient == 1) {
											reg[0][1] += "1";
										} else {
											reg[0][1] += "0";
										}
										quotient = remainder;
									}

								}

								quotient = fracTemp;// 分數區運算

								// fracBits = 12 gives 12 fractional bits. Bits 12..6 go to
								// reg[0][1] and bits 5..1 go to reg[0][0], for the same 7/5 split
								// as in freqInitial.
								for (power = fracBits; power != 0; power--) {
									// Continuing the example, fracTemp 200 is 000011001000 in 12
									// bits. "0000110" is appended to reg[0][1] and "01000" goes to
									// reg[0][0]; at power 1 the inner else still appends to
									// reg[0][0].
									remainder = quotient % (int) Math.pow(2, power - 1);
									quotient /= (int) Math.pow(2, power - 1);

									if (power < 6 && power > 1) {
										if (quotient == 1) {
											reg[0][0] += "1";
										} else {
											reg[0][0] += "0";
										}

									} else {
										if (power > 5) {
											if (quotient == 1) {
												reg[0][1] += "1";
											} else {
												reg[0][1] += "0";
											}
										} else {
											if (quotient == 1) {
												reg[0][0] += "1";
											} else {
												reg[0][0] += "0";
											}
										}
									}
									quotient = remainder;

								}

								reg[0][0] += "000";
								// The registers go out from Reg 5 down to Reg 0, each as "8" plus
								// its four bytes, so Reg 0, which holds the frequency, is written
								// last.
								port = comRxtx.getPortName();
								sendCommand("8" + reg[5][3] + reg[5][2] + reg[5][1] + reg[5][0] + newline);
								sendCommand("8" + reg[4][3] + reg[4][2] + reg[4][1] + reg[4][0] + newline);
								sendCommand("8" + reg[3][3] + reg[3][2] + reg[3][1] + reg[3][0] + newline);
								sendCommand("8" + reg[2][3] + reg[2][2] + reg[2][1] + reg[2][0] + newline);
								sendCommand("8" + reg[1][3] + reg[1][2] + reg[1][1] + reg[1][0] + newline);
								sendCommand("8" + reg[0][3] + reg[0][2] + reg[0][1] + reg[0][0] + newline);

								// Cleared here because Reg 2 and Reg 4 have just been sent, so the
								// sweep thread does not send them again.
								r2Down = false;

							} else {
								deviceReady = false;
							}

						}
					} else {
						// Turning output off changes reg[4][0] and sends Reg 2 with the fixed last
						// byte used for off instead of reg[2][0]. Reg 0 is resent from its current
						// contents without being rebuilt.
						reg[4][0] = "11011100";
						r2Down = true;
						if (!sweepStart || preStart == preStop && (sweepMode == FreqModeEnum.ConSweep || sweepMode == FreqModeEnum.Hopping)) {
							if (port.isEmpty() == false) {

								port = comRxtx.getPortName();
								sendCommand("8" + reg[5][3] + reg[5][2] + reg[5][1] + reg[5][0] + newline);

								sendCommand("8" + reg[4][3] + reg[4][2] + reg[4][1] + reg[4][0] + newline);
								sendCommand("8" + reg[3][3] + reg[3][2] + reg[3][1] + reg[3][0] + newline);
								sendCommand("8" + reg[2][3] + reg[2][2] + reg[2][1] + "01100010" + newline); // reg
																												// 2
																												// RFO
																												// 下降
								sendCommand("8" + reg[1][3] + reg[1][2] + reg[1][1] + reg[1][0] + newline);
								sendCommand("8" + reg[0][3] + reg[0][2] + reg[0][1] + reg[0][0] + newline);
								r2Down = false;
							}

							else {
								deviceReady = false;
							}

						}
					}

				}
			}
		});
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(0, 10, 0, 10);
		outputSlider.setOpaque(false);
		outputSlider.setUI(new SliderPowerUI(outputSlider));
		outputPanel.add(outputSlider, cons);

		// 時間延遲模組的面板建構，下面@時間延遲調整面板的建構
		JPanel timeDelayPanel = new JPanel();
		timeDelayPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(170, 220, 250), new Color(62, 103, 150)), "Time Dwell",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(fontName, Font.BOLD, 18), new Color(255, 100, 0)));
		timeDelayPanel.setLayout(gridBagLayout);
		// 時間延遲模組的內容，設定spinner
		timeDelayNumModel = new SpinnerNumberModel(new Integer(100), new Integer(0), new Integer(1000), new Integer(1));
		timeDelaySpinner = new JSpinner(timeDelayNumModel);
		timeDelaySpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			// Spinner的事件
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				delayTime = timeDelayNumModel.getNumber().doubleValue();
				preDelay = timeDelayNumModel.getNumber().intValue();
				// realDiff is the wait left after sending. A 100 ms dwell with a measured 3 ms
				// cost leaves 97 ms, which scanFreq waits after each step.
				realDiff = (int) (delayTime - performanceDelay);
			}
		});
		timeDelaySpinner.setPreferredSize(new Dimension(100, 30));

		// 時間延遲面板的設定-spinner
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(0, 20, 5, 0);
		timeDelayPanel.add(timeDelaySpinner, cons);

		// 時間延遲面板的設定-label
		JLabel timeDelayLabel = new JLabel("ms");
		cons.gridx = 1;
		cons.gridy = 0;
		cons.insets = new Insets(0, 10, 5, 10);
		timeDelayPanel.add(timeDelayLabel, cons);

		// 頻率偏差模組的面板建立，下面@頻率偏差面板的建構
		JPanel freqOffsetPanel = new JPanel();
		freqOffsetPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(170, 220, 250), new Color(62, 103, 150)), "Freq Offset",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(fontName, Font.BOLD, 18), new Color(255, 100, 0)));
		freqOffsetPanel.setLayout(gridBagLayout);

		// 頻率偏差模組的內容，設定spinner
		freqOffsetNumModel = new SpinnerNumberModel(new Double(0), new Double(-0.05), new Double(0.05), new Double(0.01));
		freqOffsetSpinner = new JSpinner(freqOffsetNumModel);
		freqOffsetSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			// spinner的事件
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				double currentFreq;
				int divider = 0;
				int intTemp = 0;
				int fracTemp = 0;
				int quotient = 0;
				int i = 0;
				int power = 0;
				int x = 0;
				String dsaText = "";

				// Built from the start spinner, not from the Current field, so outside a sweep the
				// device is moved to start plus offset.
				currentFreq = freqStartNumModel.getNumber().doubleValue();
				preOffset = freqOffsetNumModel.getNumber().doubleValue();
				// resetFreq makes a running sweep rebuild from its start with the new offset; the
				// direct writes below happen only when no sweep is running.
				resetFreq = true;
				if (!sweepStart) {
					currentFreq += preOffset;

					reg[0][2] = "0";
					reg[0][1] = "";
					reg[0][0] = "";
					if (2200 <= currentFreq) {
						reg[4][2] = "10000001";
						divider = 1;
					} else if (1100 <= currentFreq && currentFreq < 2200) {
						reg[4][2] = "10010001";
						divider = 2;
					} else if (550 <= currentFreq && currentFreq < 1100) {
						reg[4][2] = "10100001";
						divider = 4;
					} else if (275 <= currentFreq && currentFreq < 550) {
						reg[4][2] = "10110001";
						divider = 8;
					} else if (137.5 <= currentFreq && currentFreq < 275) {
						reg[4][2] = "11000001";
						divider = 16;
					} else if (68.75 <= currentFreq && currentFreq < 137.5) {
						reg[4][2] = "11010001";
						divider = 32;
					} else {
						reg[4][2] = "11100001";
						divider = 64;
					}

					reg[1][1] = "11001110";
					reg[1][0] = "00100001";
					modValue = 2500;

					// Single-point mode picks the modulus from the digits of the frequency: a
					// whole number of MHz uses 25 (scale 1), one decimal uses 250 (scale 10), and
					// anything finer keeps 2500, each with its reg[1] pair. For example, 1000.5
					// MHz gives fracTemp 2 × 10 = 20.
					if (sweepMode == FreqModeEnum.SinPoint) {
						if (currentFreq == (int) currentFreq) {
							reg[1][1] = "10000000";
							reg[1][0] = "11001001";
							modValue = 25;
						} else if ((currentFreq * 10) == (int) (currentFreq * 10)) {
							reg[1][1] = "10000111";
							reg[1][0] = "11010001";
							modValue = 250;
						} else {
							reg[1][1] = "11001110";
							reg[1][0] = "00100001";
							modValue = 2500;
						}

					}

					intTemp = (int) ((currentFreq * (divider)) / 25);

					fracTemp = (int) (Math.round ((currentFreq * (divider)) % 25 * (modValue / 25)));

					quotient = intTemp;
					// toBinaryString drops leading zeros. intTemp here is 88 to 176, so 7 or 8
					// bits, and both branches give an 8-character reg[0][2] with a leading zero
					// and move the lowest bit into reg[0][1].
					String quotientBinaryString = Integer.toBinaryString(quotient);

					if (quotientBinaryString.length() == 7) {
						reg[0][2] = "00" + quotientBinaryString.substring(0, 6);
						reg[0][1] = quotientBinaryString.substring(6, 7);
					} else {
						reg[0][2] = "0" + quotientBinaryString.substring(0, 7);
						reg[0][1] = quotientBinaryString.substring(7, 8);
					}

					quotient = fracTemp;
					quotientBinaryString = Integer.toBinaryString(quotient);
					// The fraction is left-padded with zeros to exactly 12 characters before the
					// 7/5 split. It stays below 4096 because the remainder is under 25 and the
					// scale is at most 100.
					if (quotientBinaryString.length() != 12) {
						for (i = 12 - quotientBinaryString.length(); i >= 1; i--) {
							quotientBinaryString = "0" + quotientBinaryString;
						}
					}
					reg[0][1] += quotientBinaryString.substring(0, 7);
					reg[0][0] = quotientBinaryString.substring(7, 12);
					reg[0][0] += "000";

					// b is the magnitude of the From power, so -12 dBm gives 12. The loop emits
					// its five bits from 16 down to 1, turning 12 into "01100", and dsaText ends
					// as "0" + "01100" + "00" = "00110000". From is limited to -30..0, so b always
					// fits in five bits.
					int b = -powerFromNumModel.getNumber().intValue();
					power = 0;

					dsaText = "0";
					for (x = 4; x >= 0; x--) {
						power = b % (int) Math.pow(2, x);
						b /= (int) Math.pow(2, x);

						if (b == 1) {
							dsaText += "1";

						} else {
							dsaText += "0";
						}

						b = power;

					}
					dsaText += "00";

					// Write order depends on mode. Single point writes Reg 4 with a fixed byte in
					// place of reg[4][1], then Reg 0, then a Reg 1 line whose first byte is fixed.
					// A one-frequency range adds the stored Reg 1 first. A real range writes Reg 4
					// as stored and resends Reg 1 only if r1Send is set.
					if (sweepMode == FreqModeEnum.SinPoint) {
						sendCommand("8" + reg[4][3] + reg[4][2] + "10010010" + reg[4][0] + newline);

						sendCommand("8" + reg[0][3] + reg[0][2] + reg[0][1] + reg[0][0] + newline);

						sendCommand("800011000" + reg[1][2] + reg[1][1] + reg[1][0] + newline);

						// r1Send records that the fixed-first-byte form of Reg 1 was the last one
						// written, so the next range write restores the stored Reg 1 once.
						r1Send = true;

					} else if (preStart == preStop) {

						sendCommand("8" + reg[4][3] + reg[4][2] + "10010010" + reg[4][0] + newline);

						sendCommand("8" + reg[1][3] + reg[1][2] + reg[1][1] + reg[1][0] + newline);

						sendCommand("8" + reg[0][3] + reg[0][2] + reg[0][1] + reg[0][0] + newline);

						sendCommand("800011000" + reg[1][2] + reg[1][1] + reg[1][0] + newline);
						r1Send = true;
					} else {
						sendCommand("8" + reg[4][3] + reg[4][2] + reg[4][1] + reg[4][0] + newline);

						if (r1Send) {

							sendCommand("8" + reg[1][3] + reg[1][2] + reg[1][1] + reg[1][0] + newline);
							r1Send = false;
						}
					}
					// Every path ends with Reg 0 and the power code on one line: "8" plus four
					// bytes, followed directly by "4" plus eight bits.
					sendCommand("8" + reg[0][3] + reg[0][2] + reg[0][1] + reg[0][0] + "4" + dsaText + newline);
				}
			}
		});
		freqOffsetSpinner.setPreferredSize(new Dimension(100, 30));
		// 頻率偏差的面板設定-spinner
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(0, 20, 5, 0);
		freqOffsetPanel.add(freqOffsetSpinner, cons);
		// 頻率偏差面板的設定-label
		JLabel freqOffsetLabel = new JLabel("MHz");
		cons.gridx = 1;
		cons.gridy = 0;
		cons.insets = new Insets(0, 10, 5, 10);
		freqOffsetPanel.add(freqOffsetLabel, cons);

		// 左側面板的設定，放入上方@內容，分為@輸出功率@時間延遲@頻率偏差部分放入左側面板
		JPanel menuPanel = new JPanel();
		menuPanel.setLayout(gridBagLayout);

		// Left column from the top: output switch, frequency offset, dwell time.
		cons.gridx = 0;
		cons.gridy = 0;
		outputPanel.setOpaque(false);
		menuPanel.add(outputPanel, cons);

		cons.gridx = 0;
		cons.gridy = 1;
		freqOffsetPanel.setOpaque(false);
		menuPanel.add(freqOffsetPanel, cons);

		cons.gridx = 0;
		cons.gridy = 2;
		timeDelayPanel.setOpaque(false);
		menuPanel.add(timeDelayPanel, cons);

		// 左側資訊面板的設定：SN、型號、頻率範圍
		JPanel labelPanel = new JPanel();

		// These labels stay "None" until setLabel fills them for a connected device.
		snLabel = new JLabel("SN : ");
		snLabel.setFont(new Font(fontName, Font.PLAIN, 16));
		snLabel.setForeground(new Color(0, 0, 0));
		snLabel.setPreferredSize(new Dimension(40, 30));

		snStringLabel = new JLabel("None");
		snStringLabel.setFont(new Font(fontName, Font.PLAIN, 16));
		snStringLabel.setForeground(new Color(0, 0, 0));
		snStringLabel.setPreferredSize(new Dimension(190, 30));

		modelLabel = new JLabel("Model : ");
		modelLabel.setFont(new Font(fontName, Font.PLAIN, 16));
		modelLabel.setForeground(new Color(0, 0, 0));
		modelLabel.setPreferredSize(new Dimension(190, 30));

		startFreqLabel = new JLabel("Start : ");
		startFreqLabel.setFont(new Font(fontName, Font.PLAIN, 16));
		startFreqLabel.setForeground(new Color(0, 0, 0));
		startFreqLabel.setPreferredSize(new Dimension(190, 30));

		stopFreqLabel = new JLabel("Stop : ");
		stopFreqLabel.setFont(new Font(fontName, Font.PLAIN, 16));
		stopFreqLabel.setForeground(new Color(0, 0, 0));
		stopFreqLabel.setPreferredSize(new Dimension(190, 30));

		labelPanel.setLayout(gridBagLayout);
		labelPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(170, 220, 250), new Color(62, 103, 150)), "Info",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(fontName, Font.BOLD, 18), new Color(255, 155, 0)));

		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(0, 0, 0, 0);
		labelPanel.add(snLabel, cons);

		cons.gridx = 0;
		cons.gridy = 1;
		cons.insets = new Insets(0, 0, 0, 0);
		labelPanel.add(snStringLabel, cons);

		cons.gridx = 0;
		cons.gridy = 2;
		cons.insets = new Insets(0, 0, 0, 0);
		labelPanel.add(modelLabel, cons);

		cons.gridx = 0;
		cons.gridy = 3;
		cons.insets = new Insets(0, 0, 0, 0);
		labelPanel.add(startFreqLabel, cons);

		cons.gridx = 0;
		cons.gridy = 4;
		cons.insets = new Insets(0, 0, 0, 0);
		labelPanel.add(stopFreqLabel, cons);

		// 在中間的模式選擇按鈕建立@
		JPanel freqModePanel = new JPanel();
		freqModePanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(170, 220, 250), new Color(62, 103, 150)), "Freq Mode",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(fontName, Font.BOLD, 18), new Color(255, 100, 0)));
		freqModePanel.setLayout(gridBagLayout);

		// The four mode buttons share this class's actionPerformed, and the ButtonGroup below
		// keeps exactly one of them selected.
		conSweepButton = new ToggleButton("conSweep", true);
		conSweepButton.setPreferredSize(new Dimension(150, 40));
		conSweepButton.addActionListener(this);
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(5, 5, 5, 5);
		freqModePanel.add(conSweepButton, cons);

		sinSweepButton = new ToggleButton("sinSweep", false);
		sinSweepButton.setPreferredSize(new Dimension(150, 40));
		sinSweepButton.addActionListener(this);
		cons.gridx = 0;
		cons.gridy = 1;
		cons.insets = new Insets(5, 5, 5, 5);
		freqModePanel.add(sinSweepButton, cons);

		sinPointButton = new ToggleButton("sinPoint", false);
		sinPointButton.setPreferredSize(new Dimension(150, 40));
		sinPointButton.addActionListener(this);
		cons.gridx = 0;
		cons.gridy = 2;
		cons.insets = new Insets(5, 5, 5, 5);
		freqModePanel.add(sinPointButton, cons);

		hoppingButton = new ToggleButton("hopping", false);
		hoppingButton.setPreferredSize(new Dimension(150, 40));
		hoppingButton.addActionListener(this);
		cons.gridx = 0;
		cons.gridy = 3;
		cons.insets = new Insets(5, 5, 5, 5);
		freqModePanel.add(hoppingButton, cons);

		// 設定不同模式的按鍵歸屬於一個群組
		ButtonGroup functionButtonGp = new ButtonGroup();
		functionButtonGp.add(conSweepButton);
		functionButtonGp.add(sinSweepButton);
		functionButtonGp.add(sinPointButton);
		functionButtonGp.add(hoppingButton);

		// 在中央部分，建立功率sweep調整
		JPanel powerSweepPanel = new JPanel();
		powerSweepPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(170, 220, 250), new Color(62, 103, 150)), "Power Sweep",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(fontName, Font.BOLD, 18), new Color(255, 100, 0)));
		powerSweepPanel.setLayout(gridBagLayout);

		// Selecting From switches to fixed power. The To spinner is disabled, and resetFreq is
		// raised only when this changes the mode from power sweep.
		powerFromButton = new Button("powerFrom", true, true);
		powerFromButton.setPreferredSize(new Dimension(125, 30));
		powerFromButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				powerToSpinner.setEnabled(false);
				powerToButton.setSelected(false);
				if (dsaState == false)
					resetFreq = true;
				dsaState = true;

				String dsaText = "0";
				// Outside a sweep the From level is sent at once as a "4" command; a running sweep
				// picks up the change through resetFreq.
				int quotient = -powerFromNumModel.getNumber().intValue();
				if (!sweepStart) {
					for (int i = 4; i >= 0; i--) {
						int remainder = quotient % (int) Math.pow(2, i);
						quotient /= (int) Math.pow(2, i);
						if (quotient == 1) {
							dsaText += "1";
						} else {
							dsaText += "0";
						}
						quotient = remainder;
					}
					dsaText += "00";
					sendCommand("4" + dsaText + newline);
				}

			}
		});
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(5, 5, 5, 5);
		powerSweepPanel.add(powerFromButton, cons);

		// From and To both run from -30 to 0 dBm in 1 dB steps. The From listener raises resetFreq
		// only when the value really changed, tracked in preDsa1.
		powerFromNumModel = new SpinnerNumberModel(new Integer(0), new Integer(-30), new Integer(0), new Integer(1));
		powerFromSpinner = new JSpinner(powerFromNumModel);
		powerFromSpinner.setPreferredSize(new Dimension(100, 30));
		powerFromSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				if (preDsa1 != powerFromNumModel.getNumber().intValue()) {
					preDsa1 = powerFromNumModel.getNumber().intValue();
					resetFreq = true;
				}
				String dsaText = "0";
				int quotient = -powerFromNumModel.getNumber().intValue();
				if (!sweepStart) {
					for (int i = 4; i >= 0; i--) {
						int remainder = quotient % (int) Math.pow(2, i);
						quotient /= (int) Math.pow(2, i);
						if (quotient == 1) {
							dsaText += "1";
						} else {
							dsaText += "0";
						}
						quotient = remainder;
					}
					dsaText += "00";
					sendCommand("4" + dsaText + newline);
				}

			}
		});

		cons.gridx = 1;
		cons.gridy = 0;
		cons.insets = new Insets(5, 0, 5, 5);
		powerSweepPanel.add(powerFromSpinner, cons);

		JLabel powerFromLabel = new JLabel("dBm");
		cons.gridx = 2;
		cons.gridy = 0;
		cons.insets = new Insets(5, 0, 5, 5);
		powerSweepPanel.add(powerFromLabel, cons);

		powerCurrentLabel = new JLabel();
		powerCurrentLabel.setIcon(new ImageIcon(Usg_gui.class.getResource(ICON_PATH + "powerCurrentLabel.png")));
		cons.gridx = 0;
		cons.gridy = 1;
		cons.insets = new Insets(0, 5, 5, 5);
		powerSweepPanel.add(powerCurrentLabel, cons);

		powerCurrentText = new JTextField("0");
		powerCurrentText.setEditable(false);
		powerCurrentText.setHorizontalAlignment(JTextField.RIGHT);
		cons.gridx = 1;
		cons.gridy = 1;
		cons.insets = new Insets(0, 0, 5, 5);
		powerSweepPanel.add(powerCurrentText, cons);

		powerCurrentUnitLabel = new JLabel("dBm");
		cons.gridx = 2;
		cons.gridy = 1;
		cons.insets = new Insets(5, 0, 5, 5);
		powerSweepPanel.add(powerCurrentUnitLabel, cons);

		// Selecting To turns on the power sweep from From to To. The level sent now is still From,
		// which is also the level a sweep starts from (b = -preDsa1 in scanFreq).
		powerToButton = new Button("powerTo", false, true);
		powerToButton.setPreferredSize(new Dimension(125, 30));
		powerToButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				powerToSpinner.setEnabled(true);
				powerToButton.setSelected(true);
				if (dsaState)
					resetFreq = true;
				dsaState = false;

				String dsaText = "0";
				int quotient = -powerFromNumModel.getNumber().intValue();
				if (!sweepStart) {
					for (int i = 4; i >= 0; i--) {
						int remainder = quotient % (int) Math.pow(2, i);
						quotient /= (int) Math.pow(2, i);
						if (quotient == 1) {
							dsaText += "1";
						} else {
							dsaText += "0";
						}
						quotient = remainder;
					}
					dsaText += "00";
					sendCommand("4" + dsaText + newline);
				}

			}
		});
		cons.gridx = 0;
		cons.gridy = 2;
		cons.insets = new Insets(0, 5, 5, 5);
		powerSweepPanel.add(powerToButton, cons);

		powerToNumModel = new SpinnerNumberModel(new Integer(0), new Integer(-30), new Integer(0), new Integer(1));
		powerToSpinner = new JSpinner(powerToNumModel);
		powerToSpinner.setEnabled(false);
		powerToSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				// The To value is only stored here; it affects the output only when a sweep steps
				// the power toward it.
				if (preDsa2 != powerToNumModel.getNumber().intValue()) {
					preDsa2 = powerToNumModel.getNumber().intValue();
					resetFreq = true;
				}

			}
		});
		powerToSpinner.setPreferredSize(new Dimension(100, 30));
		cons.gridx = 1;
		cons.gridy = 2;
		cons.insets = new Insets(0, 0, 5, 5);
		powerSweepPanel.add(powerToSpinner, cons);

		JLabel powerToLabel = new JLabel("dBm");
		cons.gridx = 2;
		cons.gridy = 2;
		cons.insets = new Insets(5, 0, 5, 5);
		powerSweepPanel.add(powerToLabel, cons);

		// @右側步驟大小設定
		JPanel stepSizePanel = new JPanel();
		stepSizePanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(170, 220, 250), new Color(62, 103, 150)), "Step Size",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(fontName, Font.BOLD, 18), new Color(255, 100, 0)));
		stepSizePanel.setLayout(gridBagLayout);

		// Step mode: the step spinner drives the point count, and the start and stop spinners move
		// by 1.0 MHz per arrow press.
		userStepButton = new ToggleButton("userStep", true);
		userStepButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				userPointSpinner.setEnabled(false);
				userStepSpinner.setEnabled(true);
				freqStartNumModel.setStepSize(new Double(1.0));
				freqStopNumModel.setStepSize(new Double(1.0));

				if (frequencyStep == false) {
					frequencyStep = true;
					resetFreq = true;
				}
			}
		});
		userStepButton.setPreferredSize(new Dimension(125, 30));
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(5, 5, 5, 5);
		stepSizePanel.add(userStepButton, cons);

		// Step range is 0.01 to 100 MHz, shown with at least two decimals.
		userStepNumModel = new SpinnerNumberModel(new Double("0.01"), new Double("0.01"), new Double("100.00"), new Double("0.01"));
		userStepSpinner = new JSpinner(userStepNumModel);
		JSpinner.NumberEditor userStepEditor = new JSpinner.NumberEditor(userStepSpinner);
		userStepEditor.getFormat().setMinimumFractionDigits(2); // 最小的小數位數
		userStepSpinner.setEditor(userStepEditor);

		// This value must be set before addChangeListener, because the listener reads
		// userPointNumModel, which is created further down.
		userStepNumModel.setValue(new Double(1.0));
		userStepSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				preStep = userStepNumModel.getNumber().doubleValue();
				if (frequencyStep == true) {
					if (sweepMode == FreqModeEnum.SinSweep || sweepMode == FreqModeEnum.ConSweep) {
						// Example: start 1000, stop 1100 and step 0.5 give 200.001, truncated to
						// 200, plus 1, so 201 points. The added 0.001 keeps a quotient such as
						// 99.99999 from truncating to 99.
						userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
					}

				}

				// Any step change restarts a running sweep from its start.
				resetFreq = true;
			}
		});
		userStepSpinner.setPreferredSize(new Dimension(100, 30));
		cons.gridx = 1;
		cons.gridy = 0;
		cons.insets = new Insets(5, 0, 5, 5);
		stepSizePanel.add(userStepSpinner, cons);

		JLabel userStepLabel = new JLabel("MHz");
		cons.gridx = 2;
		cons.gridy = 0;
		cons.insets = new Insets(5, 0, 5, 5);
		stepSizePanel.add(userStepLabel, cons);

		userPointButton = new ToggleButton("userPoint", false);
		// Points mode: the point spinner becomes the input, and the point listener derives the
		// step from it.
		userPointButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				userStepSpinner.setEnabled(false);
				userPointSpinner.setEnabled(true);

				if (frequencyStep == true) {
					frequencyStep = false;
					resetFreq = true;
				}
			}
		});
		userPointButton.setPreferredSize(new Dimension(125, 30));
		cons.gridx = 0;
		cons.gridy = 1;
		cons.insets = new Insets(0, 5, 5, 5);
		stepSizePanel.add(userPointButton, cons);

		// The maximum 436551 equals (4400 - 34.5) × 100 + 1, the point count at the smallest step
		// over the widest range. The mode and model code later narrow both limits.
		userPointNumModel = new SpinnerNumberModel(new Integer(1), new Integer(1), new Integer(436551), new Integer(1));
		userPointSpinner = new JSpinner(userPointNumModel);
		userPointSpinner.setEnabled(false);

		userPointSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				double temp;
				// While the flag is 1, the nested calls fired by the setValue calls below return
				// at once.
				if (stepPointFlag == 0) {
					stepPointFlag = 1;

					// Case 1: the maximum has dropped below the last count. preNum is clamped to
					// the maximum and, in points mode, the step is derived again.
					if ((Integer) userPointNumModel.getMaximum() < preNum) {
						if (sweepMode != FreqModeEnum.Hopping) {
							preNum = (Integer) userPointNumModel.getMaximum();
							if (frequencyStep == false) {
								if (preStop != preStart && preNum != 1) {
									// Step from points, truncated to two decimals: 100 MHz over 4
									// points gives 100 / 3 = 33.333, which becomes 3333 after
									// scaling and truncation, so 33.33. A result below 0.01 or
									// above 100 is replaced by 100.
									temp = ((int) ((preStop - preStart) / (preNum - 1) * 100)) / 100.0;
									if (temp < 0.01 || temp > 100) {
										userStepNumModel.setValue(new Double(100));
									} else {
										userStepNumModel.setValue(temp);
										// Setting the step fires the step listener, which updates
										// preStep synchronously, so the point count recomputed
										// here already uses the new step.
										userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
									}

								} else {
									userStepNumModel.setValue(new Double(1));
								}
							}
						}
						stepPointFlag = 0;

					} else if ((userPointNumModel.getNumber().intValue() > preNum)) {

						// Case 2: the count went up. The step is derived from the new count in
						// points mode, and resetFreq restarts a running sweep.
						if (sweepMode != FreqModeEnum.Hopping) {
							if (preNum != userPointNumModel.getNumber().intValue()) {
								preNum = userPointNumModel.getNumber().intValue();

								if (frequencyStep == false) {
									if (preStop != preStart && preNum != 1) {
										temp = ((int) ((preStop - preStart) / (preNum - 1) * 100)) / 100.0;
										if (temp < 0.01 || temp > 100) {
											userStepNumModel.setValue(new Double(100));
										} else {
											userStepNumModel.setValue(temp);
											userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
										}
									} else {
										userStepNumModel.setValue(new Double(1));
									}
								}
							}
							resetFreq = true;
							stepPointFlag = 0;
							preNum = userPointNumModel.getNumber().intValue();
						}
					} else {
						// Case 3: the count went down or stayed the same. Outside hopping this
						// branch always resets the flag, and preNum takes the final count.
						stepPointFlag = 1;
						if (preNum != userPointNumModel.getNumber().intValue()) {
							if (frequencyStep == false) {

								if (preStop != preStart && preNum != 1) {
									temp = ((int) ((preStop - preStart) / (userPointNumModel.getNumber().intValue() - 1) * 100)) / 100.0;
									// If the derived step differs from the current one by more
									// than 0.01, it is taken. Otherwise the step is raised by 0.01
									// while it stays at or below 1.00. In both cases the count is
									// then recomputed from the step.
									if (temp - preStep > 0.01 || preStep - temp > 0.01) {
										userStepNumModel.setValue(temp);
										userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
									} else if (userStepNumModel.getNumber().doubleValue() + 0.01 <= 1.00) {
										userStepNumModel.setValue(userStepNumModel.getNumber().doubleValue() + 0.01);
										userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
									}
								} else {
									userStepNumModel.setValue(new Double(1));
								}
							}
							resetFreq = true;
						}

						stepPointFlag = 0;
						preNum = userPointNumModel.getNumber().intValue();
					}
				}

			}
		});
		userPointSpinner.setPreferredSize(new Dimension(100, 30));
		cons.gridx = 1;
		cons.gridy = 1;
		cons.insets = new Insets(0, 0, 5, 5);
		stepSizePanel.add(userPointSpinner, cons);

		// 設定按鍵屬於一個群組
		ButtonGroup stepButtonGp = new ButtonGroup();
		stepButtonGp.add(userStepButton);
		stepButtonGp.add(userPointButton);

		JPanel functionPanel = new JPanel();
		functionPanel.setLayout(gridBagLayout);

		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.gridheight = 0;
		cons.insets = new Insets(0, 0, 0, 0);
		freqModePanel.setOpaque(false);
		functionPanel.add(freqModePanel, cons);

		cons.gridx = 1;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.insets = new Insets(0, 0, 0, 0);
		powerSweepPanel.setOpaque(false);
		functionPanel.add(powerSweepPanel, cons);

		cons.gridx = 1;
		cons.gridy = 1;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.insets = new Insets(0, 0, 0, 0);
		stepSizePanel.setOpaque(false);
		functionPanel.add(stepSizePanel, cons);

		// 主要頻率輸入介面@
		JPanel freqPanel = new JPanel();
		freqPanel.setLayout(gridBagLayout);

		// Start begins with the range 34.5 to 4400 MHz in 1.0 steps; the timer narrows it per
		// model. Values are shown with at least two decimals.
		freqStartNumModel = new SpinnerNumberModel(new Double(34.5), new Double(34.5), new Double(4400), new Double(1.0));
		freqStartSpinner = new JSpinner(freqStartNumModel);
		JSpinner.NumberEditor freqStartEditor = new JSpinner.NumberEditor(freqStartSpinner);
		freqStartEditor.getFormat().setMinimumFractionDigits(2);
		freqStartSpinner.setEditor(freqStartEditor);
		freqStartSpinner.addChangeListener(new javax.swing.event.ChangeListener() {

			public void stateChanged(javax.swing.event.ChangeEvent evt) {

				// During a sweep only changeStart is raised, and the slider and Current field are
				// left to the sweep thread.
				if (sweepStart)
					changeStart = true;
				else {
					freqSlider.setValue((int) (freqStartNumModel.getNumber().doubleValue() * 100));
					freqCurrentTextField.setText(String.valueOf(freqStartNumModel.getNumber().doubleValue()));
				}
				// Single point forces stop to equal start. Other modes only push stop up when
				// start passes it, which fires the stop listener.
				if (sweepMode == FreqModeEnum.SinPoint) {
					freqStopNumModel.setValue(freqStartNumModel.getNumber().doubleValue());

				} else {
					if (freqStartNumModel.getNumber().doubleValue() > freqStopNumModel.getNumber().doubleValue()) {
						freqStopNumModel.setValue(freqStartNumModel.getNumber().doubleValue());

					}
				}
				preStart = freqStartNumModel.getNumber().doubleValue();
				// Point-count limits: single point is fixed at 1 and hopping at 2. Sweeps allow
				// from (stop - start) / 100 + 1 points (step 100) up to (stop - start) × 100 + 1
				// (step 0.01), so 1000 to 1100 gives 2 to 10001.
				if (deviceReady) {
					if (sweepMode == FreqModeEnum.SinPoint) {
						userPointNumModel.setMinimum(1);
						userPointNumModel.setMaximum(1);

					} else if (sweepMode == FreqModeEnum.Hopping) {
						userPointNumModel.setMinimum(2);
						userPointNumModel.setMaximum(2);

					} else {
						// The point-count limits and the value are rebuilt only once the device is
						// initialised (deviceReady is true). Before that, start and stop are still
						// being set from code.
						userPointNumModel.setMinimum((int) ((preStop - preStart) / 100.0) + 1);
						userPointNumModel.setMaximum((int) ((preStop - preStart) * 100 + 0.001) + 1);
					}
					if (frequencyStep == true) {
						if (sweepMode == FreqModeEnum.SinPoint) {
							userPointNumModel.setValue(new Integer(1));
						} else if (sweepMode == FreqModeEnum.Hopping) {
							userPointNumModel.setValue(new Integer(2));
						} else {
							userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
						}
					}

					// In points mode the step normally follows the stored count. At the smallest
					// step of 0.01 the count is recomputed instead, and a stored count outside the
					// new limits is replaced by the minimum.
					if (frequencyStep == false) {
						if (preStep == 0.01) {
							userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
						} else {
							if (preNum >= (Integer) userPointNumModel.getMinimum() && preNum <= (Integer) userPointNumModel.getMaximum()) {
								double temp;
								if (preNum == 1) {
									userStepNumModel.setValue(new Double(1));
								} else {

									temp = ((int) ((preStop - preStart) / (preNum - 1) * 100)) / 100.0;
									if (temp < 0.01 || temp > 100) {
										userStepNumModel.setValue(new Double(100));
									} else {
										userStepNumModel.setValue(temp);
									}
								}
							} else {
								userPointNumModel.setValue(userPointNumModel.getMinimum());
							}
						}
					}

				}

			}
		});
		((JSpinner.DefaultEditor) freqStartSpinner.getEditor()).getTextField().addMouseListener(new MouseListener() {

			public void mouseReleased(MouseEvent e) {

			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {

			}

			public void mouseClicked(MouseEvent e) {
				// Clicking the start text field points the slider at start and moves it to start ×
				// 100.
				freqSliderFocus = FreqSliderMode.FreqStart;
				freqSlider.setValue((int) (freqStartNumModel.getNumber().doubleValue() * 100));
			}
		});
		freqStartSpinner.setPreferredSize(new Dimension(120, 30));

		JPanel freqStartPanel = new JPanel();
		freqStartPanel.setLayout(new FlowLayout());
		freqStartPanel.setPreferredSize(new Dimension(150, 70));
		freqStartPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Start (MHz)", TitledBorder.CENTER,
				TitledBorder.DEFAULT_POSITION, new Font(fontName, Font.BOLD, 18), new Color(255, 155, 0)));
		freqStartPanel.add(freqStartSpinner); // 起始頻率的輸入
		cons.gridx = 0;
		cons.gridy = 0;

		cons.insets = new Insets(0, 0, 0, 0);
		freqStartPanel.setOpaque(false);
		freqPanel.add(freqStartPanel, cons);

		// Read-only display of the frequency last set, without offset; the output switch listener
		// parses it back.
		freqCurrentTextField = new JTextField("0.00", 8);
		freqCurrentTextField.setPreferredSize(new Dimension(120, 30));
		freqCurrentTextField.setSize(new Dimension(100, 30));
		freqCurrentTextField.setEditable(false);
		freqCurrentTextField.setHorizontalAlignment(JTextField.RIGHT);
		JPanel freqCurrentPanel = new JPanel();
		freqCurrentPanel.setLayout(new FlowLayout());
		freqCurrentPanel.setPreferredSize(new Dimension(150, 70));
		freqCurrentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Current (MHz)", TitledBorder.CENTER,
				TitledBorder.DEFAULT_POSITION, new Font(fontName, Font.BOLD, 18), new Color(255, 155, 0)));
		freqCurrentPanel.add(freqCurrentTextField);
		cons.gridx = 1;
		cons.gridy = 0;
		cons.gridwidth = 3;
		cons.insets = new Insets(0, 0, 0, 0);
		freqCurrentPanel.setOpaque(false);
		freqPanel.add(freqCurrentPanel, cons);

		// Stop shares start's range and step; both are narrowed together per model.
		freqStopNumModel = new SpinnerNumberModel(new Double(4400), new Double(34.5), new Double(4400), new Double(1.0));
		freqStopSpinner = new JSpinner(freqStopNumModel);
		JSpinner.NumberEditor freqStopEditor = new JSpinner.NumberEditor(freqStopSpinner);
		freqStopEditor.getFormat().setMinimumFractionDigits(2);
		freqStopSpinner.setEditor(freqStopEditor);
		freqStopSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				// Moving stop below start pulls start down with it, but only when the new stop is
				// inside start's own limits.
				if ((freqStartNumModel.getNumber().doubleValue() > freqStopNumModel.getNumber().doubleValue())
						&& (freqStopNumModel.getNumber().doubleValue() <= (Double) freqStartNumModel.getMaximum())
						&& (freqStopNumModel.getNumber().doubleValue() >= (Double) freqStartNumModel.getMinimum())) {
					freqStartNumModel.setValue(freqStopNumModel.getNumber().doubleValue());
				}
				preStop = freqStopNumModel.getNumber().doubleValue();
				// The slider follows stop only when stop has slider focus, so a stop change made
				// from code does not move a slider that is editing start.
				if (freqSliderFocus == FreqSliderMode.FreqStop) {

					freqSlider.setValue((int) (freqStopNumModel.getNumber().doubleValue() * 100));
				}
				if (deviceReady) {
					if (sweepMode == FreqModeEnum.SinPoint) {

						userPointNumModel.setMinimum(new Integer(1));
						userPointNumModel.setMaximum(new Integer(1));
						userPointNumModel.setValue(new Integer(1));
					} else if (sweepMode == FreqModeEnum.Hopping) {

						userPointNumModel.setMinimum(new Integer(2));
						userPointNumModel.setMaximum(new Integer(2));
						userPointNumModel.setValue(new Integer(2));
					} else {

						userPointNumModel.setMinimum((int) ((preStop - preStart) / 100.0) + 1);
						userPointNumModel.setMaximum((int) ((preStop - preStart) * 100 + 0.001) + 1);
					}
					if (frequencyStep == true) {
						if (sweepMode == FreqModeEnum.SinPoint) {

							userPointNumModel.setValue(new Integer(1));
						} else if (sweepMode == FreqModeEnum.Hopping) {

							userPointNumModel.setValue(new Integer(2));
						} else {
							userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
						}
					}

					if (frequencyStep == false) {
						if (preNum >= (Integer) userPointNumModel.getMinimum() && preNum <= (Integer) userPointNumModel.getMaximum()) {
							double temp;
							if (preNum == 1) {
								userStepNumModel.setValue(new Double(1));
							} else {
								temp = ((int) ((preStop - preStart) / (preNum - 1) * 100)) / 100.0;
								if (temp < 0.01 || temp > 100) {
									userStepNumModel.setValue(new Double(100));
								} else {
									userStepNumModel.setValue(temp);
								}
							}
						} else {

							userPointNumModel.setValue(userPointNumModel.getMinimum());

						}
					}
				}

			}
		});
		((JSpinner.DefaultEditor) freqStopSpinner.getEditor()).getTextField().addMouseListener(new MouseListener() {

			public void mouseReleased(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseClicked(MouseEvent e) {
				freqSliderFocus = FreqSliderMode.FreqStop;
				freqSlider.setValue((int) (freqStopNumModel.getNumber().doubleValue() * 100));

			}
		});
		freqStopSpinner.setPreferredSize(new Dimension(120, 30));
		JPanel freqStopPanel = new JPanel();
		freqStopPanel.setLayout(new FlowLayout());
		freqStopPanel.setPreferredSize(new Dimension(150, 70));
		freqStopPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Stop (MHz)", TitledBorder.CENTER,
				TitledBorder.DEFAULT_POSITION, new Font(fontName, Font.BOLD, 18), new Color(255, 155, 0)));
		freqStopPanel.add(freqStopSpinner);

		cons.gridx = 4;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.insets = new Insets(0, 0, 0, 0);
		freqStopPanel.setOpaque(false);
		freqPanel.add(freqStopPanel, cons);

		// Slider units are hundredths of a MHz: 3450 is 34.5 MHz and 440000 is 4400 MHz, so the
		// slider resolves 0.01 MHz. The timer resets its limits per model.
		freqSlider = new JSlider(3450, 440000, 3450);

		freqSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {

				// Ignored while dragging and while the focus is FreqCur. scanFreq sets that focus
				// before moving the slider as a progress bar, so progress updates never reach
				// start or stop.
				if (!freqSlider.getValueIsAdjusting() && (freqSliderFocus != FreqSliderMode.FreqCur)) {
					if (!sweepStart) {
						// Outside a sweep the value goes to stop if stop has focus and its spinner
						// is enabled; otherwise it goes to start, and the focus is reset to start.
						if (freqSliderFocus == FreqSliderMode.FreqStop && freqStopSpinner.isEnabled() == true) {
							freqStopNumModel.setValue(freqSlider.getValue() / 100.0);
						} else {

							freqSliderFocus = FreqSliderMode.FreqStart;
							freqStartNumModel.setValue(freqSlider.getValue() / 100.0);

						}
					}
					// Single point ties both spinners to the slider, even while a sweep runs.
					if (sweepMode == FreqModeEnum.SinPoint) {
						freqStartNumModel.setValue(freqSlider.getValue() / 100.0);
						freqStopNumModel.setValue(freqStartNumModel.getNumber().doubleValue());

					}
				}
			}
		});

		cons.gridx = 0;
		cons.gridy = 1;
		cons.insets = new Insets(5, 0, 0, 0);
		cons.gridwidth = 5;
		freqSlider.setOpaque(false);
		freqPanel.add(freqSlider, cons);

		// actionPerformed uses this button both to start scanFreq on a new thread and to stop it.
		sweepStartButton = new Button("sweep", false, false);
		sweepStartButton.addActionListener(this);
		cons.gridx = 1;
		cons.gridy = 2;
		cons.insets = new Insets(5, 0, 5, 0);
		cons.gridwidth = 3;
		freqPanel.add(sweepStartButton, cons);

		JPanel verInfoPanel = new JPanel();
		verInfoPanel.setOpaque(false);

		JLabel[] verInfoIcon = new JLabel[verImagesStrings.length + 1];
		try {
			verInfoIcon[0] = new JLabel(new ImageIcon(ImageIO.read(getClass().getResource(ICON_PATH + "ver/ver.png"))));
			verInfoIcon[1] = new JLabel(new ImageIcon(
					ImageIO.read(getClass().getResource(ICON_PATH + "ver/" + verImagesStrings[0] + ".png"))));
			verInfoPanel.add(verInfoIcon[0]);
			verInfoPanel.add(verInfoIcon[1]);

			for (int i = 2; i < (verImagesStrings.length + 1); i++) {
				verInfoIcon[i] = new JLabel(new ImageIcon(
						ImageIO.read(getClass().getResource(ICON_PATH + "ver/p" + verImagesStrings[i - 1] + ".png"))));
				verInfoPanel.add(verInfoIcon[i]);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// 在版本圖示的後方接上一個"?"的標籤，點選後顯示關於視窗
		JLabel helpLabel = new JLabel("  ?  ");
		// Clicking the "?" label opens the modal About dialog.
		helpLabel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(170, 220, 250), new Color(62, 103, 150)));
		helpLabel.addMouseListener(new MouseListener() {

			public void mouseReleased(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseClicked(MouseEvent e) {
				new AboutDialog(frame, "About");

			}
		});
		verInfoPanel.add(helpLabel, cons);

		cons.gridx = 4;
		cons.gridy = 3;
		cons.gridwidth = 1;
		cons.insets = new Insets(0, 0, 0, 0);
		freqPanel.add(verInfoPanel, cons);

		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(0, 0, 0, 0);
		menuPanel.setOpaque(false);

		rootPanel.add(menuPanel, cons);

		cons.gridx = 3;
		cons.gridy = 0;
		rootPanel.add(functionPanel, cons);

		cons.gridx = 0;
		cons.gridy = 1;
		labelPanel.setOpaque(false);
		rootPanel.add(labelPanel, cons);

		cons.gridx = 3;
		cons.gridy = 1;
		rootPanel.add(freqPanel, cons);

		// 開始初始值設定
		setButtonState(false);
		// The window appears with every control disabled by setButtonState(false) above; the timer
		// enables them once a device answers.
		frame.setVisible(true);
		frame.setResizable(false);
		// This javax.swing.Timer fires every 100 ms on the Swing event thread, so the task never
		// runs beside the listeners or between the steps of a click. The first run starts 100 ms
		// after the window is shown.
		final TimerTask task = timerTask();
		new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The TimerTask object is used only as a Runnable here; no java.util.Timer
				// schedules it.
				task.run();
			}
		}).start();
	}

	/**
	 * Builds the polling step that the Swing timer runs. Each tick outside a sweep checks the
	 * link, tries to connect, and asks comRxtx for the model string. When a first or different
	 * device answers, it resets every control, sets the frequency range for the model, measures
	 * the command cost, and sends the starting registers through freqInitial.
	 */
	public TimerTask timerTask() {
		return new TimerTask() {
			public void run() {
				double freqMax = 0;
				double freqMin = 0;
				String model = "";
				// Nothing happens while a sweep runs, so the sweep thread has the port to itself
				// until it stops.
				if (!sweepStart) {
					if ((!comRxtx.isConnected()) && (!waitAnswerLock)) {
						// connectChange means a device had answered before. The queued code clears
						// it and sets waitAnswerLock, so the dialog is shown once, and comRxtx's
						// wait flag stays set until the user dismisses it.
						if (connectChange) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									waitAnswerLock = true;
									connectChange = false;
									comRxtx.setWaitConnectFlag(true);
									comRxtx.closeComPort();
									Object[] options = { "OK" };
									int ok = JOptionPane.showOptionDialog(frame, "Lost Connection", "INFO", JOptionPane.DEFAULT_OPTION,
											JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
									if ((ok == JOptionPane.OK_OPTION) || (ok == JOptionPane.CLOSED_OPTION))
										comRxtx.setWaitConnectFlag(false);
								}
							});
						}
						// Each tick without a link blanks the info labels and disables the
						// controls.
						deviceReady = false;
						setLabel("", model, "", "");
						setButtonState(false);
					}

					// A connect is called on every tick; on Linux and macOS it is skipped while
					// comRxtx reports its write lock. A failure queues a dialog: OK or closing it
					// clears the wait flag for another attempt, and Exit, option index 1 (which
					// equals NO_OPTION), ends the program.
					if (osName.startsWith("windows")) {
						try {
							comRxtx.connectWindows();
						} catch (Exception e) {
							e.printStackTrace();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									Object[] options = { "OK", "Exit" };
									int ok = JOptionPane.showOptionDialog(frame, "No device or devices not available!\r\nPress OK to redetect",
											"No Device", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
									if ((ok == JOptionPane.OK_OPTION) || (ok == JOptionPane.CLOSED_OPTION))
										comRxtx.setWaitConnectFlag(false);
									else if (ok == JOptionPane.NO_OPTION) {
										System.exit(0);
									}
								}
							});
						}
					} else if (osName.startsWith("linux")) {
						if (!comRxtx.isWriteLock()) {
							try {
								comRxtx.connectLinux();
							} catch (Exception e) {
								e.printStackTrace();
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										Object[] options = { "OK", "Exit" };
										int ok = JOptionPane.showOptionDialog(frame, "No device or devices not available!\r\nPress OK to redetect",
												"No Device", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
										if ((ok == JOptionPane.OK_OPTION) || (ok == JOptionPane.CLOSED_OPTION))
											comRxtx.setWaitConnectFlag(false);
										else if (ok == JOptionPane.NO_OPTION) {
											System.exit(0);
										}
									}
								});
							}
						}

					} else if (osName.startsWith("mac")) {
						if (!comRxtx.isWriteLock()) {
							try {
								comRxtx.connectMac();
							} catch (Exception e) {
								e.printStackTrace();
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										Object[] options = { "OK", "Exit" };
										int ok = JOptionPane.showOptionDialog(frame, "No device or devices not available!\r\nPress OK to redetect",
												"No Device", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
										if ((ok == JOptionPane.OK_OPTION) || (ok == JOptionPane.CLOSED_OPTION))
											comRxtx.setWaitConnectFlag(false);
										else if (ok == JOptionPane.NO_OPTION) {
											System.exit(0);
										}
									}
								});

							}
						}
					}

					port = comRxtx.getPortName();
					String response = comRxtx.getModel();
					// Only a non-empty response containing the fixed marker string counts as a
					// device; anything else leaves every control as it is.
					if (!response.isEmpty() && response.contains("GWINSTEK")) {
						waitAnswerLock = false;
						connectChange = true;
						port = comRxtx.getPortName();
						// The model code is the last five characters of the response; it is
						// trimmed before matching below.
						model = response.substring(response.length() - 5);
						// preModel holds the last model code seen. A different code clears
						// deviceReady, which forces the whole panel to be reinitialised for the
						// new device.
						if (!model.equals(preModel)) {
							preModel = model;
							deviceReady = false;
						}
						// Full initialisation runs on the first answer and whenever the model code
						// changes. deviceReady is still false during it, so the start and stop
						// listeners fired by the resets below skip their point-count work.
						if (!deviceReady) {
							outputSlider.setEnabled(true);
							setOutputButton(true);
							reg[4][0] = "11111100";
							userStepButton.setEnabled(true);
							userStepSpinner.setValue(new Double(1.0));
							// doClick fires the same handlers as a user click, so step mode,
							// ConSweep and fixed From power are set up through their normal
							// listeners.
							userStepButton.doClick();
							userPointButton.setEnabled(true);

							freqSlider.setEnabled(true);
							sweepStartButton.setEnabled(true);
							freqStartSpinner.setEnabled(true);
							freqCurrentTextField.setEnabled(true);
							freqStopSpinner.setEnabled(true);

							frequencyStep = true;
							freqStartNumModel.setStepSize(new Double(1.0));
							freqStopNumModel.setStepSize(new Double(1.0));
							freqOffsetSpinner.setEnabled(true);
							freqOffsetSpinner.setValue(new Double(0.0));
							timeDelaySpinner.setEnabled(true);
							timeDelaySpinner.setValue(new Integer(100));

							conSweepButton.setEnabled(true);
							sinSweepButton.setEnabled(true);
							sinPointButton.setEnabled(true);
							hoppingButton.setEnabled(true);
							conSweepButton.doClick();
							sweepMode = FreqModeEnum.ConSweep;
							dsaState = true;
							powerFromButton.setEnabled(true);
							powerToButton.setEnabled(true);

							powerFromSpinner.setEnabled(true);
							powerFromSpinner.setValue(new Integer(0));
							powerToSpinner.setValue(new Integer(0));
							// This click also sends the 0 dBm power code, since no sweep is
							// running.
							powerFromButton.doClick();

							preDelay = 100;
							preDsa = 0;
							preStep = 1.0;
							preDsa1 = 0;
							preDsa2 = 0;

							delayTime = timeDelayNumModel.getNumber().doubleValue();
							stepPointFlag = 0;

							// Each known model code sets the slider and spinner limits to its
							// range, with slider values at 100 per MHz. Stop is set to its maximum
							// before start is set to its minimum. An unrecognised code leaves the
							// ranges as they were.
							model = model.trim();
							if (model.equals("LF44")) {
								freqMax = 4400;
								freqMin = 34.5;
								preStart = 34.5;
								preStop = 4400;
								setLabel(comRxtx.getSN(), "USG-LF44", String.valueOf(freqMin), String.valueOf(freqMax));

								freqSlider.setMaximum(440000);
								freqSlider.setMinimum(3450);

								freqStopNumModel.setMinimum(new Double(34.5));
								freqStopNumModel.setMaximum(new Double(4400));
								freqStartNumModel.setMinimum(new Double(34.5));
								freqStartNumModel.setMaximum(new Double(4400));

								freqStopNumModel.setValue(new Double(4400));
								freqStartNumModel.setValue(new Double(34.5));
								freqSlider.setValue(3450);
							} else if (model.equals("3044")) {
								freqMax = 4400;
								freqMin = 3000;
								preStart = 3000;
								preStop = 4400;
								setLabel(comRxtx.getSN(), "USG-3044", String.valueOf(freqMin), String.valueOf(freqMax));

								freqSlider.setMaximum(440000);
								freqSlider.setMinimum(300000);

								freqStopNumModel.setMaximum(new Double(4400));
								freqStopNumModel.setMinimum(new Double(3000));
								freqStartNumModel.setMaximum(new Double(4400));
								freqStartNumModel.setMinimum(new Double(3000));

								freqStopNumModel.setValue(new Double(4400));
								freqStartNumModel.setValue(new Double(3000));
								freqSlider.setValue(300000);
							} else if (model.equals("2030")) {
								freqMax = 3000;
								freqMin = 2000;
								preStart = 2000;
								preStop = 3000;
								setLabel(comRxtx.getSN(), "USG-2030", String.valueOf(freqMin), String.valueOf(freqMax));

								freqSlider.setMaximum(300000);
								freqSlider.setMinimum(200000);

								freqStopNumModel.setMaximum(new Double(3000));
								freqStopNumModel.setMinimum(new Double(2000));
								freqStartNumModel.setMaximum(new Double(3000));
								freqStartNumModel.setMinimum(new Double(2000));

								freqStopNumModel.setValue(new Double(3000));
								freqStartNumModel.setValue(new Double(2000));
								freqSlider.setValue(200000);
							} else if (model.equals("0818")) {
								freqMax = 1800;
								freqMin = 800;
								preStart = 800;
								preStop = 1800;
								setLabel(comRxtx.getSN(), "USG-0818", String.valueOf(freqMin), String.valueOf(freqMax));

								freqSlider.setMaximum(180000);
								freqSlider.setMinimum(80000);

								freqStopNumModel.setMaximum(new Double(1800));
								freqStopNumModel.setMinimum(new Double(800));
								freqStartNumModel.setMaximum(new Double(1800));
								freqStartNumModel.setMinimum(new Double(800));

								freqStopNumModel.setValue(new Double(1800));
								freqStartNumModel.setValue(new Double(800));
								freqSlider.setValue(80000);
							} else if (model.equals("0103")) {
								freqMax = 300;
								freqMin = 100;
								preStart = 100;
								preStop = 300;
								setLabel(comRxtx.getSN(), "USG-0103", String.valueOf(freqMin), String.valueOf(freqMax));

								freqSlider.setMaximum(30000);
								freqSlider.setMinimum(10000);

								freqStopNumModel.setMaximum(new Double(300));
								freqStopNumModel.setMinimum(new Double(100));
								freqStartNumModel.setMaximum(new Double(300));
								freqStartNumModel.setMinimum(new Double(100));

								freqStopNumModel.setValue(new Double(300));
								freqStartNumModel.setValue(new Double(100));
								freqSlider.setValue(10000);
							}

							freqCurrentTextField.setText(String.valueOf(freqStartNumModel.getNumber().doubleValue()));
							// Point limits and count for the full range at step 1.0. For 34.5 to
							// 4400 MHz that is 44 to 436551 points, with 4366 selected.
							userPointNumModel.setMinimum((int) ((preStop - preStart) / 100.0) + 1);
							userPointNumModel.setMaximum((int) ((preStop - preStart) * 100) + 1);
							userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
							// deviceReady must be set only after the spinner models are fully set
							// up. The start and stop listeners skip their point-count updates
							// while deviceReady is false.
							deviceReady = true;

							// 量測送出200次命令所需的時間
							timingStart = System.nanoTime();
							// From timingStart above, 200 passes of the per-step register building
							// are timed with nanoTime. Each pass ends in one command line.
							double currentFreq;
							int count, divider, intTemp, fracTemp, quotient;
							String dsaText;
							boolean hop, change;
							int power, x;
							double display;
							int dsaPosNeg, dsaValue, dsaCounter, dsaTemp, diff, counter;
							int b;

							for (count = 200; count > 0; count--) {
								divider = 0;
								hop = false;
								change = false;

								dsaCounter = counter = 0;
								diff = 0;
								dsaValue = 0;
								dsaPosNeg = 0;
								dsaTemp = 0;

								// 從初始頻率進行
								currentFreq = preStart;
								// 頻率進行計數清零
								counter = 0;
								// 暫時功率，等於先前從功率端輸入的參數起始值
								b = -preDsa1;
								// 計數清零
								power = 0;
								// 暫時成型power的功率清單資料清零
								dsaText = "0";
								for (x = 4; x == 0; x--) {
									// 功率參數的計算
									power = b % (int) Math.pow(2, x);
									b /= (int) Math.pow(2, x);
									// 功率參數的清單
									if (b == 1)
										dsaText += "1";
									else
										dsaText += "0";
									b = power;
								}
								dsaText += "00";// 功率參數清單的最末兩個位元固定為00
								// 功率sweep模式開啟的判斷
								if (!dsaState) {
									if (preDsa1 != preDsa2) {
										// 從起始頻率到終止頻率的步數
										diff = (int) ((preStop - preStart) / userStepNumModel.getNumber().doubleValue());
										// 計算功率差值與方向
										if (-preDsa1 > -preDsa2) {
											dsaValue = -preDsa1 - (-preDsa2);
											dsaPosNeg = -1;
										} else {
											dsaValue = -preDsa2 - (-preDsa1);
											dsaPosNeg = 1;
										}
										// 每變化一單位功率所需的步數
										dsaCounter = (diff + 1) / (dsaValue + 1);
										if (dsaCounter == 0 && preStart != preStop) {
											dsaTemp = (int) (dsaValue / Math.rint((preStop - preStart) / userStepNumModel.getNumber().doubleValue()));
											if (dsaPosNeg == -1)
												dsaPosNeg = -dsaTemp;
											else
												dsaPosNeg = dsaTemp;
										}
									} else
										dsaPosNeg = 0;
								} else {
									dsaPosNeg = 0;
								}
								currentFreq += preOffset;

								reg[0][2] = "0";
								reg[0][1] = "";
								reg[0][0] = "";

								if (2200.0 <= currentFreq) {
									reg[4][2] = "10000001";
									divider = 1;

								} else {
									if (1100.0 <= currentFreq && currentFreq < 2200) {
										reg[4][2] = "10010001";
										divider = 2;

									} else {
										if (550.0 <= currentFreq && currentFreq < 1100) {
											reg[4][2] = "10100001";
											divider = 4;

										} else {
											if (275.0 <= currentFreq && currentFreq < 550) {
												reg[4][2] = "10110001";
												divider = 8;

											} else {
												if (137.5 <= currentFreq && currentFreq < 275) {
													reg[4][2] = "11000001";
													divider = 16;

												} else {
													if (68.75 <= currentFreq && currentFreq < 137.5) {
														reg[4][2] = "11010001";
														divider = 32;

													} else {
														reg[4][2] = "11100001";
														divider = 64;

													}
												}
											}
										}
									}
								}
								reg[1][1] = "11001110";
								reg[1][0] = "00100001";
								// 預設模數為2500
								modValue = 2500;
								if (sweepMode == FreqModeEnum.SinPoint) {
									if (currentFreq == (int) currentFreq) {
										reg[1][1] = "10000000";
										reg[1][0] = "11001001";
										modValue = 25;
									} else if ((currentFreq * 10) == (int) (currentFreq * 10)) {
										reg[1][1] = "10000111";
										reg[1][0] = "11010001";
										modValue = 250;
									} else {
										reg[1][1] = "11001110";
										reg[1][0] = "00100001";
										modValue = 2500;
									}

								}
								// 頻率參數的計算，分為整數區/小數區
								intTemp = (int) ((currentFreq * (divider)) / 25);
								// 小數部分依照divider與modValue換算後四捨五入
								fracTemp = (int) (Math.round(((currentFreq * (divider)) % 25) * (modValue / 25)));

								quotient = intTemp;// 整數區運算
								String quotientBinaryString = Integer.toBinaryString(quotient);
								if (quotientBinaryString.length() == 7) {
									reg[0][2] = "00" + quotientBinaryString.substring(0, 6);
									reg[0][1] = quotientBinaryString.substring(6, 7);
								} else {
									reg[0][2] = "0" + quotientBinaryString.substring(0, 7);
									reg[0][1] = quotientBinaryString.substring(7, 8);
								}
								quotient = fracTemp;// 分數區運算
								quotientBinaryString = Integer.toBinaryString(quotient);
								if (quotientBinaryString.length() != 12) {
									for (int i = 12 - quotientBinaryString.length(); i >= 1; i--) {
										quotientBinaryString = "0" + quotientBinaryString;
									}
								}
								reg[0][1] += quotientBinaryString.substring(0, 7);
								reg[0][0] = quotientBinaryString.substring(7, 12);
								reg[0][0] += "000";

								currentFreq -= preOffset;

								// Each pass sends one line: Reg 0 with a fixed last byte, followed
								// by "4" and eight zeros. The 200 lines make up the sample the
								// average is taken from.
								sendCommand("8" + reg[0][3] + reg[0][2] + reg[0][1] + "00000101" + "400000000" + newline);
								counter++;

								freqCurrentTextField.setText(String.valueOf(currentFreq));

								if (sweepMode == FreqModeEnum.Hopping) {
									try {
										Thread.sleep(15);
									} catch (InterruptedException ex) {
										ex.printStackTrace();
									}
									if (!hop) {
										currentFreq = preStart;
										hop = true;
									} else {
										currentFreq = preStop;
										hop = false;
									}
								} else if (sweepMode == FreqModeEnum.SinPoint) {
									if (change) {
										change = false;
										freqStartSpinner.setValue(currentFreq);
										freqStopSpinner.setValue(currentFreq);
									}
								} else if (sweepMode == FreqModeEnum.SinSweep || sweepMode == FreqModeEnum.ConSweep)
									currentFreq += userStepNumModel.getNumber().doubleValue();

								currentFreq *= 1000;
								display = 0;
								if (currentFreq % 10 > 4)// 四捨五入
									display = Math.floor(currentFreq) + 1;
								else
									// 無條件捨去
									display = Math.floor(currentFreq);

								display /= 1000;
								currentFreq = display;
								dsaText = "";
								dsaCounter = 0;

								// 進行功率設定
								if (counter >= dsaCounter) {
									dsaText = "0";
									diff = (int) ((preStop - preStart) / freqStartNumModel.getStepSize().intValue());
									counter = 0;
									for (int dsa_index = 4; dsa_index >= 0; dsa_index--) {
										power = (int) (b % Math.pow(2, dsa_index));
										b /= (int) Math.pow(2, dsa_index);
										if (b == 1)
											dsaText += "1";
										else
											dsaText += "0";
										b = power;
									}
									dsaText += "00";
								}
							}
							// Example: 200 passes taking 450 ms give 450 / 200 = 2 in integer
							// division, plus 1, so performanceDelay is 3 ms. The dwell minimum
							// then becomes 3, and a 100 ms dwell leaves realDiff 97.
							timingEnd = System.nanoTime();
							// 以200次的平均時間(ms)加1，作為最小的延遲時間
							performanceDelay = (int) ((timingEnd - timingStart) / 1000000 / 200) + 1;
							// Raises only the dwell spinner's minimum; the delay fields are then
							// re-read from the model.
							timeDelayNumModel.setMinimum(performanceDelay);
							delayTime = timeDelayNumModel.getNumber().doubleValue();
							preDelay = timeDelayNumModel.getNumber().intValue();
							realDiff = (int) (delayTime - performanceDelay);
							// Finally puts the device on the start frequency with all six
							// registers and the From power code.
							freqInitial();
						}
					}
				}
			}
		};
	}

	/**
	 * Sends the full register set for start plus the offset spinner's value, always with modulus
	 * 2500, and puts the From power code on the Reg 0 line. At 34.5 MHz with no offset: divider 64
	 * gives 2208, intTemp 88 ("1011000"), so reg[0][2] = "00101100". 2208 % 25 = 8, times 100 =
	 * 800, padded "001100100000", so reg[0][1] = "00011001" and reg[0][0] = "00000000".
	 */
	public void freqInitial() {
		int i = 0, divider = 0;
		double currentFreq;
		int intTemp, fracTemp, quotient;
		String dsaText;
		int x, power;

		currentFreq = freqStartNumModel.getNumber().doubleValue();
		// The Current field shows start without the offset; the slider is moved to the same value
		// after the registers are built.
		freqCurrentTextField.setText(String.valueOf(freqStartNumModel.getNumber().doubleValue()));

		reg[0][2] = "0";
		reg[0][1] = "";
		reg[0][0] = "";

		// The offset is read from the spinner model here; it equals preOffset once the offset
		// listener has run.
		currentFreq += freqOffsetNumModel.getNumber().doubleValue();

		if (2200.0 <= currentFreq) {
			reg[4][2] = "10000001";
			divider = 1;

		} else {
			if (1100.0 <= currentFreq && currentFreq < 2200) {
				reg[4][2] = "10010001";
				divider = 2;

			} else {
				if (550.0 <= currentFreq && currentFreq < 1100) {
					reg[4][2] = "10100001";
					divider = 4;

				} else {
					if (275.0 <= currentFreq && currentFreq < 550) {
						reg[4][2] = "10110001";
						divider = 8;

					} else {
						if (137.5 <= currentFreq && currentFreq < 275) {
							reg[4][2] = "11000001";
							divider = 16;

						} else {
							if (68.75 <= currentFreq && currentFreq < 137.5) {
								reg[4][2] = "11010001";
								divider = 32;

							} else {
								reg[4][2] = "11100001";
								divider = 64;

							}
						}
					}
				}
			}
		}
		reg[1][1] = "11001110";
		reg[1][0] = "00100001";
		modValue = 2500;

		intTemp = (int) ((currentFreq * (divider)) / 25);

		fracTemp = (int) (Math.round(((currentFreq * (divider)) % 25) * (modValue / 25)));

		quotient = intTemp;// 整數區運算
		String quotientBinaryString = Integer.toBinaryString(quotient);
		if (quotientBinaryString.length() == 7) {
			reg[0][2] = "00" + quotientBinaryString.substring(0, 6);
			reg[0][1] = quotientBinaryString.substring(6, 7);
		} else {
			reg[0][2] = "0" + quotientBinaryString.substring(0, 7);
			reg[0][1] = quotientBinaryString.substring(7, 8);
		}
		quotient = fracTemp;// 分數區運算
		quotientBinaryString = Integer.toBinaryString(quotient);
		if (quotientBinaryString.length() != 12) {
			for (i = 12 - quotientBinaryString.length(); i >= 1; i--) {
				quotientBinaryString = "0" + quotientBinaryString;
			}
		}
		reg[0][1] += quotientBinaryString.substring(0, 7);
		reg[0][0] = quotientBinaryString.substring(7, 12);
		reg[0][0] += "000";
		currentFreq -= freqOffsetNumModel.getNumber().doubleValue();

		freqSlider.setValue((int) (currentFreq * 100));

		int b = -powerFromNumModel.getNumber().intValue();
		power = 0;
		dsaText = "0";

		for (x = 4; x >= 0; x--) {
			power = b % (int) Math.pow(2, x);
			b /= (int) Math.pow(2, x);

			if (b == 1) {
				dsaText += "1";

			} else {
				dsaText += "0";
			}
			b = power;

		}
		dsaText += "00";
		// Written from Reg 5 down to Reg 0, the same order as the output switch uses, with the
		// power code on the last line.
		sendCommand("8" + reg[5][3] + reg[5][2] + reg[5][1] + reg[5][0] + newline);

		sendCommand("8" + reg[4][3] + reg[4][2] + reg[4][1] + reg[4][0] + newline);
		sendCommand("8" + reg[3][3] + reg[3][2] + reg[3][1] + reg[3][0] + newline);
		sendCommand("8" + reg[2][3] + reg[2][2] + reg[2][1] + reg[2][0] + newline);
		sendCommand("8" + reg[1][3] + reg[1][2] + reg[1][1] + reg[1][0] + newline);

		sendCommand("8" + reg[0][3] + reg[0][2] + reg[0][1] + reg[0][0] + "4" + dsaText + newline);

	}

	/**
	 * setLabel checks the link itself. When there is no connection it shows "None" whatever
	 * arguments it is given, and it clears deviceReady.
	 */
	public void setLabel(String SN, String model, String freqMin, String freqMax) {
		if (!comRxtx.isConnected()) {
			snStringLabel.setText("None");
			modelLabel.setText("Model : None");
			startFreqLabel.setText("Start : None");
			stopFreqLabel.setText("Stop : None");
			deviceReady = false;
		} else {
			snStringLabel.setText(SN);
			modelLabel.setText("Model : " + model);
			startFreqLabel.setText("Start : " + freqMin + " MHz");
			stopFreqLabel.setText("Stop : " + freqMax + " MHz");
		}

	}

	/**
	 * Moving the slider fires its change listener, which sends the on or off register writes.
	 * Setting the value it already has fires no event and sends nothing.
	 */
	public void setOutputButton(boolean state) {
		if (state)
			outputSlider.setValue(1);
		else
			outputSlider.setValue(0);
	}

	/**
	 * One sweep session, run on a new thread for each start. Each loop pass handles one frequency
	 * step: after resetFreq it restarts from preStart and recomputes the power stepping. Unless a
	 * fixed frequency was already sent, it builds Reg 0 and the band, then writes the registers.
	 * It then advances the frequency and power code for the mode, wraps or ends at stop, and waits
	 * realDiff ms. The loop ends when sweepStart is cleared or a single pass finishes.
	 */
	class scanFreq implements Runnable {
		public void run() {
			int i, g, bit, b = 0, dsaTemp = 0, power, quotient = 0, dsaValue = 0;
			double currentFreq = 0, diff = 0, display = 0;
			String dsaText = "0";
			String quotientBinaryString;
			boolean hop = true;
			boolean change = true;
			int counter = 0, dsaCounter = 0, divider = 0, fracTemp = 0, intTemp = 0, posNeg = 1;
			int dsa = 0;
			boolean fixedFreqSent = false;
			boolean overLoop = false;
			int preDivider = 0;
			long span = 0;

			// Without a ready device the session only clears the button's selection at the end.
			if (deviceReady) {
				sweepStartButton.setSelected(true);
				// The start time of the session, used by both 500 ms rules.
				sweepStartTime = System.nanoTime();
				// startStop marks a session inside its loop; the loop is skipped if the flag is
				// already set.
				if (!startStop) {
					startStop = true;
					sweepStart = true;
					// 將相關的按鈕與輸入框關閉
					freqSlider.setEnabled(false);
					freqStartSpinner.setEnabled(false);
					freqStopSpinner.setEnabled(false);
					sweepStartButton.setEnabled(false);

					powerCurrentText.setText(powerFromNumModel.getNumber().toString());

					overLoop = true;

					// resetFreq is forced so that the first pass takes the reset branch.
					resetFreq = true;
					fixedFreqSent = false;
					while (overLoop) {
						if (resetFreq) {
							resetFreq = false;
							// 重新從起始頻率進行計算
							fixedFreqSent = false;
							// Hopping keeps its fixed count of 2; other modes refresh the count
							// from the current step.
							if (sweepMode != FreqModeEnum.Hopping)
								userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
							currentFreq = preStart;
							dsaCounter = 0;
							counter = 0;
							// b is a scratch copy consumed by the bit loop. dsa keeps the current
							// level as a positive magnitude: From -5 dBm gives dsa 5, and the
							// display shows -5.
							b = -preDsa1;
							dsa = -preDsa1;
							power = 0;
							dsaText = "0";

							powerCurrentText.setText(String.valueOf(-dsa));

							for (g = 4; g >= 0; g--) {
								power = b % (int) Math.pow(2, g);
								b /= (int) Math.pow(2, g);

								if (b == 1) {
									dsaText += "1";
								} else {
									dsaText += "0";
								}
								b = power;

							}
							dsaText += "00";

							// Power-sweep stepping. diff is the number of frequency steps,
							// dsaValue the dB distance from From to To, posNeg the direction (+1
							// toward a larger magnitude), and dsaCounter the steps per 1 dB.
							// Example: 1000 to 1100 MHz at 1 MHz, From 0 and To -10, gives diff
							// 100, dsaValue 10, posNeg 1 and dsaCounter 101 / 11 = 9.
							if (!dsaState) {
								if (preDsa1 != preDsa2) {
									diff = ((preStop - preStart) / userStepNumModel.getNumber().doubleValue());
									if (-preDsa1 > -preDsa2) {
										dsaValue = (-preDsa1) - (-preDsa2);
										posNeg = -1;
									} else {
										dsaValue = (-preDsa2) - (-preDsa1);
										posNeg = 1;
									}

									dsaCounter = (int) ((diff + 1) / (dsaValue + 1));
									// With more dB than steps, dsaCounter is 0 and posNeg becomes
									// a multi-dB jump per step instead: 20 dB over 5 steps gives
									// 20 / 5 = 4 dB per step, signed by the direction.
									if (dsaCounter == 0 && preStart != preStop) {
										if ((int) ((preStop - preStart) / userStepNumModel.getNumber().doubleValue()) != 0)
											dsaTemp = (int) (dsaValue / (int) ((preStop - preStart) / userStepNumModel.getNumber().doubleValue()));
										else
											dsaTemp = 0;

										if (posNeg == -1)
											posNeg = -dsaTemp;
										else
											posNeg = dsaTemp;
									}
								} else {
									posNeg = 0;
								}
							} else
								posNeg = 0;
						}

						// In single point with a power sweep, the start spinner stays editable,
						// and a start change made meanwhile (changeStart) resets currentFreq to
						// the new start.
						if ((dsaState == false) && (sweepMode == FreqModeEnum.SinPoint)) {
							freqStartSpinner.setEnabled(true);
							if (changeStart) {
								changeStart = false;
								currentFreq = preStart;
							}
						} else {
							freqStartSpinner.setEnabled(false);
						}

						// fixedFreqSent is set when start equals stop. After the first pass the
						// registers are not rebuilt, and only the power code is resent.
						if (!fixedFreqSent) {
							divider = 0;
							// The offset is added only while Reg 0 and the band are built and is
							// taken off again at the end of this block, so the display and the
							// stepping use the plain frequency.
							currentFreq += preOffset;

							reg[0][2] = "0";
							reg[0][1] = "";
							reg[0][0] = "";
							if (2200 <= currentFreq) {
								reg[4][2] = "10000001";
								divider = 1;
							} else if (1100 <= currentFreq && currentFreq < 2200) {
								reg[4][2] = "10010001";
								divider = 2;
							} else if (550 <= currentFreq && currentFreq < 1100) {
								reg[4][2] = "10100001";
								divider = 4;
							} else if (275 <= currentFreq && currentFreq < 550) {
								reg[4][2] = "10110001";
								divider = 8;
							} else if (137.5 <= currentFreq && currentFreq < 275) {
								reg[4][2] = "11000001";
								divider = 16;
							} else if (68.75 <= currentFreq && currentFreq < 137.5) {
								reg[4][2] = "11010001";
								divider = 32;
							} else {
								reg[4][2] = "11100001";
								divider = 64;
							}
							// preDivider remembers the last divider. Reg 4 is resent only when the
							// frequency crosses into another band, so each ordinary step does not
							// pay for that write.
							if (divider != preDivider) {
								preDivider = divider;
								r4Resend = true;
							}
							reg[1][1] = "11001110";
							reg[1][0] = "00100001";
							modValue = 2500;
							if (sweepMode == FreqModeEnum.SinPoint) {
								if (currentFreq == (int) currentFreq) {
									reg[1][1] = "10000000";
									reg[1][0] = "11001001";
									modValue = 25;
								} else if ((currentFreq * 10) == (int) (currentFreq * 10)) {
									reg[1][1] = "10000111";
									reg[1][0] = "11010001";
									modValue = 250;
								} else {
									reg[1][1] = "11001110";
									reg[1][0] = "00100001";
									modValue = 2500;
								}

							}

							intTemp = (int) ((currentFreq * (divider)) / 25);

							fracTemp = (int) (Math.round(((currentFreq * (divider)) % 25) * (modValue / 25)));

							quotient = intTemp;
							quotientBinaryString = Integer.toBinaryString(quotient);
							if (quotientBinaryString.length() == 7) {
								reg[0][2] = "00" + quotientBinaryString.substring(0, 6);
								reg[0][1] = quotientBinaryString.substring(6, 7);
							} else {
								reg[0][2] = "0" + quotientBinaryString.substring(0, 7);
								reg[0][1] = quotientBinaryString.substring(7, 8);
							}
							quotient = fracTemp;
							quotientBinaryString = Integer.toBinaryString(quotient);
							if (quotientBinaryString.length() != 12) {
								for (i = 12 - quotientBinaryString.length(); i >= 1; i--) {
									quotientBinaryString = "0" + quotientBinaryString;
								}
							}
							reg[0][1] += quotientBinaryString.substring(0, 7);
							reg[0][0] = quotientBinaryString.substring(7, 12);

							reg[0][0] += "000";

							currentFreq -= preOffset;

							// A band change resends Reg 4, with the fixed byte in place of
							// reg[4][1] when start equals stop.
							if (r4Resend) {

								if (preStart == preStop) {

									sendCommand("8" + reg[4][3] + reg[4][2] + "10010010" + reg[4][0] + newline);
								} else {
									sendCommand("8" + reg[4][3] + reg[4][2] + reg[4][1] + reg[4][0] + newline);
								}
								r4Resend = false;
							}
							// A pending output switch change from the slider listener: Reg 2 in
							// its on or off form, then Reg 4.
							if (r2Down) {
								if (outputSlider.getValue() == 1) {
									sendCommand("8" + reg[2][3] + reg[2][2] + reg[2][1] + reg[2][0] + newline);
								} else {
									sendCommand("8" + reg[2][3] + reg[2][2] + reg[2][1] + "01100010" + newline); // OFF
								}
								if (preStart == preStop) {
									sendCommand("8" + reg[4][3] + reg[4][2] + "10010010" + reg[4][0] + newline);
								} else {

									sendCommand("8" + reg[4][3] + reg[4][2] + reg[4][1] + reg[4][0] + newline);

								}

								r2Down = false;
							}
							// With && binding tighter than ||, single point or a one-frequency
							// ConSweep/Hopping takes the fixed-frequency write order, and r1Send
							// records the fixed form of Reg 1.
							if (sweepMode == FreqModeEnum.SinPoint || preStart == preStop && (sweepMode == FreqModeEnum.ConSweep || sweepMode == FreqModeEnum.Hopping)) {
								sendCommand("8" + reg[4][3] + reg[4][2] + "10010010" + reg[4][0] + newline);
								if (outputSlider.getValue() == 1) {
									sendCommand("8" + reg[2][3] + reg[2][2] + reg[2][1] + reg[2][0] + newline); // ON

								} else {
									sendCommand("8" + reg[2][3] + reg[2][2] + reg[2][1] + "01100010" + newline); // OFF

								}
								sendCommand("8" + reg[1][3] + reg[1][2] + reg[1][1] + reg[1][0] + newline);
								sendCommand("8" + reg[0][3] + reg[0][2] + reg[0][1] + reg[0][0] + newline);
								
								sendCommand("800011000" + reg[1][2] + reg[1][1] + reg[1][0] + newline);

								r1Send = true;
							} else {
								// Range sweeps send Reg 2 on every step. Reg 1 is written in full
								// only when start equals stop (possible in SinSweep), or once to
								// restore the stored form after r1Send.
								if (outputSlider.getValue() == 1) {
									sendCommand("8" + reg[2][3] + reg[2][2] + reg[2][1] + reg[2][0] + newline);
								} else {
									sendCommand("8" + reg[2][3] + reg[2][2] + reg[2][1] + "01100010" + newline);
								}

								if (preStart == preStop) {

									sendCommand("8" + reg[1][3] + reg[1][2] + reg[1][1] + reg[1][0] + newline); // REG 1 送出

									sendCommand("8" + reg[0][3] + reg[0][2] + reg[0][1] + reg[0][0] + newline); // REG0 送出
									
									sendCommand("800011000" + reg[1][2] + reg[1][1] + reg[1][0] + newline);

									r1Send = true;
								}
								else if (r1Send) {

									sendCommand("8" + reg[1][3] + reg[1][2] + reg[1][1] + reg[1][0] + newline);

									r1Send = false;
								}
							}

							// Each step ends with Reg 0 and the current power code on one line;
							// counter counts these lines for the power stepping.
							sendCommand("8" + reg[0][3] + reg[0][2] + reg[0][1] + reg[0][0] + "4" + dsaText + newline);
							counter++;

							freqCurrentTextField.setText(String.valueOf(currentFreq));
							// FreqCur focus keeps the slider listener from writing this progress
							// value back into start or stop.
							freqSliderFocus = FreqSliderMode.FreqCur;
							freqSlider.setValue((int) (currentFreq * 100)); // 進度尺

						}

						// With start equal to stop the frequency is sent once; later passes only
						// resend the power code, and only while a To level is active.
						if (preStart == preStop) {
							fixedFreqSent = true;
							if ((preDsa1 != preDsa2) && (powerToSpinner.isEnabled() == true)) {
								sendCommand("4" + dsaText + newline);
								counter++;
							}
						}
						// Hopping alternates frequencies. hop starts true, so the pass after start
						// goes to stop, then back to start, and so on, with an extra 15 ms sleep
						// per hop.
						if (sweepMode == FreqModeEnum.Hopping) {

							try {
								Thread.sleep(15);
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
							if (!hop) {
								currentFreq = preStart;
								hop = true;
							} else {
								currentFreq = preStop;
								hop = false;
							}

						} else if (sweepMode == FreqModeEnum.SinPoint) {
							// change starts true, so single point writes its frequency back to
							// both spinners once per session.
							if (change) {
								change = false;
								freqStartNumModel.setValue(currentFreq);
								freqStopNumModel.setValue(currentFreq);
							}
						} else if (sweepMode == FreqModeEnum.SinSweep || sweepMode == FreqModeEnum.ConSweep)
							currentFreq += userStepNumModel.getNumber().doubleValue();

						// Snaps the stepped value to thousandths. For example, 35.4999999 MHz
						// scales to 35499.9999, whose remainder mod 10 is above 4, so it becomes
						// 35499 + 1 = 35500 and then 35.5.
						currentFreq *= 1000;
						display = 0;
						if (currentFreq % 10 > 4)
							display = Math.floor(currentFreq) + 1;
						else
							display = Math.floor(currentFreq);

						display /= 1000;
						currentFreq = display;
						if (!dsaState) {
							if (sweepMode != FreqModeEnum.Hopping && sweepMode != FreqModeEnum.SinPoint && (posNeg != 0) && preStart != preStop) {
								// Range power sweep: every dsaCounter steps the level moves by
								// posNeg dB and is clamped at the To level. The remaining distance
								// and a new step count are then worked out from the current
								// frequency.
								if (counter >= dsaCounter) {
									dsaText = "0";
									power = 0;
									diff = ((preStop - currentFreq) / userStepNumModel.getNumber().doubleValue());
									counter = 0;
									dsa += posNeg;

									// Example: From 0 and To -10 with a 4 dB jump goes 4, 8, then
									// 12, which is clamped to 10.
									if ((posNeg == -1 && dsa < -preDsa2) || (posNeg == 1 && dsa > -preDsa2)) {
										dsa = -preDsa2;
									}

									b = dsa;
									powerCurrentText.setText(String.valueOf(-dsa));
									for (bit = 4; bit >= 0; bit--) {
										power = (int) (b % Math.pow(2, bit));
										b /= (int) Math.pow(2, bit);

										if (b == 1) {
											dsaText += "1";
										} else {
											dsaText += "0";
										}
										b = power;
									}
									dsaText += "00";
									if (-preDsa1 > -preDsa2) {
										dsaValue = dsa - (-preDsa2);
										posNeg = -1;
									} else {
										dsaValue = (-preDsa2) - dsa;
										posNeg = 1;
									}

									// Once dsaValue reaches 0 the counters are left as they are,
									// and later steps are clamped back to the To level, so the
									// level holds there.
									if (dsaValue > 0) {
										dsaCounter = (int) ((diff + 1) / (dsaValue + 1));
										if (dsaCounter == 0 && preStart != preStop && currentFreq < preStop) {
											if ((int) Math.rint(diff) != 0)
												dsaTemp = dsaValue / (int) Math.rint(diff);
											else
												dsaTemp = 0;

											if (posNeg == -1) {
												posNeg = -dsaTemp;
											} else {
												posNeg = dsaTemp;
											}
										}
									}
								}

							} else if ((sweepMode == FreqModeEnum.SinPoint && posNeg != 0) || ((sweepMode == FreqModeEnum.ConSweep) && (preStart == preStop) && posNeg != 0)) {
								// Single point, or a one-frequency ConSweep, moves the level by
								// posNeg on each pass and jumps back to From once it passes To, so
								// the ramp repeats.
								dsaText = "0";
								power = 0;
								dsa += posNeg;
								if ((-preDsa1 > -preDsa2 && dsa < -preDsa2) || (-preDsa1 < -preDsa2 && dsa > -preDsa2)) {
									dsa = -preDsa1;
								}
								b = dsa;
								powerCurrentText.setText(String.valueOf(-dsa));
								for (bit = 4; bit >= 0; bit--) {
									power = (int) (b % Math.pow(2, bit));
									b /= (int) Math.pow(2, bit);
									if (b == 1) {
										dsaText += "1";

									} else {
										dsaText += "0";
									}
									b = power;
								}
								dsaText += "00";

							} else if (sweepMode == FreqModeEnum.Hopping) {
								// With a power sweep active, hopping uses From at start and To at
								// stop; hop is true when the next frequency is start.
								if (hop) {
									dsaText = "0";
									b = -preDsa1;
									power = 0;
									dsa = b;
									powerCurrentText.setText(String.valueOf(-dsa));
									for (bit = 4; bit >= 0; bit--) {
										power = (int) (b % Math.pow(2, bit));
										b /= (int) Math.pow(2, bit);

										if (b == 1) {
											dsaText += "1";
										} else {
											dsaText += "0";
										}

										b = power;

									}
									dsaText += "00";
								} else {
									dsaText = "0";
									b = -preDsa2;
									power = 0;
									dsa = b;
									powerCurrentText.setText(String.valueOf(-dsa));
									for (bit = 4; bit >= 0; bit--) {
										power = (int) (b % Math.pow(2, bit));
										b /= (int) Math.pow(2, bit);

										if (b == 1) {
											dsaText += "1";
										} else {
											dsaText += "0";
										}

										b = power;

									}
									dsaText += "00";
								}
							}
						}

						// Past stop the frequency wraps to start. resetFreq restarts the power
						// stepping, except in a one-frequency ConSweep, whose power ramp runs on.
						if (currentFreq > preStop) {
							currentFreq = preStart;

							if (sweepMode != FreqModeEnum.ConSweep || preStart != preStop)
								resetFreq = true;
							counter = 0;

							// SinSweep runs a single pass: the loop ends, the inputs unlock, and
							// the thread pauses 500 ms.
							if (sweepMode == FreqModeEnum.SinSweep) {
								overLoop = false;
								sweepStart = false;
								freqStartSpinner.setEnabled(true);
								freqStopSpinner.setEnabled(true);
								freqSlider.setEnabled(true);
								timeDelaySpinner.setEnabled(true);
								sweepStartButton.setEnabled(false);
								startStop = false;
								span = 500;
								LockSupport.parkNanos(span * 1000000);
							}
						}
						// Single point with fixed power is one pass, padded so the session lasts
						// at least 500 ms from sweepStartTime. Sent after 120 ms, it parks for the
						// remaining 380 ms.
						if (dsaState && (sweepMode == FreqModeEnum.SinPoint)) {
							overLoop = false;
							sweepStart = false;
							freqStartSpinner.setEnabled(true);
							freqSlider.setEnabled(true);
							timeDelaySpinner.setEnabled(true);
							sweepStartButton.setEnabled(false);
							startStop = false;
							span = 500;
							if (System.nanoTime() - sweepStartTime < span * 1000000) {
								LockSupport.parkNanos((span - ((System.nanoTime() - sweepStartTime) / 1000000)) * 1000000);
							}

						} else {
							// Dwell: waits up to 100 ms spin on nanoTime, and longer waits use a
							// single park. A negative realDiff, from a dwell below the measured
							// cost, ends the spin at once.
							if (realDiff <= 100) {
								span = realDiff;
								long waitStart = System.nanoTime();
								while ((System.nanoTime() - waitStart) < span * 1000000) {
									LockSupport.parkNanos(0);
								}
							} else {
								span = realDiff;
								LockSupport.parkNanos(span * 1000000);
							}
							span = 500;
							// After 500 ms of sweeping the button is enabled again so the run can
							// be stopped.
							if (System.nanoTime() - sweepStartTime > span * 1000000) {
								sweepStartButton.setEnabled(true);
							}
						}

						// sweepStart is cleared by the button, a mode change or a failed write;
						// the loop ends at this check after finishing the current step.
						if (sweepStart == false) {
							overLoop = false;
						}
					}
				}
				// Restores the inputs after the loop. The stop spinner stays disabled in single
				// point, where stop follows start.
				sweepStartButton.setEnabled(false);
				startStop = false;
				freqSlider.setEnabled(true);
				sweepStart = false;
				outputSlider.setEnabled(true);
				freqStartSpinner.setEnabled(true);
				if (sweepMode != FreqModeEnum.SinPoint)

					freqStopSpinner.setEnabled(true);

				timeDelaySpinner.setEnabled(true);

				// After a range sweep the device is returned to start. Reg 0 is rebuilt for start
				// plus offset with modulus 2500, the slider is moved there with FreqCur focus, and
				// all six registers go out with the From power code and Reg 2 in its on or off
				// form.
				if (sweepMode != FreqModeEnum.SinPoint && (preStart != preStop)) {
					divider = 0;
					currentFreq = freqStartNumModel.getNumber().doubleValue();

					freqCurrentTextField.setText(String.valueOf(freqStartNumModel.getNumber().doubleValue()));

					reg[0][2] = "0";
					reg[0][1] = "";
					reg[0][0] = "";

					currentFreq += freqOffsetNumModel.getNumber().doubleValue();

					if (2200 <= currentFreq) {
						reg[4][2] = "10000001";
						divider = 1;
					} else if (1100 <= currentFreq && currentFreq < 2200) {
						reg[4][2] = "10010001";
						divider = 2;
					} else if (550 <= currentFreq && currentFreq < 1100) {
						reg[4][2] = "10100001";
						divider = 4;
					} else if (275 <= currentFreq && currentFreq < 550) {
						reg[4][2] = "10110001";
						divider = 8;
					} else if (137.5 <= currentFreq && currentFreq < 275) {
						reg[4][2] = "11000001";
						divider = 16;
					} else if (68.75 <= currentFreq && currentFreq < 137.5) {
						reg[4][2] = "11010001";
						divider = 32;
					} else {
						reg[4][2] = "11100001";
						divider = 64;
					}

					reg[1][1] = "11001110";
					reg[1][0] = "00100001";
					modValue = 2500;

					intTemp = (int) ((currentFreq * (divider)) / 25);

					fracTemp = (int) (Math.round(((currentFreq * (divider)) % 25) * (modValue / 25)));

					quotient = intTemp;

					quotientBinaryString = Integer.toBinaryString(quotient);
					if (quotientBinaryString.length() == 7) {
						reg[0][2] = "00" + quotientBinaryString.substring(0, 6);
						reg[0][1] = quotientBinaryString.substring(6, 7);
					} else {
						reg[0][2] = "0" + quotientBinaryString.substring(0, 7);
						reg[0][1] = quotientBinaryString.substring(7, 8);
					}

					quotient = fracTemp;
					quotientBinaryString = Integer.toBinaryString(quotient);
					if (quotientBinaryString.length() != 12) {
						for (i = 12 - quotientBinaryString.length(); i >= 1; i--) {
							quotientBinaryString = "0" + quotientBinaryString;
						}
					}
					reg[0][1] += quotientBinaryString.substring(0, 7);
					reg[0][0] = quotientBinaryString.substring(7, 12);
					reg[0][0] += "000";

					currentFreq -= freqOffsetNumModel.getNumber().doubleValue();

					freqSliderFocus = FreqSliderMode.FreqCur;
					freqSlider.setValue((int) (currentFreq * 100));

					dsaText = "0";
					power = 0;
					b = -powerFromNumModel.getNumber().intValue();

					for (bit = 4; bit >= 0; bit--) {
						power = b % (int) Math.pow(2, bit);
						b /= (int) Math.pow(2, bit);

						if (b == 1) {
							dsaText += "1";
						} else {
							dsaText += "0";
						}

						b = power;

					}
					dsaText += "00";

					sendCommand("8" + reg[5][3] + reg[5][2] + reg[5][1] + reg[5][0] + newline);

					sendCommand("8" + reg[4][3] + reg[4][2] + reg[4][1] + reg[4][0] + newline);
					sendCommand("8" + reg[3][3] + reg[3][2] + reg[3][1] + reg[3][0] + newline);
					if (outputSlider.getValue() == 1) {
						sendCommand("8" + reg[2][3] + reg[2][2] + reg[2][1] + reg[2][0] + newline);
					} else {
						sendCommand("8" + reg[2][3] + reg[2][2] + reg[2][1] + "01100010" + newline);
					}
					sendCommand("8" + reg[1][3] + reg[1][2] + reg[1][1] + reg[1][0] + newline);
					sendCommand("8" + reg[0][3] + reg[0][2] + reg[0][1] + reg[0][0] + "4" + dsaText + newline);
				}

				// A 500 ms pause before the sweep button is enabled and deselected.
				span = 500;
				LockSupport.parkNanos(span * 1000000);
				sweepStartButton.setEnabled(true);
				sweepStartButton.setSelected(false);
			}
			// Without a ready device only the selection is cleared, so the button shows no run.
			if (!deviceReady) {

				sweepStartButton.setSelected(false);
			}
		}
	}

	// 按鈕狀態的設定
	public void setButtonState(boolean state) {
		// Enables or disables every input together. The timer calls it with false while no device
		// is linked, and grabFocus moves keyboard focus to the output switch.
		timeDelaySpinner.setEnabled(state);
		freqOffsetSpinner.setEnabled(state);
		conSweepButton.setEnabled(state);
		sinSweepButton.setEnabled(state);
		sinPointButton.setEnabled(state);
		hoppingButton.setEnabled(state);
		powerFromButton.setEnabled(state);
		powerFromSpinner.setEnabled(state);
		powerToButton.setEnabled(state);
		powerToSpinner.setEnabled(state);
		userStepButton.setEnabled(state);
		userStepSpinner.setEnabled(state);
		userPointButton.setEnabled(state);
		userPointSpinner.setEnabled(state);
		freqStartSpinner.setEnabled(state);
		freqCurrentTextField.setEnabled(state);
		freqStopSpinner.setEnabled(state);
		freqSlider.setEnabled(state);
		sweepStartButton.setEnabled(state);
		outputSlider.setEnabled(state);
		outputSlider.grabFocus();
	}

	// 命令的傳送
	public void sendCommand(String command) {
		// Every device write goes through here. A failed write closes the port and clears
		// deviceReady, startStop and sweepStart, which ends a running sweep loop at its next
		// check; connectChange lets the timer report the loss once it finds the port unlinked.
		try {
			comRxtx.sendCommand(command);
		} catch (IOException ex) {
			comRxtx.closeComPort();
			deviceReady = false;
			startStop = false;
			sweepStart = false;
			connectChange = true;
			ex.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Sweep button toggle: a selected button means a run is active, so the click deselects it
		// and clears sweepStart. Otherwise a new thread runs the shared scanFreq instance.
		if (e.getSource() == sweepStartButton) {
			if (sweepStartButton.isSelected()) {
				sweepStartButton.setSelected(false);
				sweepStart = false;
			} else {
				sweepStartButton.setSelected(true);
				if (scanFreqRunnable == null)
					scanFreqRunnable = new scanFreq();
				new Thread(scanFreqRunnable).start();
			}
		} else if (e.getSource() == conSweepButton) {
			// Each mode button first stops a running sweep by clicking the sweep button, which
			// only clears sweepStart, so the old loop may still be finishing its step while the
			// new mode is set.
			if (sweepStart) {
				sweepStartButton.doClick();
			}
			userStepButton.setEnabled(true);
			userPointButton.setEnabled(true);
			// The current step or points choice is clicked again so that its handler reruns and
			// raises resetFreq if needed.
			if (frequencyStep) {
				userStepButton.doClick();
			} else {
				userPointButton.doClick();
			}
			if (!startStop) {
				freqStopSpinner.setEnabled(true);
			}
			// Leaving hopping restores the sweep point limits and count that hopping had fixed at
			// 2.
			if (sweepMode == FreqModeEnum.Hopping) {
				userPointNumModel.setMinimum((int) ((preStop - preStart) / 100.0) + 1);
				userPointNumModel.setMaximum((int) ((preStop - preStart) * 100 + 0.001) + 1);
				userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
			}
			sweepMode = FreqModeEnum.ConSweep;
		} else if (e.getSource() == sinSweepButton) {
			if (sweepStart) {
				sweepStartButton.doClick();
			}
			userStepButton.setEnabled(true);
			userPointButton.setEnabled(true);
			if (frequencyStep) {
				userStepButton.doClick();
			} else {
				userPointButton.doClick();
			}

			if (!startStop) {
				freqStopSpinner.setEnabled(true);

			}
			if (sweepMode == FreqModeEnum.Hopping) {
				userPointNumModel.setMinimum((int) ((preStop - preStart) / 100.0) + 1);
				userPointNumModel.setMaximum((int) ((preStop - preStart) * 100 + 0.001) + 1);
				userPointNumModel.setValue((int) ((preStop - preStart) / preStep + 0.001) + 1);
			}
			sweepMode = FreqModeEnum.SinSweep;
		} else if (e.getSource() == sinPointButton) {
			if (sweepStart) {

				sweepStartButton.doClick();
			}
			// Single point disables the step controls, ties stop to start, and fixes the count at
			// 1; the slider and Current field move only when no session is running.
			userStepButton.setEnabled(false);
			userStepSpinner.setEnabled(false);
			userPointButton.setEnabled(false);
			userPointSpinner.setEnabled(false);

			sweepMode = FreqModeEnum.SinPoint;
			freqStopNumModel.setValue(freqStartNumModel.getNumber().doubleValue());

			if (!startStop) {
				freqCurrentTextField.setText(String.valueOf(freqStartNumModel.getNumber().doubleValue()));
				freqSlider.setValue((int) (freqStartNumModel.getNumber().doubleValue() * 100));
			}
			freqStopSpinner.setEnabled(false);
			userPointNumModel.setMinimum(1);
			userPointNumModel.setMaximum(1);
			userPointNumModel.setValue(1);
		} else if (e.getSource() == hoppingButton) {
			if (sweepStart) {
				sweepStartButton.doClick();
			}
			// Hopping disables the step controls, keeps stop editable outside a session, and fixes
			// the count at 2 for the two frequencies it alternates between.
			userStepButton.setEnabled(false);
			userStepSpinner.setEnabled(false);
			userPointButton.setEnabled(false);
			userPointSpinner.setEnabled(false);
			sweepMode = FreqModeEnum.Hopping;
			if (!startStop) {
				freqStopSpinner.setEnabled(true);
			}
			userPointNumModel.setMinimum(2);
			userPointNumModel.setMaximum(2);
			userPointNumModel.setValue(2);
		}
	}

	/**
	 * Modal About box centred over the parent. The constructor blocks in setVisible until the
	 * dialog is closed with OK or the window button.
	 */
	class AboutDialog extends JDialog implements ActionListener {
		private static final long serialVersionUID = 1L;

		public AboutDialog(JFrame parent, String title) {
			super(parent, title, true);

			if (parent != null) {
				Dimension parentSize = parent.getSize();
				Point p = parent.getLocation();
				// Centring uses the fixed 480x320 size: a 700x480 parent at (100,100) places the
				// dialog at (210,180).
				setLocation(p.x + (parentSize.width - 480) / 2, p.y + (parentSize.height - 320) / 2);
			}

			setPreferredSize(new Dimension(480, 320));

			JPanel messagePane = new JPanel();
			messagePane.setPreferredSize(new Dimension(460, 300));

			JEditorPane editor = new JEditorPane();
			editor.setPreferredSize(new Dimension(460, 300));
			editor.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
			editor.setEditable(false);
			String about = "";
			about += "<h3>Infomation</h3>";
			about += "<ul><li>VENDOR<br>&nbsp&nbsp&nbsp&nbsp<a href=\"http://www.vendor.example/en/index.aspx\">http://www.vendor.example/en/index.aspx</a></li></ui>";
			about += "<h3>Library</h3>";
			about += "<ul><li>Substance Java look & feel<br>&nbsp&nbsp&nbsp&nbsp<a href=\"http://insubstantial.github.io/insubstantial/substance/license.html\">Berkeley Software Distribution (BSD) License</a></li>";
			about += "<li>RXTX<br>&nbsp&nbsp&nbsp&nbsp<a href=\"http://users.frii.com/jarvi/rxtx/license.html\">The GNU Lesser General Public License version 2.1 (LGPL v2.1) </a></li>";
			editor.setText(about);
			editor.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					// Only activated (clicked) links are opened, with the same per-OS launch as
					// the update dialog.
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						try {
							String url = e.getURL().toString();
							if (osName.startsWith("windows")) {
								Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
							} else if (osName.startsWith("mac")) {
								Runtime.getRuntime().exec("open " + url);
							} else if (osName.startsWith("linux")) {
								String[] browsers = { "mozilla", "firefox", "chromium", "epiphany", "konqueror", "opera" };
								final StringBuffer cmd = new StringBuffer();
								for (int i = 0; i < browsers.length; i++) {
									cmd.append((i == 0 ? "" : " || ") + browsers[i] + " \"" + url + "\" ");
								}
								Runtime.getRuntime().exec(new String[] { "sh", "-c", cmd.toString() });
							} else {
								return;
							}
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			});
			messagePane.add(editor);
			getContentPane().add(messagePane);

			JPanel buttonPane = new JPanel();
			JButton button = new JButton("OK");
			buttonPane.add(button);
			button.addActionListener(this);
			getContentPane().add(buttonPane, BorderLayout.SOUTH);

			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setVisible(true);
		}

		/**
		 * OK hides and disposes the dialog, which ends the modal wait in the constructor.
		 */
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
			dispose();
		}
	}
}
