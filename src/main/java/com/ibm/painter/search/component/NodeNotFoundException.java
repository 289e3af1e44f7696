package com.ibm.painter.search.component;

/**
 * Thrown by MofLoader.searchAssociation when either name has no node.
 */
public class NodeNotFoundException extends Exception {
	
	/**
	 *  This exception class is defined to capture when nodes do not exist
	 * 
	 */
	public NodeNotFoundException(String msg) {
		super(msg);
	}

}
