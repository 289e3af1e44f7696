/*
 * Flattens CIM instances into a three-column table model. Each instance adds a header row holding
 * its object path, followed by one row per property giving its type with its name and its value.
 * showInstances enumerates a class's instances through the client and swaps in the whole data
 * vector at once.
 */
package com.ibm.painter.app;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.client.CIMClient;

public class InstanceTableModel extends DefaultTableModel{
	private Vector _columns = new Vector();

	public InstanceTableModel(){
		this._columns.add("Object Path");
		this._columns.add("Property");
		this._columns.add("Value");
	}



	public void showInstances(CIMClient client,String cimClass){
		Vector rows = new Vector();

		Enumeration e = client.enumerateInstances(new CIMObjectPath(cimClass));

		while(e.hasMoreElements()){
			CIMInstance inst = (CIMInstance)e.nextElement();

			rows.addAll(buildInstanceVector(inst));
		}

		// Rows and headers are replaced together, so a bound table redraws; an empty enumeration
		// leaves only the three headers.
		this.setDataVector(rows, this._columns);
	}

	private Vector buildInstanceVector(CIMInstance instance){
		Vector rows = new Vector();

		Vector rowData = new Vector();
		rowData.add(instance.getObjectPath());
		rowData.add("");
		rowData.add("");
		rows.add(rowData);

		Vector props = instance.getAllProperties();

		for(int i = 0;i<props.size();i++){
			CIMProperty prop = (CIMProperty)props.get(i);

			rowData = new Vector();
			rowData.add("");
			rowData.add(getDataType(prop)+"  "+prop.getName());
			// A property with no value gets an empty cell; otherwise the raw value becomes text by
			// string concatenation.
			if(prop.getValue()!=null){
				rowData.add(prop.getValue().getValue()+"");
			}else{
				rowData.add("");
			}
			rows.add(rowData);
		}

		return rows;
	}

	private String getDataType(CIMProperty prop){
		String dataType = null;

		// Reference properties show the class they point to instead of a type word, and arrays
		// gain [], giving for example uint16[] for an array of uint16.
		if(prop.getType().isReferenceType()){
			dataType = prop.getType().getRefClassName();
		}else{
			dataType = prop.getType().getStringType();
		}

		if(prop.getType().isArrayType()){
			dataType += "[]";
		}

		return dataType;
	}
}
