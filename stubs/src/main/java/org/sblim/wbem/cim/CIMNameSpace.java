// Stand-in (stubs/) for the CIM client library's CIMNameSpace: the CIMOM's URL and a namespace.
package org.sblim.wbem.cim;

public class CIMNameSpace {
	private final String host;
	private final String nameSpace;

	public CIMNameSpace(String host, String nameSpace) {
		this.host = host;
		this.nameSpace = nameSpace;
	}

	public String getHost() {
		return host;
	}

	public String getNameSpace() {
		return nameSpace;
	}
}
