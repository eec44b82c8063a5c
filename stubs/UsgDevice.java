import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Stand-in for the USB RF signal generator, not the device itself. Run it under socat, which
 * gives it a pseudo-terminal:
 * socat pty,raw,echo=0,link=/tmp/ttyDEV0 EXEC:"java stubs/UsgDevice.java <model code> <serial number> <log file>"
 * It answers the identification and serial-number queries, and writes every other line it
 * receives to the log file, one a line, as it came.
 */
public class UsgDevice {
	public static void main(String[] args) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// 記錄檔在啟動時建立，測試以它的出現判斷替身已可回應
		PrintWriter log = new PrintWriter(new FileWriter(args[2], true), true);
		String line;
		while ((line = in.readLine()) != null) {
			if (line.equals("*IDN?")) {
				System.out.print("GWINSTEK," + args[0] + "\n");
			} else if (line.equals("*SN?")) {
				System.out.print(args[1] + "\n");
			} else {
				log.println(line);
			}
			System.out.flush();
		}
	}
}
