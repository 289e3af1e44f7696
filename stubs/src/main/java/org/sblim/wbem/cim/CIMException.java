// Stand-in (stubs/) for the CIM client library's CIMException, thrown for every failed request.
package org.sblim.wbem.cim;

public class CIMException extends RuntimeException {
	public CIMException(String message) {
		super(message);
	}
}
