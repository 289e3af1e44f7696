package com.ibm.painter.search.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Search {

	public static final int MAX_RESULT_NUM = 50; 

	public static final int MAX_SEARCH_DEPTH = 10;

	private int _depth = MAX_SEARCH_DEPTH;


	private HashMap visitedNodes = new HashMap(10);

	private List path = new ArrayList();
	private Node _srcNode = null;
	private SearchResultSet resultSet;
	
	public Search() {
		resultSet = new SearchResultSet();
	}

	public SearchResultSet searchPaths(Node srcNode, Node destNode, int depth) {

		return findPaths(srcNode, destNode, depth);

	}

	private SearchResultSet findPaths(Node srcNode, Node destNode, int depth) {
		_srcNode = srcNode;
		_depth = depth;
		// If the source has no path, the search climbs to its parent classes and stops at the
		// first level that produces any result.
		while (_srcNode != null) {

			findAllPath(_srcNode, destNode);
			if (resultSet.hasMoreElements()) {

				return resultSet;
			}

			// turn to its parent node
			_srcNode = _srcNode.getParentNode();
		}

		return resultSet;

	}

	public SearchResultSet searchShortestPaths(Node srcNode, Node destNode) {
		
		// search with increasing depth limits
		// Depths 1 through 9 are tried. Each round starts from an empty result set, so a path is
		// listed once.
		for (int i=1; i<MAX_SEARCH_DEPTH; i++) {
		
			resultSet.clear();
			findPaths(srcNode, destNode, i);
			// This stops once a single round has found 50 results; it does not cut a round short.
			if (resultSet.getSize() >= MAX_RESULT_NUM)
			return resultSet;
		}
	
		return resultSet;
	}


	/**
	 * @param srcNode
	 * @param destNode
	 * 
	 * @return
	 *              true if path found, false otherwise
	 */
	/*
	 findAllPath() is a recursive method, it returns if it can find any knew path. Otherwise, it
	 will return false.
	 */
	private boolean findAllPath(Node srcNode, Node destNode) {
		
		
		// _depth counts the levels left and is restored on exit, so each call uses one level while
		// it is on the stack.
		if (_depth <= 0 )
			return false;
		
		_depth--;
		boolean flag = false;
		// Marking is by lower-cased name and is removed on return, so a node is skipped only
		// within the current path, not across paths.
		visitedNodes.put(srcNode.getIndexName(), srcNode);

		for (int i = 0; i < srcNode.getAssociations().length; i++) {
			Association ass = srcNode.getAssociations()[i];

			// A match against the destination or any of its ancestors counts as an end, and the
			// search does not go beyond it.
			if (isEndNode(ass.getAnotherNode(srcNode), destNode)) {
				//Success !!!!
				// add the association into the end of the list
				path.add(ass);
				printPath();
				path.remove(ass);
				flag = true;
			} else if ( ! isVisited(ass.getAnotherNode(srcNode))){
				//	go one level downward
				path.add(ass);
				if (findAllPath(ass.getAnotherNode(srcNode), destNode))
					//ok, there is at least one new path found.
					flag = true;
				//continue to find other associations
				path.remove(ass);

			}
		}

		visitedNodes.remove(srcNode.getIndexName());
		_depth++;
		return flag;
	}

	private void printPath() {
		
		SearchResult result = new SearchResult();
		result.setSrcNode(_srcNode);

		// setPath copies the shared list into an array, which is required because path keeps
		// changing after this call.
		result.setPath(path);

		
		resultSet.addSearchResult(result);
		System.out.println("*****************************************");
		Node beginNode = _srcNode;
		System.out.println(beginNode.getName());
		Association ass = null;
		for (int i = 0; i < path.size(); i++) {
			ass = (Association) path.get(i);
			System.out.print("---" + ass.getName() + "--->");
			beginNode = ass.getAnotherNode(beginNode);
			System.out.println(beginNode.getName());
		}
		System.out.println("*****************************************");
	}

	private boolean isVisited(Node node) {
		if (visitedNodes.get(node.getIndexName()) != null) {
			return true;
		}
		return false;
	}

	/**
	 * @param compNode
	 * @param dstNode
	 * @return true if compNode is dstNode or one of its ancestors
	 */
	private boolean isEndNode(Node compNode, Node dstNode) {
		Node tmpNode = dstNode;
		while (tmpNode != null) {
			if (compNode.equals(tmpNode))
				return true;
			tmpNode = tmpNode.getParentNode();
		}
		return false;
	}

	/**
	 * return the search results
	 */
	public SearchResultSet getResultSet() {
		return resultSet;
	}

	public void clearSearchResult() {
		resultSet.clear();
	}

}
