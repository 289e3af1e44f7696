/*
 * Builds a Swing canvas where the user draws CIM class boxes and association lines, with class and
 * association data fetched through BraviVik. Shapes live in two lists, _classList and _lineList.
 * Each paint renders them into an off-screen image, copies it to the screen, and that same image
 * is what gets saved as JPEG. A right press builds a popup whose items depend on the _isConnected
 * flag and on what lies under the cursor. Left presses and drags change the selection and move
 * selected shapes, and each release shifts and grows the canvas so every shape stays inside it.
 * The inner dialogs and actions all read and write the canvas fields directly: connecting sets the
 * flag and creates the MofLoader that association discovery needs, and disconnecting empties both
 * lists.
 */
package com.ibm.painter.app;

import com.ibm.painter.bravivik.BraviVik;
import com.ibm.painter.search.component.Association;
import com.ibm.painter.search.component.MofLoader;
import com.ibm.painter.search.component.Node;
import com.ibm.painter.search.component.NodeNotFoundException;
import com.ibm.painter.search.component.SearchResult;
import com.ibm.painter.shape.CIMClassShape;
import com.ibm.painter.shape.CIMLineShape;
import com.ibm.painter.shape.CIMShape;
import com.ibm.painter.shape.CIMShapeDataTransfer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Extends JPanel so that paintComponent draws the shapes and getPreferredSize tells the
 * surrounding scroll pane how large the drawing is.
 */
public class PainterCanvas extends JPanel {
    /**
     * Parent window for every modal dialog below; each dialog is also centred on it.
     */
    private JFrame _frame = null;   
    
    /**
     * Rebuilt on every right press. InputListener hides it after a successful Enter, so it must be
     * the popup currently on screen.
     */
    private JPopupMenu _pop = null;
    
    /**
     * Holds the class-name field and the navigator tree; a new one is built for each popup on
     * empty canvas space.
     */
    private JMenu _drawClass = null;
    
    /**
     * Submenu of association names for the right-clicked class, filled by constructMenu.
     */
    private JMenu _drawLine = null;
    
    /**
     * Colour submenu for the shape under the cursor, filled by constructFormatMenu.
     */
    private JMenu _formatMenu = null;
    
    /**
     * Text field for typing a class name; a new one is made for each popup and also handed to the
     * navigator tree.
     */
    private JTextField _inputClassName = null;
    
    /**
     * Text field at the top of the association submenu; Enter in it adds an association to
     * _onClass.
     */
    private JTextField _inputReferName = null;
    
    // shapes
    private List _classList = new ArrayList();
    /**
     * Each entry is a CIMLineShape joining two class shapes. Deleting a class also drops every
     * line that refers to it, through removeAssociation.
     */
    private List _lineList = new ArrayList();
    /**
     * Holds exactly two selected classes while the discover item is offered. SearchPathsDialog
     * reads it later, and its order decides which class is From and which is To.
     */
    private List _discoveryClasses = new ArrayList();
    
    /**
     * Point of the last press or drag event. mouseDragged moves shapes by the offset from it,
     * InputListener places new classes at it, and InputDialog opens there.
     */
    private Point _cursorPoint;
    /**
     * Recreated on every paint and null until the first one. SaveImageAction writes whichever
     * image was painted last.
     */
    private BufferedImage _image;
    //the real size of the image, not the same with panel size
    private int _origWidth = 0;
    /**
     * Both sizes stay zero until the first paint adopts the panel size; after that only
     * mouseReleased changes them, and only upward.
     */
    private int _origHeight = 0;
    //the class user right-click on
    private CIMClassShape _onClass;
    //the association user right-click on
    private CIMLineShape _onLine;
    //the flag explains whether we are connected with provider
    private boolean _isConnected;
    
    /**
     * Created only after a successful connect. Its isReady result decides whether the discover
     * item is enabled.
     */
    private MofLoader _mofLoader = null;
    
    /**
     * These labels also serve as action commands, because a JMenuItem's action command defaults to
     * its text.
     */
    final private String MENU_DRAW_CLASS = "draw class...";
    final private String MENU_DRAW_ASSO = "draw association...";
    final private String MENU_SHOW_INSTANCE = "show instance";
    final private String MENU_DISCOVER_ASSOC = "discover association";
    final private String MENU_FORMAT = "format";
    final private String MENU_FORMAT_TEXT_COLOR = "text color";
    final private String MENU_FORMAT_LINE_COLOR = "line color";
    final private String MENU_FORMAT_BACKGROUND_COLOR = "background color";
    /**
     * Placeholder text that the focus listeners clear when a field gains focus and restore when it
     * loses focus empty.
     */
    final private String TIPS_INPUT_CLASS_NAME = "input class name...";
    final private String TIPS_INPUT_ASSOC_NAME = "input association name...";
    final private String MENU_SAVE_TO_JPG = "save...";
    /**
     * ConnectAction compares action commands against this string and MENU_DISCONNECT (including
     * its trailing space), so item text and dispatch must change together.
     */
    final private String MENU_CONNECT = "connect ...";
    final private String MENU_DISCONNECT = "disconnect ";

    /**
     * Only sets bounds and wires input. The shape lists start empty, and the image is created on
     * the first paint.
     */
    public PainterCanvas(int x, int y, int width, int height, JFrame frame){
        _frame = frame;
        setBounds(x, y, width, height);
        
        //draw with mouse
        this.addMouseListener(new MyMouseListener(this));
        
        this.addMouseMotionListener(new MyMouseMotionListener());
        
        //bind delete key to function,
        //when you press delete button, you delete the selected rectangles
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DeleteClass");
        // WHEN_IN_FOCUSED_WINDOW makes the Delete binding fire whenever the window has focus, even
        // if the canvas itself does not.
        this.getActionMap().put("DeleteClass", new DeleteKeyAction());
        
        //bind CTRL + C to function,
        //when CTRL + C is pressed, you copy selected shapes to clip board.
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "SaveToClip");
        // CTRL+C copies the current selection, in the form SaveToClipKeyAction builds, to the
        // system clipboard.
        this.getActionMap().put("SaveToClip", new SaveToClipKeyAction());
        
