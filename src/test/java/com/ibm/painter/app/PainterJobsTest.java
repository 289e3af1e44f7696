/*
 * Checks the painter canvas end to end. One PainterCanvas is shown in a frame and connected
 * through its popup's "connect ..." item and the connect dialog. Tests dispatch synthetic mouse
 * events, run actions bound in the canvas input map, and click items of the popup the canvas keeps
 * in _pop. Private state such as _classList, _lineList, _mofLoader, _isConnected and shape colours
 * is read by reflection. After each test Ctrl+A and Delete empty the canvas and any instance
 * window is closed.
 */
package com.ibm.painter.app;

import static com.ibm.painter.CimTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.painter.bravivik.BraviVik;
import com.ibm.painter.search.component.Association;
import com.ibm.painter.search.component.MofGraph;
import com.ibm.painter.search.component.MofLoader;
import com.ibm.painter.search.component.NodeNotFoundException;
import com.ibm.painter.shape.CIMClassShape;
import com.ibm.painter.shape.CIMLineShape;
import com.ibm.painter.shape.CIMShape;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CIM Modeling Painter's jobs through events on the canvas and the items of the menus it
 * builds, against the stand-in server.
 */
public class PainterJobsTest {
	/**
	 * Shared by all tests; clearCanvas empties it after each one.
	 */
	private static PainterCanvas canvas;

	@BeforeClass
	public static void openPainter() throws Exception {
		// Removed first, so the first test can tell that connecting writes image.xml.
		new File("image.xml").delete();
		edt(() -> {
			JFrame frame = new JFrame("CIM Modeling Painter");
			canvas = new PainterCanvas(0, 0, 1000, 700, frame);
			frame.getContentPane().add(new JScrollPane(canvas));
			frame.setSize(1000, 700);
			frame.setVisible(true);
		});
		// The popup is only used once the canvas has made its _image.
		waitFor(() -> field("_image") != null);
		// The connect item's dialog is modal, so the click is posted and connectWith fills the
		// dialog from the test thread.
		CountDownLatch connected = onEdt(() -> item(rightClick(500, 500), "connect ...").doClick());
		connectWith(url());
		await(connected);
	}

	@After
	public void clearCanvas() throws Exception {
		// Select all, then delete, leaves no shapes or lines for the next test.
		key(KeyEvent.VK_A, InputEvent.CTRL_MASK);
		key(KeyEvent.VK_DELETE, 0);
		for (Window w : Window.getWindows()) {
			if (w instanceof InstanceDisplayFrame)
				w.dispose();
		}
	}

