package WelveTia;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.ibm.painter.bravivik.BraviVik;

/**
 * Modal login dialog. It connects through BraviVik and exits the whole process on Cancel or when
 * the window is closed, so it is meant to be the application's entry point.
 */
public class ConnectionDialog extends JDialog{

	  private JLabel _jNSLabel;
	  JTextField _jNSTF;
	  private JLabel _jHostLabel;
	  JTextField _jHostTF;
	  private JLabel _jUserLabel;
	  JTextField _jUserTF;
	  private JLabel _jPWDLabel;
	  JTextField _jPWDTF;
	  private JButton _jButtonOK;
	  private JButton _jButtonCancel;
	  boolean _isConnected;
	  private JFrame frame;

	  /**
	   * This constructor builds no components and never shows the dialog, and frame stays null.
	   * Passing an instance made this way to AlertDialog makes dialog.frame null, which gives an
	   * ownerless alert.
	   */
	  public ConnectionDialog() {	  }
	  public ConnectionDialog(JFrame _frame) {
	    // The dialog is modal, so the constructor blocks in setVisible(true) until the dialog is
	    // hidden.
	    super(_frame, "Connect to CIMMOM ...", true);
	    frame = _frame;
	    _jNSLabel = new JLabel("Namespace:");
	    _jNSLabel.setHorizontalAlignment(JLabel.CENTER);
	    _jNSTF = new JTextField("root/ibmsd", 80);
	    _jHostLabel = new JLabel("Host:");
	    _jHostLabel.setHorizontalAlignment(JLabel.CENTER);
	    _jHostTF = new JTextField("http://203.0.113.10:15988", 80);
	    _jUserLabel = new JLabel("Username:");
	    _jUserLabel.setHorizontalAlignment(JLabel.CENTER);
	    _jUserTF = new JTextField("root", 80);
	    _jPWDLabel = new JLabel("Password:");
	    _jPWDLabel.setHorizontalAlignment(JLabel.CENTER);
	    _jPWDTF = new JPasswordField("password", 80);
	    _jButtonOK = new JButton("OK");
	    _jButtonCancel = new JButton("Cancel");
	    // add a listener to the ok button
	    _jButtonOK.addActionListener(new java.awt.event.ActionListener() {
	      public void actionPerformed(ActionEvent e) {

	    	  // This connects on the event thread, so the UI freezes until the connect call
	    	  // returns.
	    	  BraviVik.connect(_jNSTF.getText(), _jHostTF.getText(), _jUserTF.getText(), _jPWDTF.getText());
	    	  if (BraviVik.isConnected()) {
	            _isConnected = true;
	            // Hiding the modal dialog releases the caller that is blocked in the constructor.
	            setVisible(false);
	            try {

	    	  // build the class tree in the background while a waiting window is shown
	    	  new Thread(){
		    	  public void run(){
				  	ShowworkingDialog dialog = new ShowworkingDialog(ConnectionDialog.this, "Enumerating the classes in CIMOM ..."); 
		    	  try{
					  	        // The ClassTree is presumably displayed by its own constructor,
					  	        // because its reference is discarded here.
					  	        new  ClassTree("CIMOM MONITOR");
					  	      dialog.setVisible(false);
					   } catch (Exception e) {
						    // The tree could not be built: the busy window goes, and the dialog
						    // comes back behind the alert, as when the connection fails.
						    e.printStackTrace();
						    dialog.setVisible(false);
						    new AlertDialog(ConnectionDialog.this, "Unable to connect to specified CIMOM.");
						    ConnectionDialog.this.setVisible(true);
						} 
		    	  }
	    	  }.start();
	    		}  catch (Exception ex) {
					ex.printStackTrace();
				} 
	           }
	          else new AlertDialog(ConnectionDialog.this, "Unable to connect to specified CIMOM.");
	       }
	    });
	   
	    //add a listener to the OK button  for ENTER key
	    _jButtonOK.addKeyListener(new KeyAdapter(){
	    	 // Only Enter on the focused OK button is handled; it does what a click does.
	    	 public void keyPressed(KeyEvent e){
		         		 if(e.getKeyCode()==KeyEvent.VK_ENTER){
		         			 _jButtonOK.doClick();
		                 }
					}
	    });
	   
	    //add a listener to the cancel button
	    _jButtonCancel.addActionListener(new java.awt.event.ActionListener(){
	    	 public void actionPerformed(ActionEvent e ){
	    		 setVisible(false);
	    		 // Cancel ends the JVM, not just the dialog, because nothing else is running
	    		 // before a connection exists.
	    		 System.exit(0);
	    	 }
	    });
	    
	    //add a listener to the cancel button for the "Cancel" key
	    _jButtonCancel.addKeyListener(new KeyAdapter(){
	    	 public void keyPressed(KeyEvent e){
	    		 if(e.getKeyCode()==KeyEvent.VK_ESCAPE){
	    			 setVisible(false);
	    			 System.exit(0);
	    		 }
	    	 }
	    });
	    GridBagLayout layout = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    
	    //set the layout of this frame
	    getContentPane().setLayout(layout);
	    // The constraint object is reused for every row. Each field that differs between rows must
	    // be reset before each setConstraints call, because the values carry over.
	    c.insets = new Insets(2, 5, 0, 0);
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.weighty = 1;
	    c.weightx = 1;
	    
	    //set the layout for the option of "namespace" 
	    c.gridwidth = 1;
	    layout.setConstraints(_jNSLabel,c);
	    getContentPane().add(_jNSLabel);
	    // Weights of 1 and 3 give the text field three quarters of any extra horizontal space, and
	    // the label one quarter.
	    c.weightx = 3.0;
	    // REMAINDER ends the grid row, so the next component starts a new label/field row.
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    layout.setConstraints(_jNSTF,c);
	    getContentPane().add(_jNSTF);
	    
	    //set the layout for the option of "host name" 
	    c.weightx = 1.0;
	    c.gridwidth = 1;
	    layout.setConstraints(_jHostLabel,c);
	    getContentPane().add(_jHostLabel);
	    c.weightx = 3.0;
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    layout.setConstraints(_jHostTF,c);
	    getContentPane().add(_jHostTF);
	  
	    //set the layout for the option of "user name"
	    c.weightx = 1.0;
	    c.gridwidth = 1;
	    layout.setConstraints(_jUserLabel,c);
	    getContentPane().add(_jUserLabel);
	    c.weightx = 3.0;
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    layout.setConstraints(_jUserTF,c);
	    getContentPane().add(_jUserTF);
	  
	    //set the layout for the option of "password"
	    c.weightx = 1.0;
	    c.gridwidth = 1;
	    layout.setConstraints(_jPWDLabel,c);
	    getContentPane().add(_jPWDLabel);
	    c.weightx = 3.0;
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    layout.setConstraints(_jPWDTF,c);
	    getContentPane().add(_jPWDTF);
	    
	    // _jButtonOK
	    c.weightx = 0;
	    c.insets = new Insets(5, 0, 5, 0);
	    c.fill = GridBagConstraints.NONE;
	    
	    //set layout for the OK Button
	    c.gridheight = GridBagConstraints.RELATIVE;
	    c.gridwidth = 1;
	    layout.setConstraints(_jButtonOK,c);
	    getContentPane().add(_jButtonOK);
	    
	    //set layout for the Cancel Button
	    c.weightx = 0;
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    layout.setConstraints(_jButtonCancel,c);
	    getContentPane().add(_jButtonCancel);
	    WindowListener wndCloser = new WindowAdapter() {
	      public void windowClosing(WindowEvent e) {
		      System.exit(0);
	      }
	    };
	    addWindowListener(wndCloser);
	    //Locate this dialog in the center of the screen.
	    setSize(280, 150);
	    setLocationRelativeTo(null);
	    setResizable(false);
	    setVisible(true);
	  }

