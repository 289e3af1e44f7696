/*
 * Holds one search hit, the node a path starts from and a copy of its associations, which
 * getPathStr renders by walking the path from that node.
 */
package com.ibm.painter.search.component;

import java.util.List;

public class SearchResult {
	
	private Node _srcNode = null;
	private Association[] _path = null;
	
	/**
	 * Constructor
	 */
	public SearchResult() {
		super();
	}

	public void setSrcNode(Node srcNode) {
		_srcNode = srcNode;
	}
	
	public Node getSrcNode() {
		return _srcNode;
	}
	
	/**
	 * A null or empty list leaves the path null; otherwise the entries are copied, so later edits
	 * to the list don't change this result.
	 */
	public void setPath(List pathList) {
		if ( pathList == null || pathList.size()<=0)
			return;
		                 
		_path = new Association[pathList.size()];
		for (int i=0; i< _path.length; i++) {
			_path[i] = (Association) pathList.get(i);
		}
		
		
	}
	
	public Association[] getPath() {
		return _path;
	}

	/**
	 * Steps from the source node through each association; for path A, B reaching node X between
	 * them this gives [A]--X--[B], leaving out the final end node.
	 */
	public String getPathStr() {
		StringBuffer rt = new StringBuffer();
		Node pNode = this._srcNode;
		for (int i=0; i<this._path.length; i++) {
			pNode = this._path[i].getAnotherNode(pNode);
			rt.append("[");
			rt.append(this._path[i].getName());
			rt.append("]");
			if (i!= (_path.length-1) ) {
				rt.append("--");
				rt.append(pNode.getName());
				rt.append("--");
			}
			
		}
		return rt.toString();
	}
}
