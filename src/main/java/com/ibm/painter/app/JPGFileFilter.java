/*
 * File chooser filter that keeps names ending in .jpg or .jpeg, compared case-sensitively, with
 * directories judged the same way.
 */
package com.ibm.painter.app;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JPGFileFilter extends FileFilter{

	public boolean accept(File pathname) {
		if(pathname.getName().endsWith(".jpg")||pathname.getName().endsWith(".jpeg")){
			return true;
		}else{
			return false;
		}
	}

	public String getDescription() {
		return "JPEG files(*.jpg;*.jpeg)";
	}

}
