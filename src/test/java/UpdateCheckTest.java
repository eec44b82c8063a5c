import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The update check at start, against the stand-in for the vendor's server. */
class UpdateCheckTest extends Bench {
	static Path www;
	static ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeAll
	static void server() throws Exception {
		www = Files.createTempDirectory("www");
		Files.createDirectories(www.resolve("usg"));
		int port;
		// Binding port 0 yields a free port, which is closed again so the server can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Process server = new ProcessBuilder("java", "stubs/UpdateServer.java", "" + port, www.toString()).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		until(() -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		// System.out is captured so the test can read the NetVersion line that checkUpdate()
		// prints.
		System.setOut(new PrintStream(out, true));
	}

	/** Serves the version, then checks it as main() does, on the Swing thread. */
	static AtomicBoolean check(String served) throws Exception {
		Files.writeString(www.resolve("usg/usg_ver.txt"), "Ver=" + served + "\n");
		Usg_gui.setVersion("1.0.0.5");
		AtomicBoolean done = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> {
			Usg_gui.checkUpdate();
			done.set(true);
		});
		return done;
	}

	@Test
	void aNewerVersionOpensTheUpdateDialog() throws Exception {
		AtomicBoolean done = check("1.0.0.6");
		until(() -> dialog("Program Update") != null);
		JDialog update = dialog("Program Update");
		String message = (String) find(update, JOptionPane.class, null).getMessage();
		assertTrue(message.contains("Your Version is 1.0.0.5") && message.contains("New Version 1.0.0.6"), message);
		// Closing the modal dialog lets checkUpdate() return, which sets done.
		SwingUtilities.invokeLater(() -> update.dispatchEvent(new WindowEvent(update, WindowEvent.WINDOW_CLOSING)));
		until(done::get);
	}

	@Test
	void theSameVersionOpensNoDialog() throws Exception {
		until(check("1.0.0.5")::get);
		assertTrue(out.toString().contains("NetVersion : 1.0.0.5"));
		assertNull(dialog("Program Update"));
	}
}
