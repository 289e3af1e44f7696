// Stand-in (stubs/) for the typed wrapper of CIM_ConcreteDependency association instances, working
// through the CIM client.
package com.ibm.sysmgmt.dmc.dmb.cim_211_exp.ce;

import java.util.Enumeration;
import java.util.Vector;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.client.CIMClient;

public class CIM_ConcreteDependency {
	private final CIMInstance instance;

	public CIM_ConcreteDependency(CIMInstance instance) {
		this.instance = instance;
	}

	/** The CIM_ConcreteDependency instances that reference the instance at cop. */
	public static Enumeration getAssociationInstances(CIMClient client, CIMObjectPath cop) {
		Vector associations = new Vector();
		Enumeration e = client.references(cop, "CIM_ConcreteDependency", null, false, false, null);
		while (e.hasMoreElements())
			associations.add(new CIM_ConcreteDependency((CIMInstance) e.nextElement()));
		return associations.elements();
	}

	public String toString() {
		return instance.toString();
	}
}
