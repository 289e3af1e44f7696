/*
 * Drives the monitor window's jobs end to end. One ClassTree is opened on the event thread against
 * the CIMServer from CimTestSupport. Each test presses the window's AWT buttons or Swing menu
 * items by their text, then reads the watch table, the detail area or the alert that the action
 * raised. An action that can open a modal alert is posted with onEdt, and the test thread closes
 * the alert before it awaits the latch, because the posted call does not return while the alert is
 * up. After each test the monitor is stopped and the watch list emptied, so the next test starts
 * from the same window in the same state. Server data is changed and put back through changeData,
 * changeControllers and restoreData.
 */
package WelveTia;

import static com.ibm.painter.CimTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.painter.bravivik.BraviVik;

import java.awt.Button;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;

import BraviVik.BraviVik_2;

/**
 * The CIMON Monitor's jobs through the ClassTree window's own buttons and menu items, against the
 * stand-in server.
 */
public class MonitorJobsTest {
	/**
	 * Shared by every test and never rebuilt, so emptyTheWatchList has to undo whatever a test
	 * leaves running or listed.
	 */
	private static ClassTree tree;

	@BeforeClass
	public static void openMonitor() throws Exception {
		// The connection is made before the window is built, and url() starts the server on its
		// first call.
		BraviVik.connect(NAMESPACE, url(), "root", "x");
		// invokeAndWait assigns tree before any test method runs.
		edt(() -> tree = new ClassTree("CIMOM MONITOR"));
	}

	@After
	public void emptyTheWatchList() throws Exception {
		// Stop is pressed only while running, because Stop before Start raises a "Not to start
		// yet" alert that nothing would close, and await would then time out.
		if (tree.monitor.canrun)
			await(press("    Stop    "));
		// Same reasoning: Delete all on an empty list raises "No Classname in the pool".
		if (!tree.Analyze.L_classname.isEmpty())
			await(menu("Delete all the classes"));
	}

	/**
	 * Labels must match character for character, padding spaces included, as in "    Start   ".
	 * The ActionEvent is dispatched on the event thread and the returned latch opens when the
	 * dispatch returns.
	 */
	private static CountDownLatch press(String label) {
		for (Object o : components(tree, Button.class)) {
			final Button b = (Button) o;
			if (b.getLabel().equals(label))
				return onEdt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
		}
		throw new AssertionError("no button " + label);
	}

	private static CountDownLatch menu(String text) {
		// components also walks each JMenu's menu components, which is how items inside a closed
		// menu are found.
		for (Object o : components(tree.getJMenuBar(), JMenuItem.class)) {
			final JMenuItem item = (JMenuItem) o;
			if (item.getText().equals(text))
				return onEdt(item::doClick);
		}
		throw new AssertionError("no menu item " + text);
	}

	private static void className(String name) throws Exception {
		edt(() -> tree.jTextField_classname.setText(name));
	}

	private static void add(String name) throws Exception {
		className(name);
		await(press("Add Class"));
	}

	/**
	 * The alert is closed first and the action awaited second, since the action's call only
	 * returns once its modal alert is gone; the reverse order would sit out the 20-second await
	 * limit.
	 */
	private static String alertOf(CountDownLatch action) throws Exception {
		String text = closeAlert();
		await(action);
		return text;
	}

	/**
	 * Counts instance names only; an empty enumeration gives 0.
	 */
	private static int count(String className) throws Exception {
		int n = 0;
		for (Enumeration e = client().enumerateInstanceNames(new CIMObjectPath(className)); e.hasMoreElements(); e.nextElement())
			n++;
		return n;
	}

