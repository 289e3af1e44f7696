/*
 * Builds a Swing window for choosing CIM classes to watch and for running a periodic monitor over
 * them. The constructor loads the namespace's top-level classes from the BraviVik client into a
 * lazily expanded tree, lays out the tree, the class table, the buttons and the detail area, and
 * finally starts the monitor thread. Picking a tree node or table row fills the name field, and
 * the Add and Delete actions read that field. A single Buttonclick listener dispatches every
 * button and menu item by its label text. Start and Stop flip the shared canrun flag under the
 * monitor's lock, so MonitorThread calls Analyze.compare() about every three seconds only while
 * monitoring is on.
 */
package WelveTia;

import com.ibm.painter.bravivik.BraviVik;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileWriter;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.sblim.wbem.cim.CIMClass;
import org.sblim.wbem.cim.CIMObjectPath;

public class ClassTree extends JFrame {
	  protected JTree m_tree; 
	  protected DefaultTreeModel m_model; 
	  protected JTextField 	jTextField_classname; //class name textfield
	  private JTable 		classTable; 
	   
	  public  JTextArea 	displayArea; //the detail area

	  /**
	   * Header of the class table's only column; the table and the delete loop read column 0.
	   */
	  private String[] Names = { "The Monitored Class Name" };
	  DefaultTableModel defaultModel = null;
	  ListSelectionModel selectionModel = null;
	  
	  /**
	   * Created with this window so the thread can reach Analyze; it is started at the end of the
	   * constructor and waits idle until Start sets canrun.
	   */
	  MonitorThread monitor = new MonitorThread(this);
	  
	  // class that analyzes the data get
   	  FuncAnalyzer Analyze = new FuncAnalyzer();

      IndicationMonitor indicationmonitor = new IndicationMonitor();
      
      ConnectionDialog connectDialog = new ConnectionDialog();
      
      /**
       * Set to this in the constructor; the table cell renderer repaints through it.
       */
      ClassTree mainWindow = null;
	  
