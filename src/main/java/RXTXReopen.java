/*
 * Finds the signal generator among the serial ports and then carries its commands. connect() opens
 * each serial port that no one owns at 115200 baud, 8N1, with a 500 ms read timeout, and sends
 * *IDN?. If the reply holds GWINSTEK it keeps that port and reads the serial number; otherwise it
 * closes the port and tries the next. When no port answers, it sets waitConnectFlag, so later
 * connect calls return at once until setWaitConnectFlag(false). connect(), sendCommand() and
 * closeComPort() share the object's lock, and closeComPort() clears every device field.
 */
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * The link to the device over RXTX's gnu.io API. The search opens each free serial port, asks it
 * for its identification and keeps the first one that answers with the maker string.
 */
public class RXTXReopen {
	// 裝置的識別與序號查詢命令
	private static final String ID_QUERY = "*IDN?";
	private static final String SN_QUERY = "*SN?";

	private volatile SerialPort serialPort = null;
	private InputStream in;
	private OutputStream out;
	private String portName = "";
	private String model = "";
	private String sn = "";
	private volatile boolean waitConnectFlag = false;
	private volatile boolean writeLock = false;

	public void connectLinux() throws Exception {
		connect();
	}

	public void connectWindows() throws Exception {
		connect();
	}

	public void connectMac() throws Exception {
		connect();
	}

	// 已連線或等待使用者確認時直接返回，否則逐一詢問未被佔用的序列埠
	private synchronized void connect() throws Exception {
		if (serialPort != null || waitConnectFlag)
			return;
		Enumeration<?> ports = CommPortIdentifier.getPortIdentifiers();
		while (ports.hasMoreElements()) {
			CommPortIdentifier id = (CommPortIdentifier) ports.nextElement();
			if (id.getPortType() != CommPortIdentifier.PORT_SERIAL || id.isCurrentlyOwned())
				continue;
			try {
				// A failed open or a wrong reply falls through to closeComPort(), so the next port
				// starts with nothing open.
				serialPort = (SerialPort) id.open("Usg_gui", 500);
				serialPort.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
				serialPort.enableReceiveTimeout(500);
				in = serialPort.getInputStream();
				out = serialPort.getOutputStream();
				String reply = query(ID_QUERY);
				if (reply.contains("GWINSTEK")) {
					portName = id.getName();
					model = reply;
					sn = query(SN_QUERY).trim();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeComPort();
		}
		waitConnectFlag = true;
		throw new Exception("No device found");
	}

	// 送出一行查詢並讀回一行回應
	private String query(String command) throws IOException {
		sendCommand(command + "\n");
		StringBuilder line = new StringBuilder();
		int c;
		// 有逾時的讀取可能只傳回一行的一部分，所以逐字元讀到換行為止
		while ((c = in.read()) >= 0) {
			line.append((char) c);
			if (c == '\n')
				break;
		}
		return line.toString();
	}

	public boolean isConnected() {
		return serialPort != null;
	}

	public String getPortName() {
		return portName;
	}

	public String getModel() {
		return model;
	}

	public String getSN() {
		return sn;
	}

	public boolean isWriteLock() {
		return writeLock;
	}

	public void setWaitConnectFlag(boolean flag) {
		waitConnectFlag = flag;
	}

	public synchronized void sendCommand(String command) throws IOException {
		if (out == null)
			throw new IOException("No port is open");
		// writeLock is true only while bytes are being written; being volatile, isWriteLock() sees
		// it from other threads.
		writeLock = true;
		try {
			out.write(command.getBytes());
			out.flush();
		} finally {
			writeLock = false;
		}
	}

	public synchronized void closeComPort() {
		if (serialPort != null)
			serialPort.close();
		serialPort = null;
		in = null;
		out = null;
		portName = "";
		model = "";
		sn = "";
	}
}