	/**
	 * A host that does not answer, or whose classes can't be listed, alerts; Enter on OK
	 * connects and opens the monitor.
	 */
	@Test
	public void enterOnOkConnectsAndOpensTheMonitor() throws Exception {
		// dead names a port that was just bound and freed, so nothing listens there when the
		// dialog tries it.
		String dead = deadUrl(), good = url();
		// answers every request with nothing: the connect check passes, the class listing fails
		final ServerSocket blank = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// One request per connection: read one serialized object, answer null, close. Errors are
		// swallowed and the loop goes on, until accept fails on the closed socket and isClosed
		// ends the thread.
		new Thread(() -> {
			while (true) {
				try (Socket s = blank.accept()) {
					new ObjectInputStream(s.getInputStream()).readObject();
					new ObjectOutputStream(s.getOutputStream()).writeObject(null);
				} catch (Exception e) {
					if (blank.isClosed())
						return;
				}
			}
		}).start();
		// The dialog is built inside a posted task so the test thread stays free to drive it. The
		// task, and so the latch, completes only after the good connect at the end.
		CountDownLatch shown = onEdt(() -> new ConnectionDialog(new JFrame()));
		final ConnectionDialog dialog = (ConnectionDialog) dialog("Connect to CIMMOM ...");
		final AbstractButton ok = button(dialog, "OK");
		// enter calls OK's key listeners directly, so this checks the button's own Enter handling
		// rather than a click.
		Runnable enter = () -> enter(ok);
		edt(() -> {
			dialog._jNSTF.setText(NAMESPACE);
			dialog._jHostTF.setText(dead);
		});
		// After the dead host's alert the dialog stays up for another try.
		assertEquals("Unable to connect to specified CIMOM.\n", alertOf(onEdt(enter)));
		assertTrue(dialog.isShowing());
		edt(() -> dialog._jHostTF.setText("http://localhost:" + blank.getLocalPort()));
		// The alert text matches the dead-host case. This time the check polls until the dialog
		// shows again instead of asserting at once.
		onEdt(enter);
		assertEquals("Unable to connect to specified CIMOM.\n", closeAlert());
		waitFor(dialog::isShowing);
		// Closing the socket makes the pending accept throw, which stops the answering thread.
		blank.close();

		edt(() -> dialog._jHostTF.setText(good));
		onEdt(enter);
		await(shown);
		assertTrue(dialog._isConnected);
		// The connect opens a second ClassTree, told apart from the shared one only by identity.
		Frame monitor = (Frame) window(w -> w instanceof ClassTree && w != tree);
		assertEquals("CIMOM MONITOR", monitor.getTitle());
		// The monitor is disposed only once no ShowworkingDialog is still showing.
		waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w.isShowing() && w instanceof ConnectionDialog.ShowworkingDialog)
					return false;
			}
			return true;
		});
		monitor.dispose();
	}

	/** Top classes, direct subclasses on expansion, and the selected class in the field. */
	@Test
	public void classTreeExpandsOneLevelAndFillsTheClassName() throws Exception {
		// The root's user object is the namespace, and its children are top classes only, so
		// CIM_System, a subclass, must never be a direct child.
		final DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.m_model.getRoot();
		assertEquals(NAMESPACE, root.getUserObject());
		DefaultMutableTreeNode element = null;
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) root.getChildAt(i);
			if (n.getUserObject().equals("CIM_ManagedElement"))
				element = n;
			assertFalse(n.getUserObject().equals("CIM_System"));
		}
		final DefaultMutableTreeNode managed = element;
		// Before expansion the node's first child is a Boolean placeholder, not a class name.
		assertTrue(managed.getFirstChild().toString(), ((DefaultMutableTreeNode) managed.getFirstChild()).getUserObject() instanceof Boolean);

		edt(() -> tree.m_tree.expandPath(new TreePath(managed.getPath())));
		// Expansion fills children in its own time, so the test polls until there are 3 and then
		// checks their order.
		waitFor(() -> managed.getChildCount() == 3);
		assertEquals("[CIM_IndicationFilter, CIM_ListenerDestinationCIMXML, CIM_ManagedSystemElement]",
				java.util.Collections.list(managed.children()).toString());

		// Selecting a class in the tree copies its name into the class-name field.
		edt(() -> tree.m_tree.setSelectionPath(new TreePath(managed.getPath())));
		assertEquals("CIM_ManagedElement", tree.jTextField_classname.getText());

		// the subclasses fetched off the event thread reach the tree on the event thread
		final DefaultMutableTreeNode system = (DefaultMutableTreeNode) managed.getChildAt(2);
		// A posted task blocks the event thread until release opens. expand can then return true
		// while the placeholder is still the first child, which shows that the real subclasses are
		// queued for the event thread rather than set directly.
		final CountDownLatch release = new CountDownLatch(1);
		CountDownLatch held = onEdt(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
		// DirExpansionListener is an inner class, so it needs the tree instance to be created.
		assertTrue(tree.new DirExpansionListener().expand(system, "CIM_ManagedSystemElement"));
		assertTrue(((DefaultMutableTreeNode) system.getFirstChild()).getUserObject() instanceof Boolean);
		release.countDown();
		await(held);
		// An empty invokeAndWait runs after every task queued before it, including the tree update
		// that expand queued.
		edt(() -> {});
		assertEquals("[CIM_LogicalElement]", Collections.list(system.children()).toString());
	}

	/** Add Class, Delete Class and Delete all, with the server's check and each alert. */
	@Test
	public void watchListChecksEachChange() throws Exception {
		// The first add makes one row; adding the same name again is refused with an alert.
		add("CIM_Controller");
		assertEquals(1, tree.defaultModel.getRowCount());
		assertTrue(alertOf(press("Add Class")).contains("CIM_Controller has already been added"));

		// A name the server doesn't know is refused on Add, and a name not in the list is refused
		// on Delete; the one row stays.
		className("CIM_Nope");
		assertTrue(alertOf(press("Add Class")).contains("CIM_Nope can not be found"));
		className("CIM_DiskDrive");
		assertTrue(alertOf(press("Delete Class")).contains("<CIM_DiskDrive> is not in the pool"));
		assertEquals(1, tree.defaultModel.getRowCount());

		// The first JTable is the watch table. Selecting row 0 fills the class-name field, which
		// Delete Class then uses.
		final JTable table = (JTable) components(tree, JTable.class).get(0);
		edt(() -> table.changeSelection(0, 0, false, false));
		assertEquals("CIM_Controller", tree.jTextField_classname.getText());
		await(press("Delete Class"));
		assertEquals(0, tree.defaultModel.getRowCount());
		assertTrue(tree.Analyze.L_classname.isEmpty());

		// Delete all on an empty list alerts. With two entries it clears both the table and
		// Analyze.L_classname.
		assertTrue(alertOf(menu("Delete all the classes")).contains("No Classname in the pool"));
		add("CIM_Controller");
		add("Aristos_ControllerSystem");
		await(menu("Delete all the classes"));
		assertEquals(0, tree.defaultModel.getRowCount());
		assertTrue(tree.Analyze.L_classname.isEmpty());
	}

	/** Start, the changes every poll reports, the red class, Stop, and the refusals. */
	@Test
	public void monitoringReportsEachChangeUntilStopped() throws Exception {
		// With no class listed, Start refuses; before any Start, Stop refuses.
		assertTrue(alertOf(press("    Start   ")).contains("No Input Classname"));
		assertTrue(alertOf(press("    Stop    ")).contains("Not to start yet"));
		add("CIM_Controller");
		add("Aristos_ControllerSystem");
		await(press("    Start   "));
		assertTrue(tree.monitor.canrun);
		// While running, Start, Add Class and Delete all are each refused with "working now".
		assertTrue(alertOf(press("    Start   ")).contains("working now"));
		className("CIM_DiskDrive");
		assertTrue(alertOf(press("Add Class")).contains("working now"));
		assertTrue(alertOf(menu("Delete all the classes")).contains("working now"));
		// finally stops the monitor and puts the data back even when an assertion fails, so later
		// tests see the original controllers and a stopped monitor.
		try {
			changeData();
			// changeData renames Controller-1 to Controller-2. A poll reports that as Controller-1
			// deleted and Controller-2 added, and Controller-0's ProtocolSupported as changed from
			// 10 to 11. Waiting for the last of these gives the whole report time to arrive.
			waitFor(() -> tree.displayArea.getText().contains("DeviceID=\"Controller-2\"> has been added"));
			String text = tree.displayArea.getText();
			assertTrue(text, text.contains("The property :<ProtocolSupported> has been changed from 10 to 11"));
			assertTrue(text, text.contains("Class : CIM_Controller : The Instance : <CIM_Controller.CreationClassName=\"CIM_Controller\",DeviceID=\"Controller-1\"> has been deleted"));
			// Aristos_ControllerSystem is untouched, so it has no report line and changed_class
			// holds CIM_Controller alone.
			assertFalse(text, text.contains("Class : Aristos_ControllerSystem :"));
			assertEquals("[CIM_Controller]", tree.Analyze.changed_class.toString());
			final JTable table = (JTable) components(tree, JTable.class).get(0);
			final Color[] colors = new Color[2];
			// Rows are rendered on the event thread. Row 0, the changed CIM_Controller, draws red,
			// and row 1, the unchanged class, draws black.
			edt(() -> {
				colors[0] = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getForeground();
				colors[1] = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0).getForeground();
			});
			assertEquals(Color.RED, colors[0]);
			assertEquals(Color.BLACK, colors[1]);
		} finally {
			await(press("    Stop    "));
			restoreData();
		}
		assertFalse(tree.monitor.canrun);
		// Stop appends its closing line, ending in CRLF.
		assertTrue(tree.displayArea.getText().endsWith("Stop to monitor the class. \r\n"));
	}

	/**
	 * The monitoring snapshot: each class is compared with its own, after a failed snapshot or a
	 * deleted class too, and one compare reports every instance and property change.
	 */
	@Test
	public void compareReportsEveryChangeAgainstEachClassSnapshot() throws Exception {
		// An array element, so the anonymous client can read a flag that the test flips later.
		final boolean[] failing = { true };
		FuncAnalyzer analyzer = new FuncAnalyzer();
		// cimClient is private, so reflection swaps in a client whose enumerateInstances throws
		// for CIM_DiskDrive while failing[0] is true.
		Field client = FuncAnalyzer.class.getDeclaredField("cimClient");
		client.setAccessible(true);
		client.set(analyzer, new CIMClient(new CIMNameSpace(url(), NAMESPACE), new UserPrincipal("root"), new PasswordCredential("x")) {
			public Enumeration enumerateInstances(CIMObjectPath cop, boolean deep) {
				if (failing[0] && cop.getObjectName().equals("CIM_DiskDrive"))
					throw new CIMException("CIM_ERR_FAILED");
				return super.enumerateInstances(cop, deep);
			}
		});
		// Set before compare, whose report the test reads back from this area.
		analyzer.result = new JTextArea();
		// All three classes are registered with 1 and accepted (0), then the snapshot is taken
		// while CIM_DiskDrive can't be listed.
		for (String name : List.of("Aristos_ControllerSystem", "CIM_DiskDrive", "CIM_Controller"))
			assertEquals(0, analyzer.checkclassname(name, 1));
		analyzer.storeinformation();
		failing[0] = false;
		// Aristos_ControllerSystem is registered again, this time with 2, and is still accepted.
		assertEquals(0, analyzer.checkclassname("Aristos_ControllerSystem", 2));
		try {
			changeControllers();
			analyzer.compare();
		} finally {
			restoreData();
		}
		// Disk-0 is reported as added because CIM_DiskDrive's snapshot was taken while its listing
		// failed. changeControllers makes the rest: Controller-0 becomes Controller-9 (deleted and
		// added), and Controller-1 loses ProtocolSupported and gains MaxNumberControlled 64
		// (changed).
		String text = analyzer.result.getText();
		assertFalse(text, text.contains("Something wrong") || text.contains("Aristos"));
		assertTrue(text, text.contains("Class : CIM_DiskDrive : The Instance : <CIM_DiskDrive.CreationClassName=\"CIM_DiskDrive\",DeviceID=\"Disk-0\"> has been added"));
		assertTrue(text, text.contains("DeviceID=\"Controller-0\"> has been deleted"));
		assertTrue(text, text.contains("DeviceID=\"Controller-9\"> has been added"));
		assertTrue(text, text.contains("DeviceID=\"Controller-1\"> has been changed"));
		assertTrue(text, text.contains("The property :<uint16 ProtocolSupported = 10> has been deleted"));
		assertTrue(text, text.contains("The property :<MaxNumberControlled>'s value : 64 has been added"));
	}

	/** A CIM_IndicationFilter class subscribes on Start; Stop removes what it made. */
	@Test
	public void indicationsArriveWhileAFilterClassIsWatched() throws Exception {
		// Adding CIM_IndicationFilter also puts it in indicationmonitor.indication_class.
		add("CIM_IndicationFilter");
		assertTrue(tree.indicationmonitor.indication_class.contains("CIM_IndicationFilter"));
		await(press("    Start   "));
		try {
			// The subscription and its listener destination appear on the server after Start
			// returns, so the count is polled.
			waitFor(() -> count("CIM_IndicationSubscription") == 1);
			assertEquals(1, count("CIM_ListenerDestinationCIMXML"));
			changeData();
			// The ProtocolSupported change arrives as a CIM_InstModification indication printed in
			// the detail area.
			waitFor(() -> tree.displayArea.getText().contains("instance of CIM_InstModification {"));
			assertTrue(tree.displayArea.getText().contains("ProtocolSupported = 11"));
		} finally {
			await(press("    Stop    "));
			restoreData();
		}
		// After Stop, both the subscription and the destination are gone from the server.
		assertEquals(0, count("CIM_IndicationSubscription"));
		assertEquals(0, count("CIM_ListenerDestinationCIMXML"));
	}

	/** Save writes the detail area to the chosen file, or alerts; Clear empties it. */
	@Test
	public void saveWritesTheDetailsAndClearEmptiesThem() throws Exception {
		edt(() -> tree.displayArea.setText("Class : CIM_Controller : changed\r\n"));
		File dir = Files.createTempDirectory("monitor").toFile();
		// The AWT FileDialog is modal, so Save is posted and the dialog is found from the test
		// thread. Setting its directory and file and then hiding it hands that choice back to the
		// waiting save.
		CountDownLatch saved = press("    Save    ");
		FileDialog fd = (FileDialog) window(w -> w instanceof FileDialog);
		assertEquals(FileDialog.SAVE, fd.getMode());
		fd.setDirectory(dir.getPath() + File.separator);
		fd.setFile("details.txt");
		fd.setVisible(false);
		await(saved);
		assertEquals("Class : CIM_Controller : changed\r\n", Files.readString(new File(dir, "details.txt").toPath()));
		// A directory that doesn't exist makes the write fail, and the failure is reported in an
		// alert.
		CountDownLatch failed = press("    Save    ");
		fd = (FileDialog) window(w -> w instanceof FileDialog);
		fd.setDirectory(new File(dir, "missing").getPath() + File.separator);
		fd.setFile("details.txt");
		fd.setVisible(false);
		assertTrue(alertOf(failed).contains("Unable to save the results to"));
		await(press("    Clear   "));
		assertEquals("", tree.displayArea.getText());
	}

	/** Help > About. */
	@Test
	public void aboutNamesTheTool() throws Exception {
		assertTrue(alertOf(menu("About")).contains("CIMON Monitor 2.0 Version"));
	}

	/** Association and associated class names of CIM_Controller, and their counts. */
	@Test
	public void braviVik2MainPrintsTheNamesAndCounts() throws Exception {
		// main is pointed at the server through cimom.url. System.out is swapped for a buffer, and
		// finally restores it and clears the property even if main throws. The expected output is
		// the 5 association names and their count, then the 2 associated class names and theirs.
		System.setProperty("cimom.url", url());
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(buffer, true));
			BraviVik_2.main(new String[0]);
		} finally {
			System.setOut(out);
			System.clearProperty("cimom.url");
		}
		assertEquals("CIM_Dependency\nCIM_ConcreteDependency\nCIM_Component\nCIM_SystemComponent\nCIM_SystemDevice\n5\n"
				+ "CIM_ManagedElement\nCIM_System\n2\n", buffer.toString());
	}
}