	/**
	 * Reads a private field of the shared canvas by reflection.
	 */
	private static Object field(String name) throws Exception {
		Field f = PainterCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas);
	}

	private static List classes() throws Exception {
		return (List) field("_classList");
	}

	private static List lines() throws Exception {
		return (List) field("_lineList");
	}

	private static List shapeLabels(List shapes) {
		List labels = new ArrayList();
		for (Object s : shapes)
			labels.add(((CIMShape) s).getLabel());
		return labels;
	}

	private static List menuTexts(List items) {
		List texts = new ArrayList();
		for (Object i : items)
			texts.add(((JMenuItem) i).getText());
		return texts;
	}

	private static void connectWith(final String host) throws Exception {
		Window dialog = dialog("Connect to provider ...");
		// Index 1 in depth-first order is the host field.
		final JTextField hostField = (JTextField) components(dialog, JTextField.class).get(1);
		edt(() -> hostField.setText(host));
		click(button(dialog, "OK"));
	}

	private static void mouse(final int id, final int x, final int y, final int button, final int modifiers) throws Exception {
		// popupTrigger is true only for BUTTON3, and the click count is always 1.
		edt(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y, 1,
				button == MouseEvent.BUTTON3, button)));
	}

	private static void leftClick(int x, int y, int modifiers) throws Exception {
		// The press carries BUTTON1_DOWN_MASK with the given modifiers; the release carries only
		// the modifiers.
		mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, modifiers | InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1, modifiers);
	}

	/**
	 * Dispatches without going through edt, so callers run it on the event thread, either through
	 * popup or inside a posted action. _pop is read after the release.
	 */
	private static JPopupMenu rightClick(int x, int y) {
		MouseEvent press = new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3);
		canvas.dispatchEvent(press);
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false,
				MouseEvent.BUTTON3));
		try {
			return (JPopupMenu) field("_pop");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static JPopupMenu popup(final int x, final int y) throws Exception {
		final JPopupMenu[] pop = new JPopupMenu[1];
		edt(() -> pop[0] = rightClick(x, y));
		return pop[0];
	}

	/**
	 * Returns null when no item has that text.
	 */
	private static JMenuItem item(JComponent menu, String text) {
		for (Object o : components(menu, JMenuItem.class)) {
			if (((JMenuItem) o).getText().equals(text))
				return (JMenuItem) o;
		}
		return null;
	}

	private static void key(int code, int modifiers) throws Exception {
		edt(() -> {
			// The action bound to the keystroke in the focused-window map is run directly, so
			// canvas focus is not needed.
			Object name = canvas.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(code, modifiers));
			canvas.getActionMap().get(name).actionPerformed(new ActionEvent(canvas, ActionEvent.ACTION_PERFORMED, null));
		});
	}

	/** Types the name into the popup's text field and presses Enter there. */
	private static CountDownLatch type(JPopupMenu pop, final String text) {
		// The popup's first text field is its class-name input.
		final JTextField field = (JTextField) components(pop, JTextField.class).get(0);
		return onEdt(() -> {
			field.setText(text);
			enter(field);
		});
	}

	private static CIMClassShape drawClass(String name, int x, int y) throws Exception {
		await(type(popup(x, y), name));
		// The new shape is the last in _classList, and its origin is the right-click point; for
		// example a click at 120,80 gives Point(120,80).
		CIMClassShape shape = (CIMClassShape) classes().get(classes().size() - 1);
		assertEquals(name, shape.getLabel());
		assertEquals(new Point(x, y), shape.getOrgPoint());
		return shape;
	}

	private static MofLoader readyLoader() throws Exception {
		// Polls until the canvas has a loader and that loader reports ready.
		waitFor(() -> field("_mofLoader") != null && ((MofLoader) field("_mofLoader")).isReady());
		return (MofLoader) field("_mofLoader");
	}

	private static List rows(TableModel model, int column) {
		List values = new ArrayList();
		for (int i = 0; i < model.getRowCount(); i++)
			values.add(String.valueOf(model.getValueAt(i, column)));
		return values;
	}

	/**
	 * Adds user objects in preorder, children before their own children.
	 */
	private static void collect(DefaultMutableTreeNode node, List names) {
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			names.add(child.getUserObject());
			collect(child, names);
		}
	}

	/**
	 * A wrong host alerts; connecting loads the navigator and the MOF loader, whose image.xml
	 * reads back, indented too; disconnect asks first and clears the canvas.
	 */
	@Test
	public void connectLoadsTheModelAndDisconnectClearsTheCanvas() throws Exception {
		MofLoader loader = readyLoader();
		// Connecting in openPainter wrote a new image.xml, and it reads back with parents and
		// association ends.
		assertTrue(new File("image.xml").isFile());
		MofGraph image = new MofGraph();
		image.loadFromXmlImage("image.xml");
		assertEquals("CIM_ComputerSystem", image.getNode("Aristos_ControllerSystem").getParentNode().getName());
		Association device = image.getAssociation("CIM_SystemDevice");
		assertEquals("CIM_System", device.getSrcNode().getName());
		assertEquals("CIM_LogicalDevice", device.getDstNode().getName());
		assertEquals("CIM_SystemComponent", device.getParentAssociation().getName());
		File indented = File.createTempFile("image", ".xml");
		// Whitespace between tags must not turn into nodes, so "#text" is absent. An empty
		// SourceNode gives a null end, while the parent association still comes from nesting.
		Files.writeString(indented.toPath(), "<scm>\n  <Node>\n    <CIM_ManagedElement>\n      <CIM_System/>\n    </CIM_ManagedElement>\n  </Node>\n"
				+ "  <Association>\n    <CIM_Dependency SourceNode=\"CIM_ManagedElement\" DestinationNode=\"CIM_System\">\n"
				+ "      <CIM_Unbound SourceNode=\"\" DestinationNode=\"\"/>\n    </CIM_Dependency>\n  </Association>\n</scm>\n");
		image = new MofGraph();
		image.loadFromXmlImage(indented.getPath());
		assertNull(image.getNode("#text"));
		assertEquals("CIM_ManagedElement", image.getNode("CIM_System").getParentNode().getName());
		assertEquals("CIM_System", image.getAssociation("CIM_Dependency").getDstNode().getName());
		assertNull(image.getAssociation("CIM_Unbound").getSrcNode());
		assertEquals("CIM_Dependency", image.getAssociation("CIM_Unbound").getParentAssociation().getName());
		indented.delete();

		drawClass("CIM_Controller", 100, 100);
		// Disconnect asks first. Cancel keeps the one class; OK clears the canvas, drops the
		// client and leaves "connect ..." as the only popup item.
		CountDownLatch asked = onEdt(() -> item(rightClick(600, 600), "disconnect ").doClick());
		Window confirm = window(w -> labels(w).startsWith("Disconnect from provider will clear the canvas."));
		click(button(confirm, "Cancel"));
		await(asked);
		assertEquals(1, classes().size());
		asked = onEdt(() -> item(rightClick(600, 600), "disconnect ").doClick());
		confirm = window(w -> labels(w).startsWith("Disconnect from provider will clear the canvas."));
		click(button(confirm, "OK"));
		await(asked);
		assertTrue(classes().isEmpty());
		assertFalse((Boolean) field("_isConnected"));
		assertNull(BraviVik.getCIMClient());
		assertEquals(Collections.singletonList("connect ..."), menuTexts(components(popup(600, 600), JMenuItem.class)));

		CountDownLatch connected = onEdt(() -> item(rightClick(500, 500), "connect ...").doClick());
		// After the dead host's alert, the same dialog takes the good host. The reconnect builds a
		// new loader, which is awaited again.
		connectWith(deadUrl());
		assertEquals("Unable to connect to specified provider.\n", closeAlert());
		connectWith(url());
		await(connected);
		assertTrue((Boolean) field("_isConnected"));
		assertFalse(loader == field("_mofLoader"));
		readyLoader();
	}

	/**
	 * A typed name or one picked in the navigator tree, where each class stands once even
	 * after a reload cut short, is drawn at the click point; an unknown name alerts and an
	 * association draws nothing.
	 */
	@Test
	public void drawClassByNameOrFromTheNavigator() throws Exception {
		drawClass("Aristos_ControllerSystem", 120, 80);

		// An unknown name alerts, and an association name draws nothing, so there is still one
		// class.
		CountDownLatch typed = type(popup(300, 300), "CIM_Nope");
		assertEquals("No such class in provider: CIM_Nope\n", closeAlert());
		await(typed);
		await(type(popup(300, 300), "CIM_SystemDevice"));
		assertEquals(1, classes().size());

		final ClassNavigatorTree tree = ClassNavigatorTree.getInstance();
		final DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// Two reloads are started in one event-thread task, so the first is cut short by the
		// second. The finished tree must still hold each class once.
		edt(() -> {
			tree.reConnect();
			tree.reConnect();
		});
		waitFor(() -> NAMESPACE.equals(root.getUserObject()) && tree.isEnabled());
		List names = new ArrayList();
		collect(root, names);
		assertEquals(names.toString(), new java.util.HashSet(names).size(), names.size());
		assertTrue(names.containsAll(List.of("CIM_ManagedElement", "CIM_Controller", "Aristos_ControllerSystem", "CIM_SystemDevice")));

		// Picking a class in the navigator fills the open popup's field. Enter then draws it at
		// the popup's point, 400,200, and hides the popup.
		JPopupMenu pop = popup(400, 200);
		final JTextField input = (JTextField) components(pop, JTextField.class).get(0);
		edt(() -> {
			for (java.util.Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				if ("CIM_Controller".equals(n.getUserObject()))
					tree.setSelectionPath(new TreePath(n.getPath()));
			}
		});
		assertEquals("CIM_Controller", input.getText());
		await(onEdt(() -> enter(input)));
		assertEquals(List.of("Aristos_ControllerSystem", "CIM_Controller"), shapeLabels(classes()));
		assertEquals(new Point(400, 200), ((CIMShape) classes().get(1)).getOrgPoint());
		assertFalse(pop.isVisible());
	}

	/** The referencing associations grouped by prefix; a pick or a typed name adds the other end. */
	@Test
	public void drawAssociationAddsTheOtherEndWithALabelledLine() throws Exception {
		CIMClassShape system = drawClass("Aristos_ControllerSystem", 100, 50);
		JPopupMenu pop = popup(110, 60);
		// The associations that reference the class are grouped under a submenu named by their
		// prefix, "CIM", and listed in name order.
		JMenu cim = (JMenu) item(pop, "CIM");
		assertEquals(List.of("CIM_Component", "CIM_ConcreteDependency", "CIM_Dependency", "CIM_SystemComponent", "CIM_SystemDevice"),
				menuTexts(List.of(cim.getMenuComponents())));
		await(onEdt(() -> item(cim, "CIM_SystemDevice").doClick()));
		assertEquals(List.of("Aristos_ControllerSystem", "CIM_LogicalDevice"), shapeLabels(classes()));
		// The other end is drawn 200 below the clicked class: 100,50 gives 100,250. The line is
		// labelled with the association and runs from the clicked class to the new one.
		assertEquals(new Point(100, 250), ((CIMShape) classes().get(1)).getOrgPoint());
		CIMLineShape line = (CIMLineShape) lines().get(0);
		assertEquals("CIM_SystemDevice", line.getLabel());
		assertTrue(line.getRefClass0() == system && line.getRefClass1() == classes().get(1));

		// A typed association name adds its other end too: CIM_Dependency brings
		// CIM_ManagedElement and a second line.
		await(type(popup(110, 60), "CIM_Dependency"));
		assertEquals(List.of("Aristos_ControllerSystem", "CIM_LogicalDevice", "CIM_ManagedElement"), shapeLabels(classes()));
		assertEquals(List.of("CIM_SystemDevice", "CIM_Dependency"), shapeLabels(lines()));
	}

	/** "show instance" on a class and on a line lists every instance and its properties. */
	@Test
	public void showInstanceListsInstancesOfAClassAndOfALine() throws Exception {
		drawClass("Aristos_ControllerSystem", 100, 50);
		// Picking CIM_SystemDevice first gives the canvas a line to test below.
		await(onEdt(() -> item(rightClick(110, 60), "CIM_SystemDevice").doClick()));
		await(onEdt(() -> item(rightClick(110, 60), "show instance").doClick()));
		InstanceDisplayFrame frame = (InstanceDisplayFrame) window(w -> w instanceof InstanceDisplayFrame);
		assertEquals("Aristos_ControllerSystem", frame.getTitle());
		TableModel model = ((JTable) components(frame, JTable.class).get(0)).getModel();
		// Row 0, column 0 holds the object path; column 1 holds "type  name" and column 2 the
		// value.
		assertEquals("Aristos_ControllerSystem.CreationClassName=\"Aristos_ControllerSystem\",Name=\"AristosSystem-1\"", model.getValueAt(0, 0).toString());
		int row = rows(model, 1).indexOf("string  ElementName");
		assertEquals("Aristos RAID controller system", model.getValueAt(row, 2));
		assertTrue(rows(model, 1).contains("uint16[]  OperationalStatus"));
		frame.dispose();

		final CIMLineShape line = (CIMLineShape) lines().get(0);
		// Polls until the line is placed and wider than 12, so a right click 8 pixels in from its
		// corner falls inside it.
		waitFor(() -> line.getOrgPoint() != null && line.getWidth() > 12);
		await(onEdt(() -> item(rightClick(line.getX() + 8, line.getY() + 8), "show instance").doClick()));
		frame = (InstanceDisplayFrame) window(w -> w instanceof InstanceDisplayFrame && ((JFrame) w).getTitle().equals("CIM_SystemDevice"));
		model = ((JTable) components(frame, JTable.class).get(0)).getModel();
		// The association window has 6 rows; row 1 is a reference to CIM_System and row 2's value
		// is a CIM_Controller path.
		assertEquals(6, model.getRowCount());
		assertEquals("CIM_System  GroupComponent", model.getValueAt(1, 1));
		assertTrue(model.getValueAt(2, 2).toString().startsWith("CIM_Controller.CreationClassName=\"CIM_Controller\""));
	}

	/** Two selected classes, Submit lists each path once, "Draw selection" draws them. */
	@Test
	public void discoverAssociationListsEachPathOnceAndDrawsTheSelection() throws Exception {
		MofLoader loader = readyLoader();
		CIMClassShape from = drawClass("CIM_System", 100, 50);
		CIMClassShape to = drawClass("CIM_Controller", 600, 50);
		// A plain click selects the first class, and Ctrl+click adds the second.
		leftClick(105, 55, 0);
		leftClick(605, 55, InputEvent.CTRL_DOWN_MASK);
		assertTrue(from.isSelected() && to.isSelected());

		CountDownLatch discovered = onEdt(() -> item(rightClick(105, 55), "discover association").doClick());
		Window search = dialog("Search association");
		// Submit opens a table of paths, one row per path: column 1 holds the association list and
		// column 2 the end class. Both rows are selected and drawn, giving two lines between the
		// two classes.
		click(button(search, "Submit"));
		Window paths = dialog("Discovered path(s)");
		final JTable table = (JTable) components(paths, JTable.class).get(0);
		assertEquals(List.of("[CIM_SystemComponent]", "[CIM_SystemDevice]"), rows(table.getModel(), 1));
		assertEquals(List.of("CIM_Controller", "CIM_Controller"), rows(table.getModel(), 2));
		edt(() -> table.setRowSelectionInterval(0, 1));
		click(button(paths, "Draw selection"));
		await(discovered);
		assertEquals(List.of("CIM_SystemComponent", "CIM_SystemDevice"), shapeLabels(lines()));
		for (Object l : lines())
			assertTrue(((CIMLineShape) l).getRefClass0() == from && ((CIMLineShape) l).getRefClass1() == to);

		try {
			// An unknown class name makes the search throw NodeNotFoundException.
			loader.searchAssociation("CIM_Nope", "CIM_Controller");
			fail();
		} catch (NodeNotFoundException e) {
			assertEquals("Node not found", e.getMessage());
		}
	}

	/** Line, text and background colour of the selected shapes. */
	@Test
	public void formatColoursTheSelectedShapes() throws Exception {
		CIMClassShape picked = drawClass("CIM_Controller", 100, 50);
		CIMClassShape other = drawClass("CIM_DiskDrive", 400, 50);
		leftClick(105, 55, 0);
		// Parallel arrays: each menu item's colour is stored in the field at the same index.
		String[] items = { "line color", "text color", "background color" };
		String[] fields = { "_lineColor", "_textColor", "_fillColor" };
		for (int i = 0; i < items.length; i++) {
			final String text = items[i];
			CountDownLatch chosen = onEdt(() -> item(rightClick(105, 55), text).doClick());
			Window chooser = dialog(text);
			final JColorChooser colors = (JColorChooser) components(chooser, JColorChooser.class).get(0);
			// Red is chosen in the dialog titled with the item's text. Only the selected shape,
			// picked, takes it.
			edt(() -> colors.setColor(Color.RED));
			click(button(chooser, "OK"));
			await(chosen);
			assertEquals(text, Color.RED, colour(picked, fields[i]));
			assertFalse(text, Color.RED.equals(colour(other, fields[i])));
		}
	}

	private static Object colour(CIMShape shape, String name) throws Exception {
		// _fillColor is declared on CIMClassShape and the other two on CIMShape, so each is looked
		// up on its own class.
		Class c = name.equals("_fillColor") ? CIMClassShape.class : CIMShape.class;
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(shape);
	}

	/**
	 * Select, toggle, drag, shift back on past the left edge, Delete with the class's lines,
	 * Ctrl+A and Ctrl+C.
	 */
	@Test
	public void editingSelectsMovesDeletesAndCopies() throws Exception {
		CIMClassShape a = drawClass("Aristos_ControllerSystem", 100, 50);
		await(onEdt(() -> item(rightClick(105, 55), "CIM_SystemDevice").doClick()));
		CIMClassShape device = (CIMClassShape) classes().get(1);
		waitFor(() -> ((CIMShape) lines().get(0)).getOrgPoint() != null);
		CIMClassShape b = drawClass("CIM_Controller", 500, 50);

		// A plain click selects one class only, Ctrl+click toggles a class in or out, and a click
		// on empty canvas clears the selection.
		leftClick(505, 55, 0);
		assertTrue(b.isSelected() && !a.isSelected());
		leftClick(105, 55, InputEvent.CTRL_DOWN_MASK);
		assertTrue(a.isSelected() && b.isSelected());
		leftClick(105, 55, InputEvent.CTRL_DOWN_MASK);
		assertFalse(a.isSelected());
		leftClick(800, 600, 0);
		assertFalse(b.isSelected());

		leftClick(505, 55, 0);
		// A drag by (40,30) moves b's origin from 500,50 to 540,80.
		mouse(MouseEvent.MOUSE_PRESSED, 505, 55, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 545, 85, 0, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 545, 85, MouseEvent.BUTTON1, 0);
		assertEquals(new Point(540, 80), b.getOrgPoint());

		mouse(MouseEvent.MOUSE_PRESSED, 545, 85, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
		// Dragging by -600 would put b at -60, so b stops at 0 and the others shift right by the
		// 60 it overshot: a goes from 100 to 160.
		mouse(MouseEvent.MOUSE_DRAGGED, -55, 85, 0, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, -55, 85, MouseEvent.BUTTON1, 0);
		assertEquals(new Point(0, 80), b.getOrgPoint());
		assertEquals(new Point(160, 50), a.getOrgPoint());

		// Select all takes the line as well as the classes. Copy puts class labels, then line
		// labels, one per line on the clipboard, along with an image.
		key(KeyEvent.VK_A, InputEvent.CTRL_MASK);
		for (Object s : classes())
			assertTrue(((CIMShape) s).isSelected());
		assertTrue(((CIMShape) lines().get(0)).isSelected());
		key(KeyEvent.VK_C, InputEvent.CTRL_MASK);
		assertEquals("Aristos_ControllerSystem\nCIM_LogicalDevice\nCIM_Controller\nCIM_SystemDevice\n",
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		assertNotNull(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor));

		// After a clear, a click at 165,55 selects a at its shifted spot. Delete removes a with
		// its line, leaving device and b in order.
		leftClick(800, 600, 0);
		leftClick(165, 55, 0);
		key(KeyEvent.VK_DELETE, 0);
		assertEquals(List.of(device, b), classes());
		assertTrue(lines().isEmpty());
	}

	/** "save..." writes the canvas to a JPEG file. */
	@Test
	public void saveWritesTheCanvasAsJpeg() throws Exception {
		drawClass("CIM_Controller", 100, 50);
		File file = new File(Files.createTempDirectory("painter").toFile(), "canvas.jpg");
		// The popup's "save..." opens a JFileChooser filtered by JPGFileFilter. approveSelection
		// on the event thread lets the posted save go on.
		CountDownLatch saved = onEdt(() -> item(rightClick(600, 600), "save...").doClick());
		Window dialog = window(w -> !components(w, JFileChooser.class).isEmpty());
		final JFileChooser chooser = (JFileChooser) components(dialog, JFileChooser.class).get(0);
		assertTrue(chooser.getFileFilter() instanceof JPGFileFilter);
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		await(saved);
		java.awt.image.BufferedImage image = ImageIO.read(file);
		// The image is as wide as the canvas's preferred width, and the pixel just inside the
		// class's corner is darker than near-white in its red channel.
		assertEquals(canvas.getPreferredSize().width, image.getWidth());
		assertTrue(new Color(image.getRGB(101, 51)).getRed() < 200);
	}

	/** The instance window's main, through the setting that points it at this machine. */
	@Test
	public void instanceDisplayFrameMainListsComputerSystems() throws Exception {
		// main finds the server through cimom.url, which finally clears even when main throws.
		// main is run on the event thread and opens a window titled CIM_ComputerSystem.
		System.setProperty("cimom.url", url());
		try {
			edt(() -> InstanceDisplayFrame.main(new String[0]));
		} finally {
			System.clearProperty("cimom.url");
		}
		Window frame = window(w -> w instanceof InstanceDisplayFrame && "CIM_ComputerSystem".equals(((JFrame) w).getTitle()));
		TableModel model = ((JTable) components(frame, JTable.class).get(0)).getModel();
		assertTrue(model.getValueAt(0, 0).toString().startsWith("Aristos_ControllerSystem."));
		assertTrue(rows(model, 2).contains("AristosSystem-1"));
	}
}
