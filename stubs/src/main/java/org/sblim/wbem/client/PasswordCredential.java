// Stand-in (stubs/) for the CIM client library's PasswordCredential. Sign-in is not rebuilt: the
// stand-in server checks no credential.
package org.sblim.wbem.client;

public class PasswordCredential {
	public PasswordCredential(char[] password) {
	}

	public PasswordCredential(String password) {
	}
}
