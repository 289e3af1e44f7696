package com.ibm.painter.search.component;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to abstract Assciation found in MOF file.
 */
public class Association {

	String name = null;
	String indexName = null;
	Node _srcNode = null;
	String _srcRole = null;
	Node _dstNode = null;
	String _destRole = null;
	private Association _parent = null;
	private List childAssoList = new ArrayList();
	
	/**
	 * Constructor
	 * @param associationName Name of the new Association
	 */
	public Association(String associationName) {
		
		this.name = associationName;
		// The lower-cased name is the key MofGraph uses, so "CIM_Foo" and "cim_foo" collide and
		// the later one replaces the earlier.
		this.indexName = associationName.toLowerCase();
		
	}
	

	/**
	 * Constructor
	 * 
	 * @param assName
	 * @param srcNode
	 *                     Source Node of the association
	 * @param srcRole
	 * @param destNode
	 *                     Destination Node of the association
	 * @param destRole
	 */
	public Association(String assName, Node srcNode, String srcRole,
			Node destNode, String destRole) {
		name = assName;
		indexName = assName.toLowerCase();
		_srcNode = srcNode;
		_srcRole = srcRole;
		_dstNode = destNode;
		_destRole = destRole;

	}

	/**
	 * This overloads rather than overrides Object.equals, so hash-based collections and
	 * List.remove still compare by identity. Names are matched ignoring case, and a null argument
	 * throws.
	 */
	public boolean equals(Association ass) {
		if (ass.indexName.equalsIgnoreCase(indexName)) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @return The name of this association. 
	 */
	public String getName() {
		return name;
	}
	
	public String getIndexName() {
		return indexName;
	}

	/**
	 * @param node
	 * 			Given Node
	 * @return Another Node at the other end for this Association
	 */
	public Node getAnotherNode(Node node) {
		// Throws if the source end was never set. If both ends share a name, the destination comes
		// back for either.
		if (_srcNode.equals(node)) {
			return _dstNode;
		}
		if (_dstNode.equals(node)) {
			return _srcNode;
		}
		return null;
	}

	/**
	 * 
	 * @param node
	 *          Node to added to this association
	 */
	public void setNode(Node node) {
		// The first call fills the source and every later call overwrites the destination, so the
		// order of calls decides direction.
		if (_srcNode == null) {
			setSrcNode(node);
		} else {
			setDstNode(node);
		}
	}

	private void setSrcNode(Node node) {
		_srcNode = node;
	}

	private void setDstNode(Node node) {
		_dstNode = node;
	}

	/**
	 * @param association
	 *          Parent ref. Relationship
	 */
	public void setParentAssociation(Association association) {
		this._parent = association;
	}

	/**
	 * @return Parent ref.Relationship
	 */
	public Association getParentAssociation() {
		return _parent;
	}

	/**
	 * @param association
	 *          New Child Relationship
	 */
	public void addChildAsso(Association association) {
		this.childAssoList.add(association);
	}

	/**
	 * 
	 * @return Array of the child associations
	 */
	public Association[] getchildAsso() {
		// Returns a fresh array each call, so changing it does not touch the child list.
		return (Association[]) childAssoList.toArray(new Association[0]);
	}
	
	
	/**
	 * @return Return the Source Node 
	 */
	public Node getSrcNode() {
		return _srcNode;
	}
	
	/**
	 * @return Return the Destination Node 
	 */
	public Node getDstNode() {
		return _dstNode;
	}
	
}