	  /**
	   * Modal message box with a single OK button. Its constructor blocks until OK, Escape or
	   * Enter is pressed.
	   */
	  public static class AlertDialog extends JDialog {
	    final ConnectionDialog owner;
	    public AlertDialog(ConnectionDialog dialog,
	            String msg
	            ) {
	      // The owner is the dialog's frame, not the dialog itself.
	      super(dialog.frame, true);
	      owner = dialog;
	      GridBagLayout layout = new GridBagLayout();
	      GridBagConstraints c = new GridBagConstraints();
	      c.fill = GridBagConstraints.NONE;
	      getContentPane().setLayout(layout);
	      JLabel label = new JLabel(msg);
	      label.setHorizontalAlignment(JLabel.LEADING);
	      c.gridx = 0;
	      layout.setConstraints(label,c);
	      getContentPane().add(label);
	      JButton button = new JButton("OK");
	      layout.setConstraints(button,c);
	      button.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	          setVisible(false);
	        }
	      });
	      // add a listener to the OK button for the ESCAPE and ENTER keys
	      button.addKeyListener(new KeyAdapter(){
	    	   public void keyPressed(KeyEvent e){
	    		   if(e.getKeyCode()==KeyEvent.VK_ESCAPE || e.getKeyCode()==KeyEvent.VK_ENTER)
	    		    setVisible(false);
	    	   }
	      });
	      getContentPane().add(button);
	      //give the focus to this button
	      button.grabFocus();
	      //locate the dialog at the center of the screen
	      setSize(380, 122);
	      setLocationRelativeTo(null);
	      setVisible(true);
	    }
	  }


	  /**
	   * Busy window shown while work runs on another thread. Closing it exits the JVM.
	   */
	  static class ShowworkingDialog extends JFrame {
	       final ConnectionDialog owner;
           public ShowworkingDialog(ConnectionDialog dialog, 
	           String msg) {
		     super("Please Waiting ...");
		     owner = dialog;
		     setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		      
		      GridBagLayout layout = new GridBagLayout();
		      GridBagConstraints c = new GridBagConstraints();
		      c.fill = GridBagConstraints.NONE;
		      getContentPane().setLayout(layout);
		      
		      JLabel label = new JLabel(msg);
		      label.setHorizontalAlignment(JLabel.LEADING);
		      c.gridx = 0;
		      layout.setConstraints(label,c);
		      getContentPane().add(label);
		      
		      setSize(300, 100);
		      
		      //locate the window at the center of the screen
		      setLocationRelativeTo(null);
		      
		      setVisible(true);
		      // show() repeats setVisible(true) and is a no-op once the window is visible.
		      show();
		    }

	  }
         public static void main(String args[]) {
	    	
	       new ConnectionDialog(new JFrame());
	    }
}
