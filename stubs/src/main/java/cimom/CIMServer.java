// Stand-in CIM server (stubs/), not a real CIMOM: it serves the namespace of one XML data file on
// a local port, answers the CIM client stand-in's requests (Java serialization over a plain
// socket, one request a connection), keeps the instances made through createInstance until
// deleteInstance, re-reads the data file when it changes and sends the indications of each change
// to the destinations of the matching subscriptions. It checks no credential: sign-in is not
// rebuilt.
// Start: java -cp target/classes cimom.CIMServer [port, default 5988] [data file]
package cimom;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sblim.wbem.cim.CIMClass;
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;

public class CIMServer {
	private static final Pattern FROM = Pattern.compile("(?i)\\bFROM\\s+(\\w+)");

	private final ServerSocket socket;
	private final File dataFile;
	private long loaded;
	private Repository repository;

	public CIMServer(int port, File dataFile) throws Exception {
		this.dataFile = dataFile;
		loaded = dataFile.lastModified();
		repository = new Repository(dataFile);
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::serve);
		daemon(this::watch);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				daemon(() -> answer(s));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void answer(Socket s) {
		try (s) {
			Object[] request = (Object[]) new ObjectInputStream(s.getInputStream()).readObject();
			Object result;
			try {
				result = handle((String) request[0], (String) request[1], (Object[]) request[2]);
			} catch (CIMException e) {
				result = e;
			}
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(result);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	synchronized Object handle(String nameSpace, String operation, Object[] a) {
		Repository r = repository;
		if (!r.nameSpace.equalsIgnoreCase(nameSpace))
			throw new CIMException("CIM_ERR_INVALID_NAMESPACE: " + nameSpace);
		// Only these ten operations are answered. A server following the DMTF CIM Operations
		// standard also handles others, such as GetInstance, ModifyInstance, Associators and
		// ExecQuery, which this stub rejects with CIM_ERR_NOT_SUPPORTED.
		switch (operation) {
		case "getClass":
			return r.getClass((String) a[0]);
		case "enumerateClasses":
			return new Vector(r.subclasses((String) a[0], (Boolean) a[1]));
		case "enumerateClassNames":
			return paths(r.subclasses((String) a[0], (Boolean) a[1]));
		case "enumerateInstances":
			return new Vector(r.instancesOf((String) a[0]));
		case "enumerateInstanceNames":
			return paths(r.instancesOf((String) a[0]));
		case "referenceNames":
			return new Vector(r.referenceNames((String) a[0]));
		case "associatorNames":
			return new Vector(r.associatorNames((String) a[0], (String) a[1]));
		case "references":
			return new Vector(r.references((CIMObjectPath) a[0], (String) a[1]));
		case "createInstance":
			return r.create((CIMInstance) a[0]);
		case "deleteInstance":
			r.delete((CIMObjectPath) a[0]);
			return null;
		default:
			throw new CIMException("CIM_ERR_NOT_SUPPORTED: " + operation);
		}
	}

	private static Vector paths(List list) {
		Vector v = new Vector();
		for (Object o : list)
			v.add(o instanceof CIMClass ? ((CIMClass) o).getObjectPath() : ((CIMInstance) o).getObjectPath());
		return v;
	}

	/** Re-reads the data file once a second when it has changed, keeping the created instances. */
	private void watch() {
		while (true) {
			try {
				Thread.sleep(1000);
				if (dataFile.lastModified() == loaded)
					continue;
				long modified = dataFile.lastModified();
				Repository fresh = new Repository(dataFile);
				Repository old;
				synchronized (this) {
					old = repository;
					fresh.created.addAll(old.created);
					repository = fresh;
					loaded = modified;
				}
				System.out.println("Reloaded " + dataFile);
				notifyChanges(old, fresh);
			} catch (Exception e) {
				System.out.println("Data file not reloaded: " + e);
			}
		}
	}

	private void notifyChanges(Repository old, Repository fresh) {
		List indications = new ArrayList();
		synchronized (this) {
			for (Object o : old.instances) {
				CIMInstance now = fresh.find(fresh.instances, ((CIMInstance) o).getObjectPath());
				if (now == null)
					indications.add(indication(fresh, "CIM_InstDeletion", (CIMInstance) o, null));
				else if (!now.equals(o))
					indications.add(indication(fresh, "CIM_InstModification", now, (CIMInstance) o));
			}
			for (Object o : fresh.instances) {
				if (old.find(old.instances, ((CIMInstance) o).getObjectPath()) == null)
					indications.add(indication(fresh, "CIM_InstCreation", (CIMInstance) o, null));
			}
		}
		for (Object o : indications)
			deliver(fresh, (CIMInstance) o);
	}

	private static CIMInstance indication(Repository r, String className, CIMInstance source, CIMInstance previous) {
		CIMDataType string = CIMDataType.getPredefinedType(CIMDataType.STRING);
		CIMInstance indication = r.getClass(className).newInstance();
		// IndicationTime is stored as Date text of type string, whereas the CIM schema declares it
		// as datetime.
		indication.setProperty("IndicationTime", new CIMValue(new Date().toString(), string));
		indication.setProperty("SourceInstance", new CIMValue(source.toString(), string));
		if (previous != null)
			indication.setProperty("PreviousInstance", new CIMValue(previous.toString(), string));
		return indication;
	}

	/**
	 * Sends the indication to the Destination of every subscription whose filter's query selects
	 * its class or a superclass of it.
	 */
	private void deliver(Repository r, CIMInstance indication) {
		List destinations = new ArrayList();
		synchronized (this) {
			for (Object o : r.instancesOf("CIM_IndicationSubscription")) {
				CIMInstance subscription = (CIMInstance) o;
				CIMInstance filter = r.find(r.all(), (CIMObjectPath) subscription.getProperty("Filter").getValue().getValue());
				CIMInstance handler = r.find(r.all(), (CIMObjectPath) subscription.getProperty("Handler").getValue().getValue());
				// Only the class named after FROM in the filter's query is used, and any WHERE
				// condition is ignored. A CIM server evaluates the whole query before it delivers
				// an indication.
				Matcher m = FROM.matcher(filter == null ? "" : filter.getProperty("Query").getValue().toString());
				if (handler != null && m.find() && r.isA(indication.getClassName(), m.group(1)))
					destinations.add(URI.create(handler.getProperty("Destination").getValue().toString()));
			}
		}
		for (Object o : destinations) {
			URI destination = (URI) o;
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(destination.getHost(), destination.getPort()), 5000);
				ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
				out.writeObject(indication);
				out.flush();
			} catch (Exception e) {
				System.out.println("Indication not delivered to " + destination + ": " + e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5988;
		File data = new File(args.length > 1 ? args[1] : "stubs/data/root-aristos.xml");
		CIMServer server = new CIMServer(port, data);
		System.out.println("CIM server stand-in: namespace " + server.repository.nameSpace + " from " + data
				+ " on http://localhost:" + server.getPort());
		Thread.currentThread().join();
	}
}