	  public ClassTree(String msg) {
		super(msg);
		
		mainWindow = this;
		
	    // The root node is labelled with the namespace string, and the class nodes below it hold
	    // plain class-name Strings.
	    DefaultMutableTreeNode top =
	      new DefaultMutableTreeNode(BraviVik.getCIMClient().getNameSpace().getNameSpace());
	    
	    CIMObjectPath nsCOP = new CIMObjectPath(null, BraviVik.getCIMClient().getNameSpace().getNameSpace());
	    // Each class found becomes a node in sorted position, and a second enumeration on that
	    // class is used only to test whether it has subclasses.
	    Enumeration classEnum = BraviVik.getCIMClient().enumerateClasses(nsCOP , false, false);
	    while(classEnum.hasMoreElements()){
	       CIMClass cimClass = (CIMClass) classEnum.nextElement();
	       DefaultMutableTreeNode node = new DefaultMutableTreeNode(cimClass.getName());
	       insertNodeBySequence(top,node);
	       CIMObjectPath childcop = cimClass.getObjectPath();
	       Enumeration childClassEnum = BraviVik.getCIMClient().enumerateClasses(childcop , false, false);
	       // The Boolean child makes the node show an expand handle, and expand() uses it to
	       // detect a node whose subclasses have not been loaded yet.
	       if(childClassEnum.hasMoreElements()){
	    	 // placeholder child, replaced by the subclasses when the node is expanded
	    	 node.add( new DefaultMutableTreeNode(new Boolean(true)) );	
	       }
	    }
	    
	    m_model = new DefaultTreeModel(top);
	    m_tree = new JTree(m_model);
	    m_tree.putClientProperty("JTree.lineStyle", "Angled");

	    TreeCellRenderer renderer = new IconCellRenderer(this);
	    m_tree.setCellRenderer(renderer);

	    m_tree.addTreeExpansionListener(new DirExpansionListener());
	    m_tree.addTreeSelectionListener(new DirSelectionListener());

	    // With single selection, each selection event refers to one node, which
	    // DirSelectionListener copies into the name field.
	    m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	    m_tree.setShowsRootHandles(true);
	    m_tree.setEditable(false);

	    m_tree.addFocusListener( new FocusListener(){

		  public void focusGained(FocusEvent e){}	
        
		  public void focusLost(FocusEvent e){
		    // A temporary focus loss, such as switching windows, keeps the selection; a permanent
		    // one clears it so the tree and the table do not both show a highlighted class.
		    if(!e.isTemporary())
			  m_tree.clearSelection();
		  }
	  });
     
	  GridBagLayout layout = new GridBagLayout();
	  GridBagConstraints c = new GridBagConstraints();
	  // All components share the one constraints object c; setConstraints stores a copy, so each
	  // change to c affects only the components added after it.
	  getContentPane().setLayout(layout); 
      
      // class tree
	  c.insets=new Insets(5,5,0,0);
	  c.fill=GridBagConstraints.VERTICAL; 
	  c.weightx = 0.0; 
	  c.weighty = 0.0; 
	  // The tree takes twelve grid rows in the first column, so the remaining controls stack to
	  // its right.
	  c.gridheight = 12; 
	  JScrollPane s = new JScrollPane(); 
	  s.getViewport().add(m_tree); 
	  layout.setConstraints(s, c); 
	  (getContentPane()).add(s);
	  
	  //jLabel
	  final JLabel jLabel_classname = new JLabel();
	  jLabel_classname.setText(" Input The Class Name : ");
	  final JLabel jLabel_result = new JLabel();
	  jLabel_result.setText("The Detail Results:");
	  c.insets=new Insets(5,5,0,0);
	  c.gridwidth = 2;
	  c.gridheight = 1;
	  layout.setConstraints(jLabel_classname,c);
	  (getContentPane()).add(jLabel_classname);

	  // jtextfield
	  jTextField_classname=new JTextField();
	  jTextField_classname.setText("input the classname you want to monitor ...");
	  c.weightx = 0.0;
	  // REMAINDER makes the text field the last cell of its row, so the buttons start a new row.
	  c.gridwidth =GridBagConstraints.REMAINDER; //end row 
	  c.fill = GridBagConstraints.HORIZONTAL;
	  layout.setConstraints(jTextField_classname,c);
	  (getContentPane()).add(jTextField_classname);

	  //jbutton
	  c.insets=new Insets(10,5,0,0);
	  c.fill=GridBagConstraints.BOTH;
	  c.gridwidth = 1;
	  Button addButton = new Button("Add Class");
	  c.weightx = 1.0;
	  layout.setConstraints(addButton,c);
	  (getContentPane()).add(addButton);
	  // Every button and menu item gets its own Buttonclick, which works on the action command, so
	  // a label change must be matched in actionPerformed, padding spaces included.
	  addButton.addActionListener( new Buttonclick());

	  Button deleteButton = new Button("Delete Class");
	  layout.setConstraints(deleteButton,c);
	  (getContentPane()).add(deleteButton);
	  deleteButton.addActionListener( new Buttonclick());

	  Button startButton = new Button("    Start   ");
	  layout.setConstraints(startButton,c);
	  (getContentPane()).add(startButton);
	  startButton.addActionListener( new Buttonclick());

	  Button stopButton = new Button("    Stop    ");
	  c.gridwidth = GridBagConstraints.REMAINDER;
	  layout.setConstraints(stopButton,c);
	  (getContentPane()).add(stopButton);
	  stopButton.addActionListener( new Buttonclick());

	  // class list
	  c.insets=new Insets(20,5,0,0);

      final Object[][] noRows = {}; 	  

	  // Overriding isCellEditable keeps the table read-only, so rows change only through addRow,
	  // removeRow and setRowCount.
	  defaultModel = new DefaultTableModel(noRows,Names) {

		  public boolean isCellEditable(int row, int column) {  
			   return false;
		   }  
	  };
	  
      classTable = new JTable(defaultModel); 
      selectionModel = classTable.getSelectionModel();
      selectionModel.addListSelectionListener(new VectListSelection());

	  JScrollPane classScrollPane = new JScrollPane( classTable );
	  classScrollPane.setPreferredSize(new Dimension( 250, 175));

	  c.gridwidth = 4;
	  c.gridheight = 4;
	  c.weightx = 0.0;
	  c.gridwidth = GridBagConstraints.REMAINDER; //end row 
	  c.fill = GridBagConstraints.HORIZONTAL;
	  layout.setConstraints(classScrollPane,c);
	  (getContentPane()).add(classScrollPane);

	  // Installs the renderer that colours changed class names red; it has to run after the table
	  // has its column.
	  makeChangedClassRed(classTable);

	  classTable.addFocusListener( new FocusListener(){

		  public void focusGained(FocusEvent e){}	
        
		  public void focusLost(FocusEvent e){
		    if(!e.isTemporary())
			  classTable.clearSelection();
		  }
	  });


	  //JLabel
	  
	  c.insets=new Insets(20,5,0,0);
	  c.gridheight = 1;
	  c.fill = GridBagConstraints.VERTICAL;
	  c.gridwidth = GridBagConstraints.REMAINDER;
	  layout.setConstraints(jLabel_result,c);
	  (getContentPane()).add(jLabel_result);

	  // jtextarea display Areas
	  c.insets=new Insets(0,5,0,0);
	  displayArea =new JTextArea(); 
	  displayArea.setEditable(false); 
	  JScrollPane displayScrollPane = new JScrollPane( displayArea );
	  displayScrollPane.setPreferredSize(new Dimension( 250, 175));

	  c.gridwidth = GridBagConstraints.REMAINDER;

	  c.gridheight = 4;
	  c.fill = GridBagConstraints.HORIZONTAL;
	  layout.setConstraints(displayScrollPane,c);
	  (getContentPane()).add(displayScrollPane);

      // Both helper objects get the same detail area through their result fields.
      Analyze.result = displayArea;

      indicationmonitor.result = displayArea;

	  c.fill = GridBagConstraints.HORIZONTAL;
	  c.gridwidth = 2;
	  
	  c.gridheight = 1;
	  Button saveButton = new Button("    Save    ");
	  layout.setConstraints(saveButton,c);
	  (getContentPane()).add(saveButton);
	  saveButton.addActionListener( new Buttonclick());

	  Button clearButton = new Button("    Clear   ");
	  layout.setConstraints(clearButton,c);
	  (getContentPane()).add(clearButton);
	  clearButton.addActionListener( new Buttonclick());

	  //menu bar
	  JMenuBar menuBar = new JMenuBar();                //创建菜单条
	  JMenu classMenu = new JMenu("Class");
	  JMenu actionMenu = new JMenu("Action");  //创建菜单
	  JMenu helpMenu = new JMenu("Help");


	  menuBar.add(classMenu);
	  menuBar.add(actionMenu);
	  menuBar.add(helpMenu);
	  

	  // The menu items carry the same labels as the buttons, so Buttonclick handles them the same
	  // way; "Delete all the classes" and "About" have no matching button.
	  JMenuItem addItem, deleteItem, deleteAllItem;
	  classMenu.add( addItem = new JMenuItem("Add Class"));		
	  classMenu.add( deleteItem = new JMenuItem("Delete Class"));
	  classMenu.add( deleteAllItem = new JMenuItem("Delete all the classes"));//菜单选择项
	  
	  JMenuItem startItem, stopItem, saveItem, clearItem;
	  actionMenu.add( startItem = new JMenuItem("    Start   "));		
	  actionMenu.add( stopItem = new JMenuItem("    Stop    "));
	  actionMenu.add( saveItem = new JMenuItem("    Save    "));
	  actionMenu.add( clearItem = new JMenuItem("    Clear   "));//菜单选择项
	  	  

	  JMenuItem aboutItem;
	  helpMenu.add( aboutItem = new JMenuItem("About"));//菜单选择项
	  
      this.setJMenuBar(menuBar);


	  addItem.addActionListener( new Buttonclick());  
	  startItem.addActionListener( new Buttonclick());
	  stopItem.addActionListener( new Buttonclick()); 
	  aboutItem.addActionListener( new Buttonclick());
	  deleteItem.addActionListener( new Buttonclick());
	  deleteAllItem.addActionListener( new Buttonclick());
	  saveItem.addActionListener( new Buttonclick());
	  clearItem.addActionListener( new Buttonclick());

	  // Closing the window ends the whole JVM, which also stops the monitor thread.
	  addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) { 
		  System.exit(0); 
	    } 
	  }); 
	  setSize(800,550);
	  setLocationRelativeTo(null);
	  setVisible(true);
	  
	  // The thread enters its wait loop right away because canrun starts false.
	  monitor.start();
	} 
	
	/**
	 * Tree events carry paths, and this returns the node at the end of one.
	 */
	DefaultMutableTreeNode getTreeNode(TreePath path) {
	    return (DefaultMutableTreeNode)(path.getLastPathComponent());
    } 

	/**
	 * Inserts childNode before the first sibling whose name sorts after it, ignoring case, or
	 * appends it at the end. Example: with children alpha and Gamma, inserting beta compares
	 * greater than alpha and less than gamma, so it goes to index 1. Every existing child's user
	 * object is cast to String.
	 */
	private void insertNodeBySequence(DefaultMutableTreeNode parentNode,
				                      DefaultMutableTreeNode childNode) {
				 
	    DefaultMutableTreeNode node = null;
				            
	    for (int i = 0; i < parentNode.getChildCount(); i++) {
				                
	    	node = (DefaultMutableTreeNode) parentNode.getChildAt(i);
				               
	    	// Only a strictly smaller comparison inserts, so a name equal to an existing one,
	    	// ignoring case, goes after it.
	    	if (((String) childNode.getUserObject()).compareToIgnoreCase((String) node.getUserObject()) < 0)
	    	{
				                    
	    		parentNode.insert(childNode, i);
				                   
	    		return;
	    	}
	    }
	    parentNode.add(childNode);
	}
	
	/**
	 * Sets a renderer on column 0 that paints a name red while Analyze.changed_class contains it
	 * and black otherwise; Start clears that set, so the red marks from an earlier run return to
	 * black.
	 */
	public void makeChangedClassRed(JTable table) {
		    
//		make the changed classes red
		
		try {
		       DefaultTableCellRenderer tcr =  
		           new DefaultTableCellRenderer() {  
		                public Component getTableCellRendererComponent(JTable table, Object value,  
		               boolean isSelected, boolean hasFocus, int row, int column) {  
       
		               if (Analyze.changed_class.contains(value)) {  
		                    setForeground(Color.RED);  

		               } 
		               else {
		            	   setForeground(Color.BLACK);
		               }
        
		               mainWindow.repaint();
                   
                       return super.getTableCellRendererComponent(table, value, isSelected,  
                               hasFocus, row, column);  
	               }
		       };  
		       table.getColumn(table.getColumnName(0)).setCellRenderer(tcr);  
		} catch (Exception ex) {  
	       ex.printStackTrace();  
		}  
	}   
	
	/**
	 * Walks up the superclass chain from classname and returns true when it or any ancestor is
	 * named CIM_IndicationFilter, ignoring case. Each step fetches one class from the server, and
	 * the walk ends with false when getSuperClass() returns null at the top of the hierarchy.
	 */
	boolean IsIndicationClassName(String classname){
		
		CIMObjectPath cop;
		CIMClass indicationclass;
		boolean ret = false;
		
		while(classname != null  ){
			System.out.println("in while "+classname);
		
			if(classname.equalsIgnoreCase("CIM_IndicationFilter")){
				ret = true;
				break;
			}
			cop = new CIMObjectPath(classname);
			indicationclass = BraviVik.getCIMClient().getClass(cop);
			classname = indicationclass.getSuperClass();
			
		}
		
		System.out.println(classname);
		System.out.println(ret);
		
		return ret;
	}

	/**
	 * Tree renderer that draws each node as a label in the look-and-feel's tree colours and shows
	 * a placeholder text for unloaded nodes.
	 */
	static class IconCellRenderer extends JLabel implements TreeCellRenderer {

	    protected Color m_textSelectionColor;
	    protected Color m_textNonSelectionColor;
	    protected Color m_bkSelectionColor;
	    protected Color m_bkNonSelectionColor;
	    protected Color m_borderSelectionColor;

	    protected boolean m_selected;
	    final ClassTree classTree;

	    public IconCellRenderer(ClassTree tree) {
	    
	    	super();
	    	classTree = tree;
	    	m_textSelectionColor = UIManager.getColor("Tree.selectionForeground");
	    	m_textNonSelectionColor = UIManager.getColor("Tree.textForeground");
	    	m_bkSelectionColor = UIManager.getColor("Tree.selectionBackground");
	    	m_bkNonSelectionColor = UIManager.getColor("Tree.textBackground");
	    	m_borderSelectionColor = UIManager.getColor("Tree.selectionBorderColor");
	    	setOpaque(false);
	    }

	    public Component getTreeCellRendererComponent(JTree tree, Object value,
					   boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	    	DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
	    	Object obj = node.getUserObject();

	    	setText(obj.toString());

	    	// The Boolean placeholder would otherwise show as "true" while its subclasses are
	    	// being loaded.
	    	if (obj instanceof Boolean)
	    		setText("Retrieving class names...");

	    	setFont(tree.getFont());
	    	setForeground(sel ? m_textSelectionColor : m_textNonSelectionColor);
	    	setBackground(sel ? m_bkSelectionColor : m_bkNonSelectionColor);
	    	m_selected = sel;
	    	return this;
	    }

	    /**
	     * Because the label is not opaque, this paints the background itself, so selected and
	     * unselected rows get the colours chosen in getTreeCellRendererComponent.
	     */
	    public void paintComponent(Graphics g) {
	    	Color bColor = getBackground();
	    	Icon icon = getIcon();
	    	g.setColor(bColor);
	    	int offset = 0;
                if(icon != null && getText() != null)
	    		offset = (icon.getIconWidth() + getIconTextGap());
	    	// The fill starts after the icon and its gap so that only the text area is
	    	// highlighted; with no icon, offset is 0 and the whole cell is filled.
	    	g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);

	    	if (m_selected) {
	    		g.setColor(m_borderSelectionColor);
       		g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
       	}
       	super.paintComponent(g);
	    }

	}
	
	/**
	 * Loads a node's subclasses when it is first expanded, replacing the placeholder child with
	 * real nodes.
	 */
	class DirExpansionListener implements TreeExpansionListener {
	    
		public void treeExpanded(TreeExpansionEvent event) {
		    
			final DefaultMutableTreeNode node = getTreeNode(event.getPath());
		    final Object classnode = node.getUserObject();
		    
		    // The CIM queries run on a separate thread so that expanding a node does not freeze
		    // the window.
		    Thread runner = new Thread() {
		    	
		    	public void run() {
		    	
		    		if (classnode != null && expand(node, classnode)) {
		    		
		    			Runnable runnable = new Runnable() {
		    		
		    				public void run() {
		    	    	
		    					m_model.reload(node);
		    				} 
		    			};

		    		// expand() has already queued its child swap with invokeLater, so this reload
		    		// runs after it, in queue order, and the tree shows the new children.
		    		SwingUtilities.invokeLater(runnable);
		    			} 
		    		}
		    	}; 
		    	
		    	runner.start();
		    }

		/**
		 * Returns true only when the first child is the Boolean placeholder. In that case the
		 * placeholder is replaced, on the event thread, by the sorted direct subclasses, each of
		 * which gets its own placeholder if it has subclasses. A node that was already expanded has
		 * real children, so it returns false and is not queried again.
		 */
		public boolean expand(final DefaultMutableTreeNode parent, Object classnode) {

			
		  	DefaultMutableTreeNode  flag = (DefaultMutableTreeNode)parent.getFirstChild();
	        if(flag == null )    // No flag
	    	  return false;
	        
	        Object obj = flag.getUserObject();
	    	if (!(obj instanceof Boolean))
        	return false; // Already expanded
	    	
	    	// The subclasses are gathered under a detached node, so the sorted insert never compares a
	    	// name with the Boolean, and the tree itself is changed only on the event thread.
	    	final DefaultMutableTreeNode children = new DefaultMutableTreeNode();


	    	CIMObjectPath cop = new CIMObjectPath((String)classnode);
            
	    	Enumeration classEnum = BraviVik.getCIMClient().enumerateClasses(cop , false, false);
	    	
	    	while(classEnum.hasMoreElements()){

	    		CIMClass cimClass = (CIMClass) classEnum.nextElement();
	    		DefaultMutableTreeNode node = new DefaultMutableTreeNode(cimClass.getName());
	    		insertNodeBySequence(children,node);
	    		
	    		CIMObjectPath childcop = cimClass.getObjectPath();
	    		
	    		Enumeration childClassEnum = BraviVik.getCIMClient().enumerateClasses(childcop , false, false);
	    		
	    		if(childClassEnum.hasMoreElements()){
	    			
	    			node.add( new DefaultMutableTreeNode(new Boolean(true)) );	
	    		}
	    	}
	    	
	    	// Only the first expansion to get here replaces the placeholder.
	    	SwingUtilities.invokeLater(new Runnable() {
	    		public void run() {
	    			if (parent.getFirstChild() != flag)
	    				return;
	    			parent.removeAllChildren(); // Remove Flag
	    			while (children.getChildCount() > 0)
	    				parent.add((DefaultMutableTreeNode) children.getFirstChild());
	    		}
	    	});
	    	return true;
        }

        public void treeCollapsed(TreeExpansionEvent event) {
        }
    }
	
    /**
     * Copies the class name of the selected tree node into the name field; selecting a placeholder
     * node writes "true".
     */
    class DirSelectionListener implements TreeSelectionListener {
    	
        public void valueChanged(TreeSelectionEvent event) {
        	
            DefaultMutableTreeNode node = getTreeNode(event.getPath());
            Object classnode = node.getUserObject();
            jTextField_classname.setText(classnode.toString());
        }
    }
    
    /**
     * Concatenates the text of all selected table cells into the name field. With one column,
     * selecting rows A and B gives "AB", because no separator is added.
     */
    class VectListSelection implements ListSelectionListener { 
    	
        public void valueChanged(ListSelectionEvent el) { 
        	
            String tempString = "";

            int rows[] = classTable.getSelectedRows();
            int columns[] = classTable.getSelectedColumns();

            for(int i = 0; i < rows.length; i++) {
            	
            	for(int j = 0; j < columns.length; j++) { 
                    tempString += classTable.getValueAt(rows[i],columns[j]);
                }
            }

            // Clearing the selection, as the focus listener does, produces an empty string, and
            // then the field is left unchanged.
            if (tempString.length() != 0){
            	
              jTextField_classname.setText(tempString);
            }

        }
    		
    }
	   
    /**
     * One listener for all buttons and menu items; each if compares the action command with a
     * label exactly, and at most one of them matches.
     */
    class Buttonclick implements ActionListener{
    	
	     public void actionPerformed(ActionEvent e){
	    	  
	     		if(e.getActionCommand().equals("Add Class")){
	     		  System.out.println("add class button");
	     		  
		     		// The class list can only change while the monitor is stopped, which keeps it
		     		// stable while compare() is running.
		     		if(!monitor.canrun){

		     			String class_name = jTextField_classname.getText().trim();

		     			if(Analyze.checkclassname(class_name,1) == 0){
                            
		     				Object data[] = {class_name};
		     				defaultModel.addRow(data);  
		     				// A row is added to the table only when checkclassname returns 0; the
		     				// name also goes into the indication list when its class chain reaches
		     				// CIM_IndicationFilter, at most once per name.
		     				if(IsIndicationClassName(class_name)){
		     				   if(!indicationmonitor.indication_class.contains(class_name)){
		     				      indicationmonitor.indication_class.add(class_name);
		     				      System.out.println("indication class"+indicationmonitor.indication_class);
		     				   }
		     				}
		     			}
                        
		     			System.out.println(Analyze.L_classname.toString());
		     		}
		     		else
                   	  new ConnectionDialog.AlertDialog(connectDialog, " The Monitor Tool is working now, you have to stop it first! ");
	     		  		
				}
  
	     		if(e.getActionCommand().equals("Delete Class")){
	     		  System.out.println("delete class button");
	     		  
		     		if(!monitor.canrun){

		     			String TextField_class_name = jTextField_classname.getText().trim();
		     		
		     			if(Analyze.checkclassname(TextField_class_name,2) == 0){
                       
		     				// Removes a table row whose trimmed name equals the trimmed field
		     				// text; the indication list is updated separately below.
		     				for(int i = 0;i<classTable.getRowCount();i++){

		     					String jtable_class_name = (classTable.getValueAt(i,0).toString()).trim();

		     					if ( jtable_class_name.equals(TextField_class_name) )
		     					{
		     						defaultModel.removeRow(i);
		     					}
		     				}
		     				
		     				if(indicationmonitor.indication_class.contains(TextField_class_name)){
		   				       indicationmonitor.indication_class.remove(TextField_class_name);
		   				       System.out.println("indication class"+indicationmonitor.indication_class);
		   				    }
		     			}
		     			
		     			System.out.println(Analyze.L_classname.toString());
		     		} 
		     		else
                   	   new ConnectionDialog.AlertDialog(connectDialog, " The Monitor Tool is working now, you have to stop it first! ");
				} 
	     		
	     		if(e.getActionCommand().equals("Delete all the classes")){
	     		  System.out.println("Button Delete all the classes");
	     		  
	     		  if(!monitor.canrun) {
	     		    
	     		     // Clears the analyzer's name list, the table rows and the indication list
	     		     // together; an empty name list shows an alert and leaves the table unchanged.
	     		     if(!(Analyze.L_classname.isEmpty())){
	     		       Analyze.L_classname.clear();
	     		       System.out.println("All the classes in deleted");
	     		   	 	 
		     		   defaultModel.setRowCount(0);
		     		   
		     		   if(!indicationmonitor.indication_class.isEmpty()){
		     		      indicationmonitor.indication_class.clear();
		     		   }
	     		    }
	     		   else
	     			   new ConnectionDialog.AlertDialog(connectDialog, " No Classname in the pool to be monitored! ");
	     		  }
	     		  else 
	     			  new ConnectionDialog.AlertDialog(connectDialog, " The Monitor Tool is working now, you have to stop it first! ");
				} 
	     		
	     		if(e.getActionCommand().equals("    Start   ")){
	     		  System.out.println("start button");
	     		  
	     		  // The changed-class marks are cleared on every Start click, before checking
	     		  // whether monitoring is already running.
	     		  Analyze.changed_class.clear();

	     		  if(!monitor.canrun){
	     			 
	     		   	if(!(Analyze.L_classname.isEmpty())){

	     		  		Analyze.storeinformation();

	     		   		displayArea.append("Start to monitor the class ...... \r\n");

				   	  	try {
				   	  		
				   	  		// canrun is written inside the monitor's lock, and notify() wakes the
				   	  		// thread blocked in wait() in MonitorThread.run.
				   	  		synchronized(monitor){ 
                               System.out.println("synchronized(monitor) in start");
		                       monitor.canrun = true;
		                       monitor.notify(); 
		                    }
				   	  		
				   	  		// Indication monitoring starts only when at least one added class was
				   	  		// recognised as an indication filter class.
				   	  		if(!indicationmonitor.indication_class.isEmpty()){
				   	  			
				   	  			indicationmonitor.starttomonitor();
				   	  		}
				   	  	}
				   	  	catch (Exception ex) {
			   	  			ex.printStackTrace();
				   	  	}
	     		   	}
	     		   	else {
	     		   	  	System.out.println("No input classname");
	     		   	  	new ConnectionDialog.AlertDialog(connectDialog, " No Input Classname ! ");
	     		   	}
				   	  	
	     		  } 
	     		  else
                   	new ConnectionDialog.AlertDialog(connectDialog, " The Monitor Tool is working now, you have to stop it first! ");
				}  
	     		
	     		if(e.getActionCommand().equals("    Stop    ")){
		     		
	     		  System.out.println("stop button");
		     		
	     		  if(monitor.canrun){
	     		   
	     		    try { 
	     		      	
	     		      // Setting canrun to false does not interrupt the thread: it finishes its
	     		      // current compare and sleep, and then blocks at its next check of canrun.
	     		      synchronized(monitor){
                          System.out.println("synchronized(monitor) in stop");		     		    
	        	          monitor.canrun = false;
                          System.out.println("canrun set to false");
	        	          displayArea.append("\r\nStop to monitor the class. \r\n");
	     		      	}

	     		  		// The indication cleanup runs only when L_fop has entries.
	     		  		if(!indicationmonitor.L_fop.isEmpty()){
	      		            
		     		        indicationmonitor.cleanup(); 
	      		   		}

	     		    } catch (Exception ex) {
	     		    	ex.printStackTrace();
	     		    }
	     		  }
	     		  else {
	     			System.out.println("Not to start yet");
	     			new ConnectionDialog.AlertDialog(connectDialog, " Not to start yet ! ");
	     		  }

                } 
	     		    
	     		if(e.getActionCommand().equals("    Save    ")){

	     		   // The constructor does all the work: it asks for a path and writes the detail
	     		   // area to it.
	     		   new FileDialog_Save();      		   
	     		} 

	     		if(e.getActionCommand().equals("    Clear   ")){
	     		  System.out.println("Button Clear");
	     		  
	     		  displayArea.setText("");
				} 

	     		if(e.getActionCommand().equals("About")){
	     		  System.out.println("Button About");
	     		  
	     		  new ConnectionDialog.AlertDialog(connectDialog, "<html> CIMON Monitor 2.0 Version <br> Acme Software Team <br>Example Corp</html>");
				}
			}
		}
	  
    /**
     * Worker thread that repeats Analyze.compare() while canrun is true and waits on its own lock
     * while it is false. The Start and Stop handlers change canrun under the same lock.
     */
    static class MonitorThread extends Thread {
    	
        boolean canrun = false;
        final ClassTree classTree;
        
        MonitorThread(ClassTree tree) {
        	
        	classTree = tree;
        	canrun = false; 
        }

        public void run() {
        	
            while (true) {
            	
            	synchronized(this){ 
            	
            		System.out.println("synchronized(monitor) in thread");
            		
            		// wait() is inside a while loop, so a wakeup while canrun is still false just
            		// goes back to waiting.
            		while (!canrun) 
            	     	
            			try{
            				System.out.println("synchronized(monitor) in !canrun thread");
    	                    wait();
    	                 } catch(Exception e) { e.printStackTrace(); }
                }

                try{
                	
    	        	// The exception is caught here, so a failed comparison is printed and the loop
    	        	// goes on to the next cycle.
    	        	classTree.Analyze.compare();

    	        } catch(Exception e) {
    	        	e.printStackTrace();
    	        }

                try {
                    // Sets the polling period to about 3000 ms between comparisons.
                    sleep(3000);
                    System.out.println("sleep");
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
            }
         }
      }
	   
	  /**
	   * Save flow: shows a save dialog, then writes the whole text of the detail area to the
	   * chosen file, and shows an alert if writing fails.
	   */
	  public class FileDialog_Save{
	    String  path;
	    Frame f = new Frame();
                
	    public FileDialog_Save(){
	    	
	      FileDialog file = new FileDialog(f,"save",FileDialog.SAVE);

	      // Only the suggested file name is set here, so the user may still pick any name.
	      file.setFile("*.txt");

	      file.setVisible(true);
	      // FileDialog is modal, so setVisible returns only after the user chooses or cancels; the
	      // temporary owner frame is then disposed.
	      f.dispose();

	      // dialog was cancelled
	      if(file.getFile() == null)
	        return;

	      // getDirectory() is joined to getFile() directly, without adding a separator.
	      path=file.getDirectory()+file.getFile();

	      System.out.println(path);

	      try{
	        
		      String s =displayArea.getText();
	          // FileWriter creates the file or overwrites an existing one with the current text.
	          FileWriter write=new FileWriter(path);       //创建文件写对象，这里指向一个文件路径，如果文件不存在会创建它        
	          write.write(s);                              //文件中写入字符串
	          write.close();
	      } catch(Exception e){
	    	  new ConnectionDialog.AlertDialog(connectDialog, " Unable to save the results to " + path + " ! ");
	      }
		}
}

}
