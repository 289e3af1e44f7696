// Stand-in (stubs/) for the CIM client library's CIMValue: a typed value.
package org.sblim.wbem.cim;

import java.io.Serializable;
import java.util.Objects;

public class CIMValue implements Serializable {
	private final Object value;
	private final CIMDataType type;

	public CIMValue(Object value, CIMDataType type) {
		this.value = value;
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public CIMDataType getType() {
		return type;
	}

	public boolean equals(Object o) {
		return o instanceof CIMValue && Objects.equals(value, ((CIMValue) o).value);
	}

	public int hashCode() {
		return Objects.hashCode(value);
	}

	public String toString() {
		return String.valueOf(value);
	}
}
