/*
 * Starts one CIMServer per test run on the first url() call, serving a temp copy of
 * stubs/data/root-aristos.xml, and holds the helpers both test classes share. Data edits rewrite
 * that copy and poll the server until the CIM_Controller names match the expected list. onEdt
 * posts a task and returns a latch, edt runs a task and waits, and await bounds a latch wait to 20
 * seconds. window, dialog and closeAlert poll Window.getWindows, so modal dialogs opened by posted
 * actions can be driven from the test thread.
 */
package com.ibm.painter;

import static org.junit.Assert.assertTrue;

import cimom.CIMServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;

/**
 * One stand-in CIM server for the test run, on a free port, over a copy of the data file; and the
 * waits that drive the program's modal dialogs from the test thread.
 */
public class CimTestSupport {
	/**
	 * The namespace that every client and test in the run uses.
	 */
	public static final String NAMESPACE = "root/aristos";
	private static CIMServer server;
	private static File data;
	/**
	 * The unedited file text; each edit starts from it, and restoreData writes it back.
	 */
	private static String original;

	/**
	 * Synchronized so two callers can't start two servers. Port 0 lets the server take any free
	 * port, which getPort then reports. basedir falls back to the working directory.
	 */
	public static synchronized String url() throws Exception {
		if (server == null) {
			data = File.createTempFile("root-aristos", ".xml");
			data.deleteOnExit();
			original = Files.readString(new File(System.getProperty("basedir", "."), "stubs/data/root-aristos.xml").toPath());
			Files.writeString(data.toPath(), original);
			server = new CIMServer(0, data);
		}
		return "http://localhost:" + server.getPort();
	}

