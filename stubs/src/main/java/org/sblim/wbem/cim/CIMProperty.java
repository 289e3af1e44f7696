// Stand-in (stubs/) for the CIM client library's CIMProperty: a named, typed value, maybe a key.
package org.sblim.wbem.cim;

import java.io.Serializable;

public class CIMProperty implements Serializable {
	private final String name;
	private final CIMDataType type;
	private final boolean key;
	private CIMValue value;

	public CIMProperty(String name, CIMDataType type, CIMValue value, boolean key) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public CIMDataType getType() {
		return type;
	}

	public CIMValue getValue() {
		return value;
	}

	public void setValue(CIMValue value) {
		this.value = value;
	}

	public boolean isKey() {
		return key;
	}

	public String toString() {
		return (key ? "[Key] " : "") + type + " " + name + " = " + value;
	}
}
