// Stand-in (stubs/) for the CIM client library's CIMEvent: one indication that arrived.
package org.sblim.wbem.client.indications;

import org.sblim.wbem.cim.CIMInstance;

public class CIMEvent {
	private final CIMInstance indication;

	public CIMEvent(CIMInstance indication) {
		this.indication = indication;
	}

	public CIMInstance getIndication() {
		return indication;
	}
}
