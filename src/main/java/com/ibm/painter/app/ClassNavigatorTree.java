package com.ibm.painter.app;

import com.ibm.painter.bravivik.BraviVik;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.client.CIMClient;

/**
 * Lazily created singleton tree of CIM class names rooted at the client's namespace; all state
 * lives on one shared instance.
 */
public class ClassNavigatorTree extends JTree{
	static private ClassNavigatorTree _instance = null;

	private DefaultMutableTreeNode _root;

	private JTextField _inputTextField;

	private static ClassRetrieveThread _retrieverThread;

	private ClassNavigatorTree(DefaultMutableTreeNode root) {
		super(root);

		this._root = root;

		this.setupTree();
	}

	/**
	 * Not synchronized, so the first call is expected from a single thread; the root label is read
	 * from BraviVik's current client at that moment.
	 */
	public static ClassNavigatorTree getInstance(){
		if(_instance == null){
			// Thirty trailing spaces widen the root label so later, longer texts set on the same
			// node are not clipped by the width computed for this one.
			String padding = "";
			for(int i = 0;i<30;i++){
				padding += " ";
			}
			_instance = new ClassNavigatorTree(new DefaultMutableTreeNode(BraviVik.getCIMClient().getNameSpace().getNameSpace()+padding));
		}

		return _instance;
	}

	/**
	 * Stops any running load, clears the tree and reloads from whatever client BraviVik holds now;
	 * the label is padded as in getInstance.
	 */
	public void reConnect(){
		// The old thread stops at its next class once interrupted; it is waited for, so it no
		// longer writes into _root when the new one starts.
		if(_retrieverThread!=null && _retrieverThread.isAlive()){
			_retrieverThread.interrupt();
			try{
				_retrieverThread.join();
			}catch(InterruptedException e){
			}
		}
		_retrieverThread = null;
		String padding = "";
		for(int i = 0;i<30;i++){
			padding += " ";
		}
		this._root.removeAllChildren();
		this._root.setUserObject(BraviVik.getCIMClient().getNameSpace().getNameSpace()+padding);
		this.updateUI();
		startRetriever();
	}

	/**
	 * Stops background loading but leaves the already loaded nodes in place.
	 */
	public void disConnect(){
		if(_retrieverThread!=null && _retrieverThread.isAlive()){
			_retrieverThread.interrupt();
		}
		_retrieverThread = null;
	}

	public void setTextField(JTextField classNameTextField) {
		this._inputTextField = classNameTextField;
	}

	private void setupTree(){
		this.addTreeSelectionListener(new MyTreeSelectionListener());
	}

	private void startRetriever(){
		_retrieverThread = new ClassRetrieveThread(BraviVik.getCIMClient(),_root);
		_retrieverThread.start();
	}

	/**
	 * Copies the first selected node's text into the input field; setTextField must have been
	 * called first or this throws a NullPointerException.
	 */
	private class MyTreeSelectionListener implements TreeSelectionListener{
		public void valueChanged(TreeSelectionEvent e) {
			TreePath[] paths = e.getPaths();

			if(paths !=null && paths.length>0){
				ClassNavigatorTree.this._inputTextField.setText(((String)((DefaultMutableTreeNode)paths[0].getLastPathComponent()).getUserObject()));
			}
		}
	}

	/**
	 * Loads the whole class hierarchy off the event thread, disabling the tree until done; on any
	 * failure the root shows an error text and the tree stays disabled.
	 */
	private class ClassRetrieveThread extends Thread{

		private DefaultMutableTreeNode _root;

		private ArrayList _subClassList = new ArrayList();

		private CIMClient _client;

		public ClassRetrieveThread(CIMClient client,DefaultMutableTreeNode root){
			this._client = client;
			this._root = root;
		}

		public void run(){
			try{
				this._root.setUserObject("Loading...");
				ClassNavigatorTree.this.setEnabled(false);
				setupNodes(this._root, null);
				// The finished root label carries no padding, unlike the labels set in getInstance
				// and reConnect.
				this._root.setUserObject(BraviVik.getCIMClient().getNameSpace().getNameSpace());
				ClassNavigatorTree.this.setEnabled(true);
			}catch(Exception e){
				this._root.setUserObject("Exception in connecting");
			}finally{
				ClassNavigatorTree.this.updateUI();
			}
		}

		/**
		 * Recurses once per class depth; a null parent enumerates the top-level classes only, a
		 * named parent its direct subclasses.
		 */
		private void setupNodes(DefaultMutableTreeNode parentNode, String parentClassName){
			Enumeration classEnum;

			CIMObjectPath cop = new CIMObjectPath(parentClassName);

			if(parentClassName == null)
				classEnum = this._client.enumerateClassNames(cop,false);
			else
				classEnum = this._client.enumerateClassNames(cop,false);

			while(classEnum.hasMoreElements() && !isInterrupted()){
				CIMObjectPath oneClass = (CIMObjectPath)classEnum.nextElement();
				// Skips an entry naming the parent itself so the recursion cannot loop on it.
				if(!oneClass.getObjectName().equalsIgnoreCase(parentClassName)){
					DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(oneClass.getObjectName());
					insertNodeBySequence(parentNode,childNode);
					setupNodes(childNode,oneClass.getObjectName());
				}
			}
		}

		/**
		 * Keeps siblings in case-insensitive order: inserts before the first larger name, ties go
		 * after existing equals, e.g. "b" into [a, c] lands at index 1.
		 */
		private void insertNodeBySequence(DefaultMutableTreeNode parentNode,DefaultMutableTreeNode childNode){
			for(int i = 0;i<parentNode.getChildCount();i++){
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)parentNode.getChildAt(i);

				if(((String)childNode.getUserObject()).compareToIgnoreCase((String)node.getUserObject())<0){
					parentNode.insert(childNode, i);
					return;
				}
			}
			parentNode.add(childNode);
		}

	}

}
