// Stand-in (stubs/) for the CIM client library's indication listener interface.
package org.sblim.wbem.client.indications;

public interface CIMListener {
	void indicationOccured(CIMEvent event);
}
