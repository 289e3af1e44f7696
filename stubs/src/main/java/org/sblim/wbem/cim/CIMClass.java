// Stand-in (stubs/) for the CIM client library's CIMClass: name, superclass and properties,
// inherited ones included.
package org.sblim.wbem.cim;

import java.io.Serializable;
import java.util.Vector;

public class CIMClass implements Serializable {
	private final String name;
	private final String superClass;
	private final boolean association;
	private final Vector properties;

	public CIMClass(String name, String superClass, boolean association, Vector properties) {
		this.name = name;
		this.superClass = superClass;
		this.association = association;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public CIMObjectPath getObjectPath() {
		return new CIMObjectPath(name);
	}

	/** null for a top class */
	public String getSuperClass() {
		return superClass;
	}

	public boolean isAssociation() {
		return association;
	}

	public Vector getProperties() {
		return properties;
	}

	/** A new instance holding a copy of every property with its default value. */
	public CIMInstance newInstance() {
		Vector props = new Vector();
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty) properties.get(i);
			props.add(new CIMProperty(p.getName(), p.getType(), p.getValue(), p.isKey()));
		}
		return new CIMInstance(name, props);
	}
}
