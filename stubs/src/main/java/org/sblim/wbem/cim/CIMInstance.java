// Stand-in (stubs/) for the CIM client library's CIMInstance: a class name and property values;
// its path is made of its key properties.
package org.sblim.wbem.cim;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CIMInstance implements Serializable {
	private final String className;
	private final Vector properties;

	public CIMInstance(String className, Vector properties) {
		this.className = className;
		this.properties = properties;
	}

	public String getClassName() {
		return className;
	}

	/** The instance's own Vector: changing it changes the instance. */
	public Vector getAllProperties() {
		return properties;
	}

	public CIMProperty getProperty(String name) {
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty) properties.get(i);
			if (p.getName().equalsIgnoreCase(name))
				return p;
		}
		return null;
	}

	public void setProperty(String name, CIMValue value) {
		CIMProperty p = getProperty(name);
		if (p != null)
			p.setValue(value);
		else
			properties.add(new CIMProperty(name, value.getType(), value, false));
	}

	public CIMObjectPath getObjectPath() {
		CIMObjectPath path = new CIMObjectPath(className);
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty) properties.get(i);
			if (p.isKey())
				path.addKey(p.getName(), p.getValue() == null ? null : p.getValue().getValue());
		}
		return path;
	}

	private Map values() {
		Map m = new HashMap();
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty) properties.get(i);
			m.put(p.getName().toLowerCase(), p.getValue());
		}
		return m;
	}

	public boolean equals(Object o) {
		return o instanceof CIMInstance && getObjectPath().equals(((CIMInstance) o).getObjectPath())
				&& values().equals(((CIMInstance) o).values());
	}

	public int hashCode() {
		return getObjectPath().hashCode();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("instance of " + className + " {\n");
		for (int i = 0; i < properties.size(); i++)
			sb.append("   ").append(properties.get(i)).append(";\n");
		return sb.append("};\n").toString();
	}
}
