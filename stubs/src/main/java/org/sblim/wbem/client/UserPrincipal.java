// Stand-in (stubs/) for the CIM client library's UserPrincipal. Sign-in is not rebuilt: the
// stand-in server checks no credential.
package org.sblim.wbem.client;

public class UserPrincipal {
	public UserPrincipal(String name) {
	}
}
