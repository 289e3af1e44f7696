// Stand-in (stubs/) for the typed wrapper of Aristos_ControllerSystem instances, working through
// the CIM client.
package com.ibm.sysmgmt.dmc.dmb.cim_211_exp.extensions.aristos.ce;

import java.util.Enumeration;
import java.util.Vector;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.client.CIMClient;

public class Aristos_ControllerSystem {
	private final CIMInstance instance;

	public Aristos_ControllerSystem(CIMInstance instance) {
		this.instance = instance;
	}

	public static Enumeration getInstances(CIMClient client) {
		Vector systems = new Vector();
		Enumeration e = client.enumerateInstances(new CIMObjectPath("Aristos_ControllerSystem"));
		while (e.hasMoreElements())
			systems.add(new Aristos_ControllerSystem((CIMInstance) e.nextElement()));
		return systems.elements();
	}

	public CIMObjectPath getCimObjectPath() {
		return instance.getObjectPath();
	}

	public String toString() {
		return instance.toString();
	}
}