        //bind CTRL + A to function,
        //when CTRL + A is pressed, all shapes are selected.
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), "SelectAll");
        this.getActionMap().put("SelectAll", new SelectAllKeyAction());
    }
    
    /*The main draw function*/
    private void draw(Graphics g) {
    	// The product is zero when either stored dimension is zero, so the first paint takes the
    	// panel's current size; for example, an 800x600 panel gives an 800x600 image. Later paints
    	// keep the stored size.
    	if (_origWidth * _origHeight == 0) {
    		_origWidth = this.getWidth();
    		_origHeight = this.getHeight();
        }
    	// A fresh image on every paint, sized by the stored dimensions rather than by the panel's
    	// current size.
    	_image = new BufferedImage(_origWidth, _origHeight, BufferedImage.TYPE_INT_RGB);
    	Graphics2D g2 = (Graphics2D)_image.getGraphics();
    	g2.setColor(Color.white);
    	g2.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Black is set as the default colour before each shape's own draw call.
        g2.setColor(Color.BLACK);
        //draw all classes
        for (int i = 0; i < _classList.size(); i++) {
            CIMClassShape cls = (CIMClassShape) _classList.get(i);
            cls.draw(g2, true);
        }
        //draw all associations
        for (int i = 0; i < _lineList.size(); i++) {        
            CIMLineShape line = (CIMLineShape) _lineList.get(i);        
            line.draw(g2, true);
        }
        
        // The finished off-screen image is copied to the panel at its top-left corner.
        g.drawImage(_image, 0, 0, null);
    }

    public void paintComponent(Graphics g) {
        // The superclass call clears the panel background before the image is drawn over it.
        super.paintComponent(g);
        draw(g);
    }

    /**
     * The scroll pane sizes its view from this value: 0x0 before the first paint, then the stored
     * size. Growing that size in mouseReleased therefore widens the scrollable area.
     */
    public Dimension getPreferredSize() {
    	if (_image == null)
    		return new Dimension(0, 0);
        return new Dimension(_origWidth, _origHeight);
    }
    
    /**
     * Create a new class shape
     * @param className the name of the new class shape
     * @param point the start point of new class shape
     * @return the new class shape
     */
    private CIMClassShape addClass(String className, Point point)
    {
        // Appending puts the new class last, so it is drawn last and wins hit tests in onClass.
        CIMClassShape shape = new CIMClassShape(point, className);
        _classList.add(shape);
        return shape;
    }
    
    /**
     * remove the associations on the class
     * @param cls the class
     */
    private void removeAssociation(CIMClassShape cls) {
    	if (cls == null)
    		return;
    	// Walks backwards so that removing index i does not shift an unvisited element into a slot
    	// already checked.
    	for (int i = _lineList.size() - 1; i >= 0; i--) {
            CIMLineShape lne = (CIMLineShape) _lineList.get(i);
            // A line is removed when either end equals the class, so lines drawn in both
            // directions are dropped.
            if (lne.getRefClass0().equals(cls) || lne.getRefClass1().equals(cls)) {
                _lineList.remove(i);
            }
        }
    	System.out.println();
    }
    
    /**
     * Delete all class shapes and line shapes
     *
     */
    private void reset() {
        // Replaces both lists rather than clearing them, tells the navigator tree to disconnect,
        // and repaints.
        _classList = new ArrayList();
        _lineList = new ArrayList();
        ClassNavigatorTree.getInstance().disConnect();
        updateUI();
    }
    
    
    /**
     * Create a line shape
     * @param cls the class the line associated with
     * @param associationName the name of association
     */
    private void addAssociation(CIMClassShape cls, String associationName)
    {
    	System.out.println(cls.getLabel());
    	System.out.println(associationName);
        // aiClass returns the class names at the other end of the association. Each name becomes a
        // new shape even if that class is already on the canvas, and an empty list only triggers a
        // repaint.
        List list = BraviVik.aiClass(cls.getLabel(), associationName);
        for (int i = 0; i < list.size(); i++) {
            String refer = (String) list.get(i);
            // New shapes sit 200 px below the source and 200 px apart. A source at (100,50) with
            // three results places them at (100,250), (300,250) and (500,250).
            Point p = new Point(cls.getX() + 200 * i, cls.getY() + 200);
            CIMClassShape clsshape = addClass(refer, p);        
            // Line from the right-clicked class to the new shape, labelled with the association
            // name.
            CIMLineShape lneshape = new CIMLineShape(associationName, cls, clsshape);        
            _lineList.add(lneshape);
        }
        updateUI();
    }
    
    /**
     * main class
     * @param args
     */
    public static void main(String[] args)
    {
        JFrame frame = new JFrame("CIM Modeling Painter");
        // The frame is not yet shown here, so the sizes read next may still be zero; draw adopts
        // the panel's real size at its first paint.
        frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        PainterCanvas pc = new PainterCanvas(0, 0, frame.getWidth(), frame.getHeight(),frame);
        
        // The scroll pane reads the canvas's getPreferredSize to decide when scroll bars appear.
        JScrollPane sp = new JScrollPane(pc);
        sp.setAutoscrolls(false);
        frame.getContentPane().add(sp);
        frame.setVisible(true);
    }

    /**
     * class for handle mouse events
     *
     */
    private class MyMouseListener extends MouseAdapter {
        /**
         * The canvas. The popup is shown on it, and SetColorAction uses it as the colour dialog's
         * parent.
         */
        private JPanel _p;
        public MyMouseListener(JPanel p)
        {
            this._p = p;
        }
        
        /**
         * Every press records its point. A right press rebuilds and shows the popup, and a left
         * press updates the selection.
         */
        public void mousePressed(MouseEvent e) {
            _cursorPoint = e.getPoint();
            // Must be cleared here: onClass assigns _onClass only on a hit and returns it, so a
            // value left from an earlier press would otherwise be returned.
            _onClass = null;
            //choose the menu
            if (e.getButton() == MouseEvent.BUTTON3) {
                // A new popup on each right press, so its items reflect the current connection and
                // selection.
                _pop = new JPopupMenu();
                
                
                // While disconnected the popup holds only the connect item: no drawing, saving or
                // disconnect.
                if(!_isConnected)
                {
                	JMenuItem connect = new JMenuItem(MENU_CONNECT);
                	connect.addActionListener(new ConnectAction());
                	_pop.add(connect);
                }
                else
                {
                	//choose the class menu 
                    if ((_onClass = onClass(_cursorPoint)) != null) {
                    //construct a tree and add it to the popup menu
                        _drawLine = new JMenu(MENU_DRAW_ASSO);
                        // Association names for the clicked class; constructMenu groups them into
                        // submenus by prefix.
                        List rf = BraviVik.getReferNames(_onClass.getLabel());
                        constructMenu(_drawLine, rf);
                        _pop.add(_drawLine);
                        
                        //add one `show instance` option
                        JMenuItem lineItem = new JMenuItem(MENU_SHOW_INSTANCE);
                        // The class name is captured now, when the menu is built, not when the
                        // item is clicked.
                        lineItem.addActionListener(new ShowInstanceAction(_onClass.getLabel()));
                        _pop.add(lineItem);
                        
                        //if two classes are selected, enable `Discover association` element
                        _discoveryClasses.clear();
                        // Returns a new list that replaces the one just cleared. It holds two
                        // classes only when no line is selected and exactly two classes are. The
                        // right-clicked class need not be one of them.
                        _discoveryClasses = getTwoDiscoveryClasses();
                        if (_discoveryClasses != null && _discoveryClasses.size() == 2) {
	                        lineItem = new JMenuItem(MENU_DISCOVER_ASSOC);
	                        // The labels are taken in _classList order, so the class added earlier
	                        // becomes the search source.
	                        lineItem.addActionListener(new SearchAssociationAction(((CIMClassShape)_discoveryClasses.get(0)).getLabel(),
	                        		((CIMClassShape)_discoveryClasses.get(1)).getLabel()));
	                        _pop.add(lineItem);
	                        //we search association by navigating the whole MOF file which makes it a time consuming operation.
	                        //if MOF file is loading or fails to load, make `discover` disabled.
	                        if (!_mofLoader.isReady()) {
	                        	// The item is still shown while the MofLoader is not ready, but
	                        	// cannot be clicked.
	                        	lineItem.setEnabled(false);
	                        }
                        }
                        //draw 'format' menu for classes
                        _formatMenu = new JMenu(MENU_FORMAT);
                        // Despite being built for the clicked class, the colour actions apply to
                        // every selected shape.
                        constructFormatMenu(_formatMenu, _onClass);
                        _pop.add(_formatMenu);
                        
                    }
                    else
                    {
                    	//draw 'show instance' and 'format' for lines
                    	if ((_onLine = onLine(_cursorPoint)) != null) {
                    		// This branch runs only when no class is hit, so a class under the
                    		// cursor takes priority over a line.
                    		JMenuItem lineItem = new JMenuItem(MENU_SHOW_INSTANCE);
                            lineItem.addActionListener(new ShowInstanceAction(_onLine.getLabel()));
                            _pop.add(lineItem);
                            //draw 'format' menu
                            _formatMenu = new JMenu(MENU_FORMAT);
                            constructFormatMenu(_formatMenu, _onLine);
                            _pop.add(_formatMenu);
                        }
                    	//draw `draw class`
                    	else
                    	{
                    		//draw to add `draw class` item
                            _drawClass = new JMenu(MENU_DRAW_CLASS);
                            // Fresh field per popup, 20 columns wide. The focus listeners swap the
                            // placeholder text in and out.
                            _inputClassName = new JTextField(20);
                            _inputClassName.setText(TIPS_INPUT_CLASS_NAME);
                            _inputClassName.addFocusListener(new FocusAdapter(){
                                public void focusGained(FocusEvent e){
                                	JTextField src = (JTextField)e.getSource();
                                    if(src.getText().equals(TIPS_INPUT_CLASS_NAME))
                                        src.setText("");
                                }

                                public void focusLost(FocusEvent e){
                                	JTextField src = (JTextField)e.getSource(); 
                                    if(src.getText().equals(""))
                                        src.setText(TIPS_INPUT_CLASS_NAME);
                                }
                            });
        
                            // The false flag makes Enter add a class shape at _cursorPoint rather
                            // than an association.
                            _inputClassName.addKeyListener(new InputListener(null, false));
                            _drawClass.add(_inputClassName);
                            // The singleton navigator tree receives the field; the tree is shown
                            // below it in the same submenu.
                            ClassNavigatorTree.getInstance().setTextField(_inputClassName);
                            // The singleton tree is wrapped in a new scroll pane each time the
                            // popup is built.
                            JScrollPane sp = new JScrollPane(ClassNavigatorTree.getInstance());
                            sp.setAutoscrolls(false);
                            _drawClass.add(sp);
                            _pop.add(_drawClass);
                    	}
                    }
                    // Save and disconnect follow whichever branch ran, so they are always present
                    // while connected.
                    _pop.add(new JPopupMenu.Separator());
                    JMenuItem saveMenu = new JMenuItem(MENU_SAVE_TO_JPG);
                	saveMenu.addActionListener(new SaveImageAction());
                	_pop.add(saveMenu);
                	_pop.add(new JPopupMenu.Separator());
                	JMenuItem disconnectMenu = new JMenuItem(MENU_DISCONNECT);
                	// Connect and disconnect share ConnectAction, which tells them apart by the
                	// item's text.
                	disconnectMenu.addActionListener(new ConnectAction());
                	_pop.add(disconnectMenu);
                }
                
                // The popup opens at the press point, in canvas coordinates.
                _pop.show(_p, e.getX(), e.getY());
            }
            else if (e.getButton() == MouseEvent.BUTTON1) {
            	//check if there is any selected shape under mouse point
            	boolean continued = true;
            	// Lines come first, classes last. The first pass only looks for a selected shape
            	// under the point, so order matters there only for the early break.
            	ArrayList list = new ArrayList();
            	list.addAll(_lineList);
                list.addAll(_classList);
                for (int i = 0; i < list.size(); i++) {
                    CIMShape shape = (CIMShape)list.get(i);
                    // Pressing on an already selected shape without CTRL keeps the selection
                    // unchanged, so the following drag moves the whole group.
                    if (shape.contains(e.getPoint()) && shape.isSelected()) {
	                	//check if CTRL is pressed
	                	if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == 0) {
	                		continued = false;
	                		break;
	                	}
                    }
                }
            	//if this mouse click needs loop
            	if (continued) {
            		boolean firstSelected = false;
            		// Walking backwards visits classes from last-added to first, then lines, so
            		// the topmost class gets the first chance to be hit.
            		for (int i = list.size() - 1; i >= 0; i--) {
	                    CIMShape shape = (CIMShape)list.get(i);    
	                    //if CTRL is not pressed, select only the shape under the mouse. ELSE, toggle its select state.
	                    if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == 0) {
	                    	//if no shape is select, select this one
	                    	if (!firstSelected) {
	                    		// select(point) is the same hit test onClass relies on. Shapes
	                    		// visited before the first hit also pass through it; once a hit is
	                    		// found, every remaining shape is deselected.
	                    		shape.select(e.getPoint());
	    	                    firstSelected = shape.isSelected();
	                    	}
	                    	else{
	    	                	shape.setSelected(false);
	                    	}
	                    }
	                    else{
		                    // With CTRL, every shape containing the point flips its selection, not
		                    // only the topmost one.
		                    if (shape.contains(e.getPoint())){
		                    	shape.setSelected(!shape.isSelected());
		                    }
	                    }
	                }
	                updateUI();
            	}
            }
        }
        
        private List getTwoDiscoveryClasses()
        {
            // Built fresh on each call; the caller keeps it in _discoveryClasses.
            ArrayList discoveryClasses = new ArrayList();
            for (int i = 0; i < _lineList.size(); i++){
                CIMLineShape c = (CIMLineShape)_lineList.get(i);
                // Any selected line disables discovery, so an empty list is returned at once.
                if (c.isSelected()){
                    return discoveryClasses;
                }
            }
            for (int i = 0; i < _classList.size(); i++){     
                CIMClassShape cs = (CIMClassShape)_classList.get(i);
                if (cs.isSelected()){
                    discoveryClasses.add(cs);
                }
            }
            
            // Any count other than two empties the list; three selected classes, for example, give
            // an empty result.
            if (discoveryClasses.size() != 2){
                discoveryClasses.clear();
            }
            return discoveryClasses;
        }

        private void constructMenu(JMenu root, List list)
        {
            // Maps each prefix to its names. Because it is a HashMap, submenus appear in hash
            // order rather than input order.
            Map menumap = new HashMap();
            
            for (int i = 0; i < list.size(); i++) {
                String cls = (String) list.get(i);
                // The prefix is the text before the first underscore, so "CIM_Foo" goes under a
                // "CIM" submenu. Names without an underscore collect under the rootMenu key.
                int j = cls.indexOf("_");
                String pre = "";
                if (j > -1) {
                    pre = cls.substring(0, j);
                }
                else
                {
                    pre = "rootMenu";
                }
            
                if (menumap.get(pre) == null) {
                    menumap.put(pre, new ArrayList());
                }
                ((ArrayList)menumap.get(pre)).add(cls);
            }
            
            // Typed-name entry at the top of the submenu. InputListener with the true flag adds
            // the entered association to _onClass.
            _inputReferName = new JTextField(20);
            _inputReferName.setText(TIPS_INPUT_ASSOC_NAME);
            _inputReferName.addFocusListener(new FocusAdapter(){
                public void focusGained(FocusEvent e){
                	JTextField src = (JTextField)e.getSource();
                    if(src.getText().equals(TIPS_INPUT_ASSOC_NAME))
                        src.setText("");
                }

                public void focusLost(FocusEvent e){
                	JTextField src = (JTextField)e.getSource(); 
                    if(src.getText().equals(""))
                        src.setText(TIPS_INPUT_ASSOC_NAME);
                }
            });

            _inputReferName.addKeyListener(new InputListener(null, true));
            root.add(_inputReferName); 
            
            Iterator i = menumap.keySet().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                // Names without a prefix are skipped here and added after the loop, so they appear
                // below all submenus.
                if(key.equals("rootMenu")){
                    continue;
                }
            
                List l = (List) menumap.get(key);
                JMenu m = new JMenu(key);
                
                for (int j = 0; j < l.size(); j++) {
                    String name = (String) l.get(j);
                    // A leading "+" marks names for which BraviVik reports instances. It is only
                    // shown: AddAssociationAction receives the plain name as its command.
                    if (BraviVik.hasInstance(name)) {
                        name = "+" + name;
                    }
                    JMenuItem item = new JMenuItem(name);
                    // The command is the unmarked name taken from the list, not the displayed
                    // text.
                    item.setActionCommand((String) l.get(j));
                    item.addActionListener(new AddAssociationAction());
                    m.add(item);
                }

                root.add(m);
            }
            
            List l = (List) menumap.get("rootMenu");
            
            // No unprefixed names means nothing more to add.
            if(l == null || l.isEmpty())
            {
                return;
            }
            
            for (int j = 0; j < l.size(); j++) {
                String name = (String) l.get(j);
                if (BraviVik.hasInstance(name)) {
                    name = "+" + name;
                }
                JMenuItem item = new JMenuItem(name);
                item.setActionCommand((String) l.get(j));
                item.addActionListener(new AddAssociationAction());
                root.add(item);
            }

        }
        
        /**
         * Line and text colour are offered for any shape. Background colour is offered only for
         * class shapes, because that action casts each selected shape to CIMClassShape.
         */
        private void constructFormatMenu(JMenu formatMenu, CIMShape shape)
        {
        	JMenuItem lineItem = new JMenuItem(MENU_FORMAT_LINE_COLOR);
            lineItem.addActionListener(new SetColorAction(_p, shape, SetColorAction.TYPE_LINE_COLOR));
            formatMenu.add(lineItem);
            
            JMenuItem textItem = new JMenuItem(MENU_FORMAT_TEXT_COLOR);
            textItem.addActionListener(new SetColorAction(_p, shape, SetColorAction.TYPE_TEXT_COLOR));
            formatMenu.add(textItem);
            
            //if class shape, add set background color action
            if (shape instanceof CIMClassShape) {
	            JMenuItem backgroundItem = new JMenuItem(MENU_FORMAT_BACKGROUND_COLOR);
	            backgroundItem.addActionListener(new SetColorAction(_p, shape, SetColorAction.TYPE_BACKGROUND_COLOR));
	            formatMenu.add(backgroundItem);
            }
        }
        
        /**
         * Uses select(point) as a hit test, then restores each class's previous selection so a
         * right-click leaves the selection unchanged. There is no break, so the last matching
         * class in the list wins.
         */
        private CIMClassShape onClass(Point point) {
            for (int i = 0; i < _classList.size(); i++) {
                CIMClassShape cls = (CIMClassShape) _classList.get(i);
                boolean selected = cls.isSelected();
                cls.select(point);
                if (cls.isSelected()) {
                    _onClass = cls;
                }
                cls.setSelected(selected);
            }
            return _onClass;
        }
        
        /**
         * Same temporary select and restore as onClass, but it returns the first matching line in
         * list order and stops there.
         */
        private CIMLineShape onLine(Point point) {
            for (int i = 0; i < _lineList.size(); i++) {
            	CIMLineShape ls = (CIMLineShape) _lineList.get(i);
                boolean selected = ls.isSelected();
                ls.select(point);
                if (ls.isSelected()) {
                    _onLine = ls;
                    ls.setSelected(selected);
                    return ls;
                }
            }
            return null;
        }
         
        
        /**
         * Runs after every button release. Shapes pushed above or left of the origin are shifted
         * back in, and the stored size grows to fit shapes beyond the right or bottom edge.
         */
        public void mouseReleased(MouseEvent e) {
        	// Starting the minimums at the stored size means only shapes at smaller coordinates
        	// lower them.
        	int minX = _origWidth;
        	int minY = _origHeight;
            List list = new ArrayList();
            list.addAll(_classList);
            list.addAll(_lineList);
            
        	//find out whether there is something dranwn out of screen
        	for (int i = 0; i < list.size(); i++)
        	{
        		CIMShape rec = (CIMShape) list.get(i);
	        	if (minX > rec.getX())
	        		minX = rec.getX();
	        	if (minY > rec.getY())
	        		minY = rec.getY();
        	}
        	// Shifts every shape, not only the offending one, so relative positions are kept. A
        	// leftmost x of -30 moves all shapes 30 px right.
        	if (minX < 0) {
	        	for (int i = 0; i < list.size(); i++)
	        	{
	        		CIMShape rec = (CIMShape) list.get(i);
	        		rec.move(Math.abs(minX), 0);
	        	}
        	}
        	if (minY < 0) {
	        	for (int i = 0; i < list.size(); i++)
	        	{
	        		CIMShape rec = (CIMShape) list.get(i);
	        		rec.move(0, Math.abs(minY));
	        	}
        	}
        	
        	// Maximums start at zero and track each shape's right and bottom edges after the
        	// shift.
        	int maxX = 0;
        	int maxY = 0;
        	for (int i = 0; i < list.size(); i++)
        	{
        		CIMShape rec = (CIMShape) list.get(i);
	        	if (maxX < rec.getX() + rec.getWidth())
	        		maxX = rec.getX() + rec.getWidth();
	        	if (maxY < rec.getY() + rec.getHeight())
	        		maxY = rec.getY() + rec.getHeight();
        	}
        	// Compares with the last painted image, which has the stored size. If shapes reach
        	// 1250 in a 1200-wide image, the width becomes 1250 plus DELTA_EXTENTION; the stored
        	// size never shrinks.
        	if (maxX > _image.getWidth()) {
        		_origWidth = maxX + CIMShapeDataTransfer.DELTA_EXTENTION;	
        	}
        	if (maxY > _image.getHeight()) {
        		_origHeight = maxY + CIMShapeDataTransfer.DELTA_EXTENTION;	
        	}
        	// The repaint builds an image at the new size, and the preferred size the scroll pane
        	// sees grows with it.
        	updateUI();
        }
    }
    
    /**
     * The class for handling motion event
     *
     */
    private class MyMouseMotionListener extends MouseMotionAdapter {
        /**
         * Moves every selected shape by the offset since the previous event. Class shapes and line
         * shapes alike get move calls.
         */
        public void mouseDragged(MouseEvent e) {
            //when we drag the mouse with the left button only,
        	//we move selected shapes with the mouse
        	if (e.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK) {
                List list = new ArrayList();
                list.addAll(_classList);
                list.addAll(_lineList);
                
                for (int i = 0; i < list.size(); i++) {
                    CIMShape cls = (CIMShape) list.get(i);
                    if (cls.isSelected()) {
                        // Offset from the previous point: moving from (100,100) to (105,98) calls
                        // move(5,-2).
                        cls.move(e.getPoint().x - _cursorPoint.x, e.getPoint().y - _cursorPoint.y);
                    }
                }
                updateUI();
        	}
            // Updated on every drag event, so each offset is incremental and offsets do not add up
            // twice.
            _cursorPoint = e.getPoint();
        }
        
        public void mouseMoved(MouseEvent e) {
        }
    }

    /**
     * The class for actions of shape right-pop-up-menu
     *
     */
    private class RectMenuAction implements ActionListener {
        /**
         * Only the draw-class command has an effect, opening the modal InputDialog. Every command
         * ends with a repaint.
         */
        public void actionPerformed(ActionEvent e) {
            System.out.println(e.getActionCommand());
            if (e.getActionCommand().equals(MENU_DRAW_CLASS)) {
                InputDialog input = new InputDialog();
                input.setVisible(true);
            }
            else if (e.getActionCommand().equals(MENU_DRAW_ASSO)) {
            }
            else if (e.getActionCommand().equals("")){
            }
            updateUI();
        }
    }

    /**
     * The class for actions of adding association
     *
     */
    private class AddAssociationAction implements ActionListener{
        /**
         * The command is the association name, without the "+" that constructMenu shows for names
         * that have instances.
         */
        public void actionPerformed(ActionEvent e){
            // _onClass is the class under the last right press, set when the popup holding this
            // item was built.
            addAssociation(_onClass, e.getActionCommand());
        }
    }
    
    /**
     * Holds the class or association name captured when the popup was built, and opens an
     * InstanceDisplayFrame for it using BraviVik's CIM client.
     */
    private class ShowInstanceAction implements ActionListener{
    	private String _cimClass;
    	public ShowInstanceAction(String cimClass)
    	{
    		_cimClass = cimClass;
    	}
        public void actionPerformed(ActionEvent e){
        	InstanceDisplayFrame f = new InstanceDisplayFrame(BraviVik.getCIMClient(), _cimClass);
        	f.setVisible(true);
        }
    }
    
    private class SetColorAction implements ActionListener {
    	/**
    	 * Type codes that pick both the dialog title and which colour setter is called.
    	 */
    	private final static int TYPE_LINE_COLOR = 0;
    	private final static int TYPE_TEXT_COLOR = 1;
    	private final static int TYPE_BACKGROUND_COLOR = 2;
    	private int _type;
    	private CIMShape _shape;
    	private JPanel _canvas;
    	public SetColorAction(JPanel canvas, CIMShape cimShape, int type) {
    		_canvas = canvas;
    		_shape = cimShape;
    		_type = type;
    	}
        public void actionPerformed(ActionEvent e){
        	String title = null;
        	// Only the title depends on the type here; an unknown type leaves it null.
        	switch(_type)
        	{
        	case TYPE_LINE_COLOR:
        		title = MENU_FORMAT_LINE_COLOR;
        		break;
        	case TYPE_TEXT_COLOR:
        		title = MENU_FORMAT_TEXT_COLOR;
        		break;
        	case TYPE_BACKGROUND_COLOR:
        		title = MENU_FORMAT_BACKGROUND_COLOR;
        		break;
        	default:
        		break;
        	}
        	// Modal chooser starting at black. It returns null when cancelled, and then nothing
        	// changes.
        	Color color = JColorChooser.showDialog(_canvas, title, Color.BLACK);
        	if (color != null) {
	        	switch(_type)
	        	{
	        	case TYPE_LINE_COLOR:
	        		// The colour goes to every selected shape in both lists, not only the shape
	        		// this action was built with.
	        		for (int i = 0; i < _classList.size(); i++) {
	                    CIMShape shape = (CIMShape) _classList.get(i);
	                    if (shape.isSelected()) {
	                        shape.setLineColor(color);
	                    }
	                }
	                for (int i = 0; i < _lineList.size(); i++) {
	                    CIMShape shape = (CIMShape) _lineList.get(i);
	                    if (shape.isSelected())
	                    	shape.setLineColor(color);
	                }
	        		break;
	        	case TYPE_TEXT_COLOR:
	        		for (int i = 0; i < _classList.size(); i++) {
	                    CIMShape shape = (CIMShape) _classList.get(i);
	                    if (shape.isSelected()) {
	                        shape.setTextColor(color);
	                    }
	        		}
	        		for (int i = 0; i < _lineList.size(); i++) {
	                    CIMShape shape = (CIMShape) _lineList.get(i);
	                    if (shape.isSelected())
	                    	shape.setTextColor(color);
	        		}
	        		break;
	        	case TYPE_BACKGROUND_COLOR:
	        		for (int i = 0; i < _classList.size(); i++) {
	                    // Only classes are visited, since the cast to CIMClassShape would fail for
	                    // line shapes.
	                    CIMClassShape shape = (CIMClassShape) _classList.get(i);
	                    if (shape.isSelected()) {
	                        shape.setFillColor(color);
	                    }
	        		}
	        		break;
	        	default:
	        		break;
	        	}
	        	updateUI();
        	}
        }
    }
    
    /**
     * The class to response the request of saving current whiteboard to jpg file.  
     *
     */
    private class SaveImageAction implements ActionListener {
        /**
         * Writes the last painted off-screen image as JPEG to the chosen file. The filter only
         * limits what the chooser lists; the file name is used exactly as entered.
         */
        public void actionPerformed(ActionEvent e){
            try {
            	JFileChooser fileChooser = new JFileChooser();
                JPGFileFilter filter = new JPGFileFilter();
                fileChooser.setFileFilter(filter);
            	// A null parent lets Swing place the dialog without reference to the canvas
            	// window.
            	int returnValue = fileChooser.showSaveDialog(null);
            	if( returnValue == JFileChooser.APPROVE_OPTION) {
            		File selectedFile = fileChooser.getSelectedFile();
        	    	if (selectedFile != null) {
        	        	ImageIO.write(_image, "jpg", selectedFile);
        	    	}
            	}
            } catch (Exception ce) {
                // Any exception from the chooser or the write is reported with a modal alert; the
                // canvas stays as it was.
                ce.printStackTrace();
                new AlertDialog("Unable to save the image.");
            }
        }
    }
    
    /**
     * The class for Action of 'draw rectangle'
     *
     */
    private class InputDialog extends JDialog {
        /**
         * Modal single-field dialog opened at _cursorPoint. Its OK button prints the text and
         * hides the dialog.
         */
        private JTextField _textfield;
        private JButton _button;

        public InputDialog(){
            // Modal, so setVisible(true) in RectMenuAction blocks until the dialog is hidden.
            super(_frame, "Input class name", true);
            getContentPane().setLayout(new GridLayout(1, 2, 10, 90));

            _textfield = new JTextField(30);
            // This constructor leaves _isRefer false, so Enter in the field follows the add-class
            // path.
            _textfield.addKeyListener(new InputListener(this));
            getContentPane().add(_textfield);
            _button = new JButton("OK");
            
            _button.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    System.out.println(_textfield.getText());
                    
                    setVisible(false);
                }
            });

            setSize(250, 55);
            setLocation(_cursorPoint);
            setResizable(false);
            setCursor(new Cursor(Cursor.TEXT_CURSOR));
        }
    }
    
    /**
     * Modal form for namespace, host, user and password. Its constructor ends with
     * setVisible(true), so new ConnectionDialog() blocks until the dialog is hidden.
     */
    private class ConnectionDialog extends JDialog {
    	private JLabel _jNSLabel = new JLabel("Namespace:");
    	private JTextField _jNSTF;
    	private JLabel _jHostLabel;
    	private JTextField _jHostTF;
    	private JLabel _jUserLabel;
    	private JTextField _jUserTF;
    	private JLabel _jPWDLabel;
    	private JTextField _jPWDTF;
    	private JButton _jButtonOK;
    	private JButton _jButtonCancel;
        public ConnectionDialog(){
            super(_frame, "Connect to provider ...", true);
            _jNSLabel.setHorizontalAlignment(JLabel.CENTER);
            _jNSTF= new JTextField("root/aristos", 80);
            _jHostLabel= new JLabel("Host:");
            _jHostLabel.setHorizontalAlignment(JLabel.CENTER);
            _jHostTF= new JTextField("http://203.0.113.10:15988", 80);
            _jUserLabel= new JLabel("Username:");
            _jUserLabel.setHorizontalAlignment(JLabel.CENTER);
            _jUserTF= new JTextField("root", 80);
            _jPWDLabel= new JLabel("Password:");
            _jPWDLabel.setHorizontalAlignment(JLabel.CENTER);
            // A masked field, but its value is read through getText like the other fields.
            _jPWDTF= new JPasswordField("PASSWORD", 80);
            _jButtonOK = new JButton("OK");
            _jButtonCancel = new JButton("Cancel");

            _jButtonOK.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                	// A click and Enter on OK run the same sequence. The connected flag, the tree
                	// refresh and the MOF loader are set only if BraviVik reports success. On
                	// failure the dialog stays open behind a modal alert.
                	BraviVik.connect(_jNSTF.getText(), _jHostTF.getText(), _jUserTF.getText(), _jPWDTF.getText());
                	if(BraviVik.isConnected())
                	{
                		_isConnected = true;
                		setVisible(false);
                		ClassNavigatorTree.getInstance().reConnect();
                        // The loader is built from the connected client; its isReady later decides
                        // whether discovery is enabled.
                        _mofLoader = new MofLoader(BraviVik.getCIMClient());
                	}
                	else
                	{
                		new AlertDialog("Unable to connect to specified provider.");
                	}
                }
            });
            // The key listener is on the OK button, so Enter acts only while OK has focus.
            _jButtonOK.addKeyListener(new KeyAdapter()
            {
        		public void keyPressed(KeyEvent e) {
                	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                		BraviVik.connect(_jNSTF.getText(), _jHostTF.getText(), _jUserTF.getText(), _jPWDTF.getText());
                    	if(BraviVik.isConnected())
                    	{
                    		_isConnected = true;
                    		setVisible(false);
                    		ClassNavigatorTree.getInstance().reConnect();
                            _mofLoader = new MofLoader(BraviVik.getCIMClient());
                    	}
                    	else
                    	{
                    		new AlertDialog("Unable to connect to specified provider.");
                    	}
                	}
                }
            });
            
            // Cancel, or Escape while Cancel has focus, closes the form without connecting and
            // leaves _isConnected unchanged.
            _jButtonCancel.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                	setVisible(false);
                }
            });
            _jButtonCancel.addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        				setVisible(false);
                    }
                }
            });

            // layout
            GridBagLayout layout = new GridBagLayout();
            // Label constraints use gridwidth 1 and field constraints use REMAINDER, which ends
            // the row, so the form forms two columns with one label and field per row.
            GridBagConstraints c = new GridBagConstraints();
            getContentPane().setLayout(layout);
            c.insets = new Insets(2, 5, 0, 0);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.ipadx = 0;
            c.ipady = 0;
            c.weighty = 1.0;
            
            c.weightx = 1.0;
            c.gridwidth = 1;
            layout.setConstraints(_jNSLabel, c);
            getContentPane().add(_jNSLabel);
            
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(_jNSTF, c);
            getContentPane().add(_jNSTF);
            
            c.weightx = 1.0;
            c.gridwidth = 1;
            layout.setConstraints(_jHostLabel, c);
            getContentPane().add(_jHostLabel);
            
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(_jHostTF, c);
            getContentPane().add(_jHostTF);
            
            c.weightx = 1.0;
            c.gridwidth = 1;
            layout.setConstraints(_jUserLabel, c);
            getContentPane().add(_jUserLabel);
            
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(_jUserTF, c);
            getContentPane().add(_jUserTF);
            
            c.weightx = 1.0;
            c.gridwidth = 1;
            layout.setConstraints(_jPWDLabel, c);
            getContentPane().add(_jPWDLabel);
            
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(_jPWDTF, c);
            getContentPane().add(_jPWDTF);
            
            c.weightx = 0.0;
            c.insets = new Insets(5, 0, 5, 0);
            // The buttons neither fill nor stretch. OK takes one cell and Cancel ends the last
            // row.
            c.fill = GridBagConstraints.NONE;
            c.gridheight = GridBagConstraints.RELATIVE;
            c.gridwidth = 1;
            layout.setConstraints(_jButtonOK, c);
            getContentPane().add(_jButtonOK);
            
            c.weightx = 0.0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(_jButtonCancel, c);
            getContentPane().add(_jButtonCancel);
            setSize(280, 150);
            setLocationRelativeTo(_frame);
            setResizable(false);
            // Shown from inside the constructor, so construction returns only after the dialog
            // closes.
            setVisible(true);
        }
    }
    
    /**
     * Modal confirmation shown from its own constructor. OK ends the session and clears the
     * canvas; Cancel changes nothing.
     */
    private class DisconnectConfirmDialog extends JDialog {
        public DisconnectConfirmDialog() {
        	super(_frame,  true);
        	//construct main layout
        	GridBagLayout layout = new GridBagLayout();
        	GridBagConstraints c = new GridBagConstraints();
        	c.fill = GridBagConstraints.BOTH;
        	getContentPane().setLayout(layout);
        	
        	//construct message layout
        	JLabel label0 = new JLabel("Disconnect from provider will clear the canvas. ");
        	JLabel label1 = new JLabel("It's strongly recommended to save to image file before disconnect. ");
        	JLabel label2 = new JLabel("If you have saved, press OK to continue,");
        	JLabel label3 = new JLabel("or press Cancel to go back and save your work first.");
        	// Every label gets gridx 0, so each sits in its own row of a single column.
        	c.gridx = 0;
        	layout.setConstraints(label0, c);
        	getContentPane().add(label0);
        	layout.setConstraints(label1, c);
        	getContentPane().add(label1);
        	layout.setConstraints(label2, c);
        	getContentPane().add(label2);
        	layout.setConstraints(label3, c);
        	getContentPane().add(label3);
        	
        	//construct menu layout
        	GridBagLayout layout2 = new GridBagLayout();
        	GridBagConstraints c2 = new GridBagConstraints();
        	
        	// Nested panel with its own layout. weightx 1 on each button spreads OK and Cancel
        	// across the panel width.
        	JPanel menupanel = new JPanel(layout2);
        	layout.setConstraints(menupanel, c);
        	//buttons
        	c2.fill = GridBagConstraints.NONE;
        	c2.weightx = 1.0;
        	JButton ok = new JButton("OK");
        	layout2.setConstraints(ok, c2);
        	ok.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                	// BraviVik is reset first, then the flag is cleared so the next popup offers
                	// connect, then reset() empties both lists and disconnects the tree.
                	BraviVik.reset();
                	_isConnected = false;
                	reset();
                	setVisible(false);
                }
            });
        	ok.addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent e){
                	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		                BraviVik.reset();
		                _isConnected = false;
		                reset();
		                setVisible(false);
                	}
                }
            });
        	
        	JButton cancel = new JButton("Cancel");
        	layout2.setConstraints(cancel, c2);
        	cancel.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                	setVisible(false);
                }
            });
        	cancel.addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent e){
                	if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                		setVisible(false);
                	}
                }
            });
        	
        	menupanel.add(ok);
        	menupanel.add(cancel);
        	getContentPane().add(menupanel);
        	
        	//construct layout
        	setSize(500, 150);
        	setLocationRelativeTo(_frame);
        	setVisible(true);
        }
    }
    
    /**
     * Modal message box shown from its constructor, so callers block until it is dismissed by OK,
     * Enter or Escape.
     */
    private class AlertDialog extends JDialog {
    	public AlertDialog(String msg) {
        	super(_frame,  true);
        	//construct main layout
        	GridBagLayout layout = new GridBagLayout();
        	GridBagConstraints c = new GridBagConstraints();
        	c.fill = GridBagConstraints.NONE;
        	getContentPane().setLayout(layout);
        	
        	//construct label
        	JLabel label = new JLabel(msg);
        	label.setHorizontalAlignment(SwingConstants.LEADING);
        	// gridx 0 stacks the label above the button in one column.
        	c.gridx = 0;
        	layout.setConstraints(label, c);
        	getContentPane().add(label);
        	
        	//construct button
        	JButton button = new JButton("OK");
        	layout.setConstraints(button, c);
        	button.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                	setVisible(false);
                }
            });
        	button.addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent e){
                	if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_ENTER) {
                		setVisible(false);
                	}
                }
            });
        	getContentPane().add(button);
        	// Gives the button keyboard focus so its key listener can receive Enter or Escape
        	// without a click.
        	button.grabFocus();
        	
        	//construct layout
        	this.setSize(300, 100);
        	setLocationRelativeTo(_frame);
        	setVisible(true);
        }	
    }
        
    /**
     * Modal confirmation showing the two class names in read-only fields. Submit runs SearchAction
     * with those same names.
     */
    private class SearchDialog extends JDialog {
        private JLabel srcNodeLabel = new JLabel("From node:");
        private JTextField srcNodeText = new JTextField();
        private JLabel dstNodeLabel = new JLabel("To node:");
        private JTextField dstNodeText = new JTextField();
        private JButton _jButtonOK;
    	private JButton _jButtonCancel;  
        public SearchDialog(String srcNodeName, String dstNodeName){
            super(_frame, "Search association", true);
            srcNodeText.setText(srcNodeName);
            // Read-only because the search uses the names captured in SearchAction, not the field
            // contents.
            srcNodeText.setEditable(false);
            dstNodeText.setText(dstNodeName);
            dstNodeText.setEditable(false);
            _jButtonOK = new JButton("Submit");
            _jButtonCancel = new JButton("Cancel");
            _jButtonOK.addActionListener(new SearchAction(this, srcNodeName, dstNodeName));
            _jButtonCancel.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                	setVisible(false);
                }
            });
            _jButtonCancel.addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        				setVisible(false);
                    }
                }
            });

            // layout
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            getContentPane().setLayout(layout);
            c.insets = new Insets(2, 5, 0, 0);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.ipadx = 0;
            c.ipady = 0;
            // Same two-column grid as ConnectionDialog: each label ends with gridwidth 1 and each
            // field ends its row.
            c.weighty = 1.0;
            
            c.weightx = 1.0;
            c.gridwidth = 1;
            layout.setConstraints(srcNodeLabel, c);
            getContentPane().add(srcNodeLabel);
            
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(srcNodeText, c);
            getContentPane().add(srcNodeText);
            
            c.weightx = 1.0;
            c.gridwidth = 1;
            layout.setConstraints(dstNodeLabel, c);
            getContentPane().add(dstNodeLabel);
            
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(dstNodeText, c);
            getContentPane().add(dstNodeText);
            
            c.weightx = 0.0;
            c.insets = new Insets(5, 0, 5, 0);
            c.fill = GridBagConstraints.NONE;
            c.gridheight = GridBagConstraints.RELATIVE;
            c.gridwidth = 1;
            layout.setConstraints(_jButtonOK, c);
            getContentPane().add(_jButtonOK);
            
            c.weightx = 0.0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(_jButtonCancel, c);
            getContentPane().add(_jButtonCancel);
            setSize(280, 150);
            setLocationRelativeTo(_frame);
            setResizable(false);
            setVisible(true);
        }
    }
    
    /**
     * Modal, resizable table with one row per SearchResult. "Draw selection" adds the chosen paths
     * to the canvas between the two discovery classes.
     */
    private class SearchPathsDialog extends JDialog {
    	private JButton _jButtonOK = new JButton("Draw selection");
    	private JButton _jButtonCancel = new JButton("Cancel");
    	private JTable _jTable;
    	private DefaultTableModel _tableModel;
    	private List _searchResultList; 
        public SearchPathsDialog(List searchResultList) {
        	super(_frame, "Discovered path(s)", true);
        	setSize(800, 450);
        	setResizable(true);
        	setLocationRelativeTo(_frame);
        	_searchResultList = searchResultList;
        	_tableModel = new DefaultTableModel();
        	_jTable = new JTable(_tableModel);
        	_jTable.setDragEnabled(false);
        	_jTable.setRowSelectionAllowed(true);
        	getContentPane().setLayout(new BorderLayout());
        	JScrollPane sp = new JScrollPane(_jTable);
        	getContentPane().add(sp, BorderLayout.CENTER);
        	JPanel panel = new JPanel();
        	GridBagLayout layout = new GridBagLayout();
        	GridBagConstraints c = new GridBagConstraints();
        	c.fill = GridBagConstraints.NONE;
        	layout.setConstraints(_jButtonOK, c);
        	layout.setConstraints(_jButtonCancel, c);
        	panel.setLayout(layout);
        	_jButtonOK.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                	int[] selectedRows = _jTable.getSelectedRows();
                	// Table rows were added in list order, so a selected row index is also the
                	// index into this array.
                	SearchResult[] results = (SearchResult[])_searchResultList.toArray(new SearchResult[0]);
                	for (int i = 0; i < selectedRows.length; i++) {
                		// Each selected path gets its own band: the first goes 200 px below the
                		// source class, the second 400 px, and so on.
                		drawPath(results[selectedRows[i]], i + 1);
                	}
                	setVisible(false);
                	updateUI();
                }
                
                private void drawPath(SearchResult searchResult, int current)
                {
                	// Needs both discovery classes; if the list no longer holds two, nothing is
                	// drawn.
                	if (_discoveryClasses.size() != 2)
                		return;
                	CIMClassShape clsFrom = (CIMClassShape)_discoveryClasses.get(0);
                	CIMClassShape clsTo = (CIMClassShape)_discoveryClasses.get(1);
                	Association[] ass = searchResult.getPath();
                	// Walks the path from the source node. getAnotherNode moves to each
                	// association's far end, which names the next intermediate class.
                	Node srcNode = searchResult.getSrcNode();
                	CIMClassShape pre = clsFrom;
                	for (int i = 0; i < ass.length; i++) {
                		if (i != ass.length - 1) {
                			srcNode = ass[i].getAnotherNode(srcNode);
                			String obj = srcNode.getName();
                			// Intermediate classes sit 300 px apart. From (100,100) with current 1
                			// and three associations, they land at (100,300) and (400,300), joined
                			// from, n1, n2, then to.
                			CIMClassShape cls = new CIMClassShape(new Point(clsFrom.getX() + 300 * i, clsFrom.getY() + 200 * current), obj);
                			CIMLineShape assoc = new CIMLineShape(ass[i].getName(), pre, cls);
                			_classList.add(cls);
                			_lineList.add(assoc);
                			pre = cls;
                		}
                		else {
                			// The last association joins the previous shape to the existing target
                			// class instead of creating a new one; a one-step path yields a single
                			// line from source to target.
                			CIMLineShape assoc = new CIMLineShape(ass[i].getName(), pre, clsTo);
                			_lineList.add(assoc);
                		}
                	}
                }
            });
        	_jButtonCancel.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                	setVisible(false);
                }
            });
        	
        	panel.add(_jButtonOK);
        	panel.add(_jButtonCancel);
        	getContentPane().add(panel, BorderLayout.SOUTH);
        	// The table is filled before the dialog is shown, because showing it blocks in this
        	// constructor.
        	setContent(_searchResultList);
        	setVisible(true);
        }
        
        private void setContent(List searchResultList)
        {
        	// Without two discovery classes no rows are set, so the table stays empty.
        	if (_discoveryClasses.size() != 2)
        		return;
        	CIMClassShape clsFrom = (CIMClassShape)_discoveryClasses.get(0);
        	CIMClassShape clsTo = (CIMClassShape)_discoveryClasses.get(1);
        	Vector header = new Vector();
        	header.add("From");
        	header.add("Path");
        	header.add("To");
        	Vector rows = new Vector();
        	for (int i = 0; i < searchResultList.size(); i++) {
        		SearchResult sr = (SearchResult)searchResultList.get(i);
        		Vector row = new Vector();
        		row.add(clsFrom.getLabel());
        		row.add(sr.getPathStr());
        		row.add(clsTo.getLabel());
        		rows.add(row);
        	}
        	// Replaces both the rows and the column headers of the model.
        	_tableModel.setDataVector(rows, header);
        }
    }
    
    /**
     * The class handling with the events happening when the user input something in the `draw rectangles` menu
     *
     */
    private class InputListener extends KeyAdapter {
        private JDialog _dialog;
        private JDialog _alertDialog;
        private boolean _isRefer = false;
        public InputListener(JDialog parent){
        }
        
        public InputListener(JDialog parent, boolean isrefer){
        	_isRefer = isrefer;
        }
        
        /**
         * Enter checks the typed name with BraviVik. An association is added for reference fields;
         * for class fields, a class shape is added only when the name is an object class. The
         * popup is then hidden.
         */
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            	//there are several types of InputListener
            	String cls = ((JTextField)e.getSource()).getText();
            	//get class name from input and create shape using this name
            	if (BraviVik.hasCIMClass(cls)) {
                	// The flag is fixed when the listener is built: true in constructMenu's field,
                	// false in the class-name field and InputDialog.
                	if (_isRefer) {
	                    //add the association to the class under the cursor
	                    addAssociation(_onClass, cls);
	                }
	                else {
	                	// A name that exists but fails this check still hides the popup, without
	                	// adding anything.
	                	if (BraviVik.isObjectClass(cls))
	                		addClass(cls, _cursorPoint);
	                }
                    //we use the popup menu to dive into the CIM tree, so DO NOT hide popupmenu except user finish input
                    _pop.setVisible(false);
                    
                    updateUI();
                }
                else
                {
                	// An unknown name shows a modal alert and leaves the popup open so the user
                	// can correct the entry.
                	_alertDialog = new AlertDialog("No such class in provider: " + cls);
                }
            }
            // Repaints on every key press, not only on Enter.
            updateUI();
        }
    }
    
    private class DeleteKeyAction extends AbstractAction {
    	/**
    	 * Walks backwards so index removal is not disturbed. Each selected class first takes every
    	 * attached line with it, selected or not; remaining selected lines go in the second loop.
    	 */
    	public void actionPerformed(ActionEvent e) {
    		for (int i = _classList.size() - 1; i >= 0; i--) {
                CIMClassShape rec = (CIMClassShape) _classList.get(i);
                if (rec.isSelected()) {
                    removeAssociation(rec);
                    _classList.remove(i);
                }
            }
            for (int i = _lineList.size() - 1; i >= 0; i--) {
                CIMLineShape rec = (CIMLineShape) _lineList.get(i);
                if (rec.isSelected()) {
                    _lineList.remove(i);
                }
            }
            updateUI();
    	}
    }
    
    private class SelectAllKeyAction extends AbstractAction {
    	/**
    	 * Marks every class and line selected, then repaints.
    	 */
    	public void actionPerformed(ActionEvent e) {
    		for (int i = 0; i < _classList.size(); i++) {
                CIMClassShape tmp = (CIMClassShape) _classList.get(i);
                tmp.setSelected(true);
            }
            for (int i = 0; i < _lineList.size(); i++) {
                CIMLineShape tmp = (CIMLineShape) _lineList.get(i);
                tmp.setSelected(true);
            }   
            updateUI();
    	}
    }
    
    private class SaveToClipKeyAction extends AbstractAction {
    	/**
    	 * Gathers selected classes, then selected lines, into one list. With nothing selected, an
    	 * empty list is still placed on the clipboard.
    	 */
    	public void actionPerformed(ActionEvent e) {
    		ArrayList list = new ArrayList();
    		for (int i = 0; i < _classList.size(); i++) {
                CIMShape tmp = (CIMShape) _classList.get(i);
                if (tmp.isSelected()) {
                	list.add(tmp);
                }
            }
            for (int i = 0; i < _lineList.size(); i++) {
                CIMShape tmp = (CIMShape) _lineList.get(i);
                if (tmp.isSelected()) {
                	list.add(tmp);
                }
            }
            CIMShapeDataTransfer clipData = new CIMShapeDataTransfer(list);    
            // The transfer object is passed both as the contents and as the clipboard owner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clipData, clipData);
    	}
    }
    
    private class ConnectAction implements ActionListener {
        /**
         * Both dialogs show themselves in their constructors, so creating one is enough.
         */
        public void actionPerformed(ActionEvent e){
            if (e.getActionCommand().equals(MENU_CONNECT)) {
            	new ConnectionDialog();
            }
            else if (e.getActionCommand().equals(MENU_DISCONNECT)) {
            	new DisconnectConfirmDialog();
            }
        }
    }
    
    /**
     * Holds the two class labels captured when the popup was built; clicking opens a SearchDialog
     * for them.
     */
    private class SearchAssociationAction implements ActionListener{
    	private String _class1;
		private String _class2;
        public SearchAssociationAction(String class1, String class2)
        {
        	_class1 = class1;
        	_class2 = class2;
        }
        public void actionPerformed(ActionEvent e){
        	new SearchDialog(_class1, _class2);
        }
    }
    
    private class SearchAction implements ActionListener {
    	SearchDialog _dialog = null;
    	String _srcName = null;
    	String _dstName = null;
		public SearchAction(SearchDialog dialog, String srcNodeName, String dstNodeName)
		{
			_dialog = dialog;
			_srcName = srcNodeName;
			_dstName = dstNodeName;
		}
        /**
         * A failed lookup shows the exception message and keeps the search dialog open. On success
         * that dialog is hidden first, then the results dialog opens with the found paths; an
         * empty list gives an empty table.
         */
        public void actionPerformed(ActionEvent e){
        	try {
				List l = _mofLoader.searchAssociation(_srcName, _dstName);
				_dialog.setVisible(false);
				new SearchPathsDialog(l);
			} catch (NodeNotFoundException e1) {
				new AlertDialog(e1.getMessage());
			}
        }
    }
}
