// Stand-in (stubs/) for the CIM client library's CIMDataType: a scalar, array or reference type.
package org.sblim.wbem.cim;

import java.io.Serializable;

public class CIMDataType implements Serializable {
	public static final int STRING = 0;
	public static final int REFERENCE = 5;
	/** indexed by type */
	private static final String[] NAMES = { "string", "uint16", "uint32", "boolean", "datetime", "reference" };

	private final int type;
	private final boolean array;
	private final String refClassName;

	public CIMDataType(int type) {
		this(type, false, null);
	}

	private CIMDataType(int type, boolean array, String refClassName) {
		this.type = type;
		this.array = array;
		this.refClassName = refClassName;
	}

	public static CIMDataType getPredefinedType(int type) {
		return new CIMDataType(type);
	}

	/**
	 * Type named as in a MOF declaration, e.g. "uint16[]"; refClassName is kept for "reference".
	 */
	public static CIMDataType forName(String name, String refClassName) {
		boolean array = name.endsWith("[]");
		String base = array ? name.substring(0, name.length() - 2) : name;
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(base))
				return new CIMDataType(i, array, i == REFERENCE ? refClassName : null);
		}
		throw new CIMException("CIM_ERR_INVALID_PARAMETER: unknown type " + name);
	}

	public boolean isReferenceType() {
		return type == REFERENCE;
	}

	public boolean isArrayType() {
		return array;
	}

	public String getRefClassName() {
		return refClassName;
	}

	public String getStringType() {
		return NAMES[type];
	}

	public String toString() {
		return (isReferenceType() ? refClassName + " REF" : getStringType()) + (array ? "[]" : "");
	}
}
