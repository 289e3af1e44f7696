// Stand-in (stubs/) for the CIM client library's CIMObjectPath: a class name, a namespace and,
// for an instance, its key values.
package org.sblim.wbem.cim;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class CIMObjectPath implements Serializable {
	private String objectName;
	private String nameSpace;
	private final Map keys = new LinkedHashMap();

	public CIMObjectPath() {
	}

	public CIMObjectPath(String objectName) {
		this.objectName = objectName;
	}

	public CIMObjectPath(String objectName, String nameSpace) {
		this.objectName = objectName;
		this.nameSpace = nameSpace;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void addKey(String name, Object value) {
		keys.put(name, value);
	}

	public Map getKeys() {
		return keys;
	}

	public boolean equals(Object o) {
		if (!(o instanceof CIMObjectPath))
			return false;
		CIMObjectPath p = (CIMObjectPath) o;
		return lower(objectName).equals(lower(p.objectName)) && Objects.equals(nameSpace, p.nameSpace)
				&& keys.equals(p.keys);
	}

	public int hashCode() {
		return Objects.hash(lower(objectName), nameSpace, keys);
	}

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase();
	}

	/**
	 * namespace:Class.Key="value",... ; a bare class path prints just the class name.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (nameSpace != null)
			sb.append(nameSpace).append(':');
		sb.append(objectName == null ? "" : objectName);
		for (Iterator it = keys.entrySet().iterator(); it.hasNext();) {
			Map.Entry key = (Map.Entry) it.next();
			sb.append(sb.indexOf("=") < 0 ? "." : ",").append(key.getKey()).append('=');
			sb.append(key.getValue() instanceof String ? "\"" + key.getValue() + "\"" : key.getValue());
		}
		return sb.toString();
	}
}
