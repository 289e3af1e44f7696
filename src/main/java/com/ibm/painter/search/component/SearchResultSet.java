package com.ibm.painter.search.component;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Reading through this enumeration removes entries, so getSize and hasMoreElements count only the
 * ones not yet read.
 */
public class SearchResultSet implements Enumeration {

	private List resultList = new ArrayList(10);
	
	/**
	 * Constructor
	 */
	public SearchResultSet() {
		super();
	}
	
	public void addSearchResult(SearchResult result) {
		this.resultList.add(result);
	}
	
	/**
	  * Whether there is more search result inside this search result set.
	 * @return true if there is one or more entry inside, false otherwise
	 * 
	 */
	public boolean hasMoreElements() {
		return !(resultList.isEmpty());
	}

	public Object nextElement() {
		// Throws IndexOutOfBoundsException when empty rather than NoSuchElementException.
		Object result = resultList.get(0);
		resultList.remove(0);
		
		return result;
	}
	
	public void clear(){
		resultList.clear();
	}
	public int getSize(){
		return this.resultList.size();
	}

}
