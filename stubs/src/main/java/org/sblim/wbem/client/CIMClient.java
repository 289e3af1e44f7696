// Stand-in (stubs/) for the CIM client library's CIMClient. It talks to the stand-in server
// (stubs/src/main/java/cimom) at its namespace's host URL, one request a connection, as Java
// serialization over a plain socket. The system property cimom.url, when given, replaces that URL
// for every client. Building a client does not connect.
package org.sblim.wbem.client;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.sblim.wbem.cim.CIMClass;
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.client.indications.CIMEvent;
import org.sblim.wbem.client.indications.CIMListener;

public class CIMClient {
	public static final String URL_PROPERTY = "cimom.url";
	public static final int DEFAULT_PORT = 5988;

	private final CIMNameSpace nameSpace;
	private final List listeners = new Vector();
	private ServerSocket listenerSocket;

	/**
	 * The principal and credential are dropped, so no sign-in is sent, whereas the library's
	 * client uses them to authenticate its requests.
	 */
	public CIMClient(CIMNameSpace nameSpace, UserPrincipal principal, PasswordCredential credential) {
		this.nameSpace = nameSpace;
	}

	public CIMNameSpace getNameSpace() {
		return nameSpace;
	}

	/** Sends one request; a path without a namespace uses the client's. */
	private Object call(CIMObjectPath cop, String operation, Object[] args) {
		String ns = cop != null && cop.getNameSpace() != null ? cop.getNameSpace() : nameSpace.getNameSpace();
		try {
			URI url = URI.create(System.getProperty(URL_PROPERTY, nameSpace.getHost()));
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? DEFAULT_PORT : url.getPort()), 5000);
				socket.setSoTimeout(60000);
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
				out.writeObject(new Object[] { ns, operation, args });
				out.flush();
				Object result = new ObjectInputStream(socket.getInputStream()).readObject();
				if (result instanceof CIMException)
					throw new CIMException(((CIMException) result).getMessage());
				return result;
			}
		} catch (CIMException e) {
			throw e;
		} catch (Exception e) {
			throw new CIMException("CIM_ERR_FAILED: " + e);
		}
	}

	private Enumeration enumerate(CIMObjectPath cop, String operation, Object[] args) {
		return ((Vector) call(cop, operation, args)).elements();
	}

	public CIMClass getClass(CIMObjectPath cop) {
		return getClass(cop, true, true);
	}

	public CIMClass getClass(CIMObjectPath cop, boolean localOnly) {
		return getClass(cop, localOnly, true);
	}

	/**
	 * Only the class name is sent; localOnly and includeQualifiers are ignored, whereas the
	 * library's client passes them to GetClass.
	 */
	public CIMClass getClass(CIMObjectPath cop, boolean localOnly, boolean includeQualifiers) {
		return (CIMClass) call(cop, "getClass", new Object[] { cop.getObjectName() });
	}

	public Enumeration enumerateClasses(CIMObjectPath cop, boolean deep) {
		return enumClass(cop, deep, false);
	}

	public Enumeration enumerateClasses(CIMObjectPath cop, boolean deep, boolean localOnly) {
		return enumClass(cop, deep, localOnly);
	}

	/** A null or empty class name stands for the namespace's top classes. */
	public Enumeration enumClass(CIMObjectPath cop, boolean deep, boolean localOnly) {
		return enumerate(cop, "enumerateClasses", new Object[] { cop.getObjectName(), Boolean.valueOf(deep) });
	}

	public Enumeration enumerateClassNames(CIMObjectPath cop, boolean deep) {
		return enumerate(cop, "enumerateClassNames", new Object[] { cop.getObjectName(), Boolean.valueOf(deep) });
	}

	public Enumeration enumerateInstances(CIMObjectPath cop) {
		return enumerateInstances(cop, true);
	}

	/** The instances of the class and of its subclasses, in the order of enumerateInstanceNames. */
	public Enumeration enumerateInstances(CIMObjectPath cop, boolean deep) {
		return enumerate(cop, "enumerateInstances", new Object[] { cop.getObjectName() });
	}

	public Enumeration enumerateInstanceNames(CIMObjectPath cop) {
		return enumerate(cop, "enumerateInstanceNames", new Object[] { cop.getObjectName() });
	}

	public Enumeration referenceNames(CIMObjectPath cop) {
		return enumerate(cop, "referenceNames", new Object[] { cop.getObjectName() });
	}

	public Enumeration references(CIMObjectPath cop, String resultClass, String role, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList) {
		// Role, both include flags and the property list are ignored, whereas the library's client
		// sends them.
		return enumerate(cop, "references", new Object[] { cop, resultClass });
	}

	public Enumeration associatorNames(CIMObjectPath cop) {
		return associatorNames(cop, null, null, null, null);
	}

	public Enumeration associatorNames(CIMObjectPath cop, String assocClass, String resultClass, String role,
			String resultRole) {
		// The path's keys, resultClass, role and resultRole are dropped, whereas the library's
		// client sends them all.
		return enumerate(cop, "associatorNames", new Object[] { cop.getObjectName(), assocClass });
	}

	public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance instance) {
		return (CIMObjectPath) call(cop, "createInstance", new Object[] { instance });
	}

	public void deleteInstance(CIMObjectPath cop) {
		call(cop, "deleteInstance", new Object[] { cop });
	}

	public void addCIMListener(CIMListener listener) {
		listeners.add(listener);
	}

	/**
	 * Listens on a local port (once per client) and returns a CIM_ListenerDestinationCIMXML
	 * instance whose Destination points there. Every indication that arrives goes to every
	 * listener added with addCIMListener.
	 */
	public synchronized CIMInstance getIndicationListener(CIMListener listener) {
		try {
			if (listenerSocket == null) {
				listenerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
				Thread t = new Thread("CIMListener") {
					public void run() {
						while (true) {
							try (Socket s = listenerSocket.accept()) {
								CIMEvent event = new CIMEvent((CIMInstance) new ObjectInputStream(s.getInputStream()).readObject());
								Object[] all = listeners.toArray();
								for (int i = 0; i < all.length; i++)
									((CIMListener) all[i]).indicationOccured(event);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				t.setDaemon(true);
				t.start();
			}
		} catch (Exception e) {
			throw new CIMException("CIM_ERR_FAILED: " + e);
		}
		String destination = "http://" + listenerSocket.getInetAddress().getHostAddress() + ":" + listenerSocket.getLocalPort();
		CIMInstance instance = getClass(new CIMObjectPath("CIM_ListenerDestinationCIMXML")).newInstance();
		CIMDataType string = CIMDataType.getPredefinedType(CIMDataType.STRING);
		instance.setProperty("Name", new CIMValue("CIMListener:" + listenerSocket.getLocalPort(), string));
		instance.setProperty("Destination", new CIMValue(destination, string));
		return instance;
	}
}