	public static String deadUrl() throws Exception {
		// The port is freed when this returns, so the URL points where nothing listens.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://localhost:" + s.getLocalPort();
		}
	}

	/**
	 * A new client on every call, always as the same user and namespace.
	 */
	public static CIMClient client() throws Exception {
		return new CIMClient(new CIMNameSpace(url(), NAMESPACE), new UserPrincipal("root"), new PasswordCredential("x"));
	}

	/**
	 * Each instance gives its DeviceID if it has one, else its Name, in the server's order. write
	 * compares these lists to see a reload.
	 */
	public static List names(String className) throws Exception {
		List names = new ArrayList();
		Enumeration e = client().enumerateInstances(new CIMObjectPath(className));
		while (e.hasMoreElements()) {
			CIMInstance i = (CIMInstance) e.nextElement();
			names.add(i.getProperty(i.getProperty("DeviceID") != null ? "DeviceID" : "Name").getValue().toString());
		}
		return names;
	}

	/**
	 * Changes Controller-0's ProtocolSupported from 10 to 11, renames Controller-1 to Controller-2,
	 * and waits until the server has re-read the file.
	 */
	public static void changeData() throws Exception {
		// The value 10 is matched together with the text up to the ctl1 instance, so only the
		// value just before Controller-1's block becomes 11; other ProtocolSupported values of 10
		// stay.
		String changed = original.replace("<property name=\"ProtocolSupported\">10</property>\n    <property name=\"OperationalStatus\">2</property>\n  </instance>\n  <instance class=\"CIM_Controller\" id=\"ctl1\">",
				"<property name=\"ProtocolSupported\">11</property>\n    <property name=\"OperationalStatus\">2</property>\n  </instance>\n  <instance class=\"CIM_Controller\" id=\"ctl1\">")
				.replace("Controller-1", "Controller-2");
		write(changed, List.of("Controller-0", "Controller-2"));
	}

	/**
	 * Renames Controller-0 to Controller-9, drops ProtocolSupported from CIM_Controller and gives
	 * Controller-1 a MaxNumberControlled of 64.
	 */
	public static void changeControllers() throws Exception {
		// The first replace drops the uint16 declaration and the second the value.
		// MaxNumberControlled is put right after Controller-1's DeviceID, and the rename to
		// Controller-9 comes last.
		String changed = original.replace("    <property name=\"ProtocolSupported\" type=\"uint16\"/>\n", "")
				.replace("    <property name=\"ProtocolSupported\">10</property>\n", "")
				.replace("<property name=\"DeviceID\">Controller-1</property>",
						"<property name=\"DeviceID\">Controller-1</property>\n    <property name=\"MaxNumberControlled\">64</property>")
				.replace("Controller-0", "Controller-9");
		write(changed, List.of("Controller-9", "Controller-1"));
	}

	public static void restoreData() throws Exception {
		write(original, List.of("Controller-0", "Controller-1"));
	}

	/**
	 * url() makes sure the copy and the server exist. The file time always moves forward by at
	 * least a second, even for writes close together. The wait then lasts until the server lists
	 * exactly the given controllers, in that order.
	 */
	private static void write(String text, final List controllers) throws Exception {
		url();
		long before = data.lastModified();
		Files.writeString(data.toPath(), text);
		data.setLastModified(Math.max(System.currentTimeMillis(), before + 1000));
		waitFor(() -> names("CIM_Controller").equals(controllers));
	}

	/**
	 * The condition is checked before each 100 ms sleep, so one already true returns at once. A
	 * condition that throws ends the wait with that exception.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	/** Runs the action on the event thread; the latch opens when it returns. */
	public static CountDownLatch onEdt(final Runnable action) {
		final CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} finally {
				// Counted down in finally, so the latch opens even when the action throws.
				done.countDown();
			}
		});
		return done;
	}

	public static void await(CountDownLatch done) throws Exception {
		// Fails with "action did not return" after 20 seconds.
		assertTrue("action did not return", done.await(20, TimeUnit.SECONDS));
	}

	public static void edt(Runnable action) throws Exception {
		// Blocks until the action has run; SwingUtilities does not allow this call from the event
		// thread itself.
		SwingUtilities.invokeAndWait(action);
	}

	/** Waits for a showing window that the predicate accepts. */
	public static Window window(Predicate<Window> p) throws Exception {
		// If several showing windows match, the last one in getWindows order is returned.
		final Window[] found = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && p.test(w))
					found[0] = w;
			}
			return found[0] != null;
		});
		return found[0];
	}

	public static Window dialog(final String title) throws Exception {
		return window(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()));
	}

	/** Waits for a showing message dialog, presses its OK button and returns its text. */
	public static String closeAlert() throws Exception {
		// An alert is a dialog with labels and an OK button but no text component, which keeps
		// input dialogs such as the connect dialog from matching.
		Window alert = window(w -> w instanceof Dialog && !labels(w).isEmpty() && button(w, "OK") != null
				&& components(w, javax.swing.text.JTextComponent.class).isEmpty());
		String text = labels(alert);
		click(button(alert, "OK"));
		waitFor(() -> !alert.isShowing());
		return text;
	}

	/** Presses Enter on the component, as its key listeners see it. */
	public static void enter(Component c) {
		// Listeners are called directly on the caller's thread, so no focus is needed.
		KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
		for (KeyListener l : c.getKeyListeners())
			l.keyPressed(e);
	}

	public static void click(final AbstractButton b) {
		// Posted rather than run, so a modal dialog that the click opens doesn't block the caller.
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * One line per label, each ending in a newline; no labels gives an empty string.
	 */
	public static String labels(Component c) {
		StringBuffer sb = new StringBuffer();
		for (Object l : components(c, JLabel.class))
			sb.append(((JLabel) l).getText()).append('\n');
		return sb.toString();
	}

	/**
	 * Returns null when no button has exactly that text.
	 */
	public static AbstractButton button(Component c, String text) {
		for (Object b : components(c, AbstractButton.class)) {
			if (text.equals(((AbstractButton) b).getText()))
				return (AbstractButton) b;
		}
		return null;
	}

	/**
	 * Depth-first, with the component itself first. A JMenu's items are not among its
	 * getComponents, so they are walked separately.
	 */
	public static List components(Component c, Class type) {
		List list = new ArrayList();
		if (type.isInstance(c))
			list.add(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents())
				list.addAll(components(child, type));
		}
		if (c instanceof javax.swing.JMenu) {
			for (Component child : ((javax.swing.JMenu) c).getMenuComponents())
				list.addAll(components(child, type));
		}
		return list;
	}
}
