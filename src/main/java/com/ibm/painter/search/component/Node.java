package com.ibm.painter.search.component;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to abstract Node found in MOF file
 *  
 */
public class Node {

	private String _name = null;
	private List _associations = new ArrayList();

	private String _indexName = null;

	private Node _parentNode = null;
	private List childList = new ArrayList();

	/**
	 * Constructor
	 * 
	 * @param nodeName
	 *            Name of the new node
	 */
	public Node(String nodeName) {
		_name = nodeName;
		// Lower-casing uses the default locale, so the keys can differ under locales with special
		// casing rules.
		_indexName = nodeName.toLowerCase();
	}

	/**
	 * This overloads Object.equals rather than overriding it, comparing names without regard to
	 * case. A null argument throws.
	 */
	public boolean equals(Node node) {
		if (node.getIndexName().equalsIgnoreCase(_indexName))
			return true;
		return false;
	}

	/**
	 * @return Name of the node.
	 */
	public String getName() {
		return _name;
	}
	
	public String getIndexName() {
		return _indexName;
	}


	/**
	 * 
	 * @param association
	 *            Association to be added into this node
	 */
	public void addAssociation(Association association) {
		_associations.add(association);
	}

	/**
	 * 
	 * @return An array of all Associations
	 */
	public Association[] getAssociations() {
		return (Association[]) _associations.toArray(new Association[0]);
	}

	/**
	 * @return Always null; linked nodes are not computed.
	 */
	public Node[] getLinkedNode() {
		return null;
	}

	/**
	 * @return Parent ref. relationship
	 */
	public Node getParentNode() {
		return _parentNode;
	}

	/**
	 * @param parentNode
	 *            Parent Node
	 */
	public void setParentNode(Node parentNode) {
		_parentNode = parentNode;
	}

	/**
	 * @return An array of the child nodes
	 */
	public Node[] getChildNodes() {
		// Returns a copy, so callers cannot change the child list through it.
		return (Node[]) childList.toArray(new Node[0]);
	}

	/**
	 * @param childNode
	 *            New Child node to be added into the child relationship
	 */
	public void addChildNode(Node childNode) {
		this.childList.add(childNode);
	}


}
