/*
 * Keeps one shared CIM client in static state and offers class lookups, association queries and
 * prefix filtering on top of it. A client is built from the default settings when the class loads.
 * connect or getCIMClient with arguments replaces it along with the stored namespace, host and
 * credentials, so later calls, including those that append the stored namespace, use the newest
 * client. reset clears the settings and drops the client until connect runs again. Several query
 * methods print each name they find to standard output.
 */
package com.ibm.painter.bravivik;

import com.ibm.sysmgmt.dmc.dmb.cim_211_exp.ce.CIM_ConcreteDependency;
import com.ibm.sysmgmt.dmc.dmb.cim_211_exp.extensions.aristos.ce.Aristos_ControllerSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.sblim.wbem.cim.CIMClass;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;

public class BraviVik {
	private static CIMClient _cimclient;

	private static String _namespace = "root/aristos";
	private static String _host = "http://203.0.113.23:15988";
	private static String _user = "root";
	private static String _password = "PASSWORD_PLACEHOLDER";

	static {
		// Runs once at class load, so the first use of any member already has a client built from
		// the defaults above.
		CIMNameSpace ns = new CIMNameSpace(_host, _namespace);
		_cimclient = new CIMClient(ns, new UserPrincipal(_user),
				new PasswordCredential(_password.toCharArray()));
	}

	/**
	 * True when the server returns the class itself or, failing that, when a deep enumeration from
	 * that name yields anything; any exception is printed and gives false.
	 */
	public static boolean hasCIMClass(String classname) {
		try {
			CIMClass cls = _cimclient.getClass(new CIMObjectPath(classname));

			if (cls != null) {
				return true;
			} else {
				Enumeration e = _cimclient.enumerateClasses(new CIMObjectPath(
						classname), true);

				if (e.hasMoreElements())
					return true;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return false;
	}

	/**
	 * A returned class that is not an association gives true; otherwise the first entry of the
	 * deep class enumeration decides, and an empty enumeration or an exception gives false.
	 */
	public static boolean isObjectClass(String classname) {
		try {
			CIMClass cls = _cimclient.getClass(new CIMObjectPath(classname));

			if (cls != null && !cls.isAssociation()) {
				return true;
			} else {
				Enumeration e = _cimclient.enumerateClasses(new CIMObjectPath(
						classname), true);
				if (e.hasMoreElements()) {

					cls = (CIMClass) e.nextElement();

					if (cls.isAssociation()) {
						return false;
					} else {
						return true;
					}

				}

			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return false;
	}

	/**
	 * Reference names for the class in the stored namespace, sorted; unlike the lookups above,
	 * client exceptions are not caught here.
	 */
	public static List getReferNames(String classname) {
		List list = new ArrayList();

		Enumeration e = _cimclient.referenceNames(new CIMObjectPath(classname,
				_namespace));

		while (e.hasMoreElements()) {
			CIMObjectPath o = (CIMObjectPath) e.nextElement();
			System.out.println(o.getObjectName());
			list.add(o.getObjectName());
		}

		// Natural String order is case-sensitive, so CIM_X sorts before aristos_Y.
		Collections.sort(list);

		return list;
	}

	/**
	 * Same collection and sorting as getReferNames, but over associated objects instead of
	 * referencing associations.
	 */
	public static List getReferTarget(String classname) {
		List list = new ArrayList();

		Enumeration e = _cimclient.associatorNames(new CIMObjectPath(classname,
				_namespace));

		while (e.hasMoreElements()) {
			CIMObjectPath o = (CIMObjectPath) e.nextElement();
			System.out.println(o.getObjectName());
			list.add(o.getObjectName());
		}

		Collections.sort(list);

		return list;
	}

	public static List getInstances(String classname) {
		return new ArrayList();

	}

	/**
	 * Sorts the caller's list in place, then returns a copy keeping only names that start with
	 * prefix, case-sensitively.
	 */
	public static List getStartWith(List list, String prefix) {
		Collections.sort(list);

		List copy = new ArrayList(list);

		// The index moves only past a kept entry, because remove shifts the next one into slot i;
		// for [Foo, CIM_B, CIM_A] with prefix CIM_, the sorted copy [CIM_A, CIM_B, Foo] ends as
		// [CIM_A, CIM_B].
		for (int i = 0; i < copy.size();) {
			String className = (String) copy.get(i);

			if (className.startsWith(prefix)) {
				i++;
				continue;
			} else {
				copy.remove(i);
			}
		}

		return copy;
	}

	/**
	 * Names of objects linked to cls through the association class assCls, with the remaining
	 * filters null; an exception is printed and the names gathered so far are returned.
	 */
	public static List aiClass(String cls, String assCls) {
		List result = new ArrayList();
		try {
			Enumeration e = _cimclient.associatorNames(new CIMObjectPath(cls),
					assCls, null, null, null);

			while (e.hasMoreElements()) {
				CIMObjectPath o = (CIMObjectPath) e.nextElement();
				System.out.println(o.getObjectName());
				result.add(o.getObjectName());
			}

			
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return result;
	}

	public static CIMClient getCIMClient() {
		return _cimclient;
	}

	/**
	 * Same replacement as connect, but hands back the new client.
	 */
	public static CIMClient getCIMClient(String nsp, String host,String usrname,String pwd) {

		_host = host;
		_namespace = nsp ;
		_user = usrname;
		_password = pwd;
		CIMNameSpace ns = new CIMNameSpace(_host, _namespace);
		_cimclient = new CIMClient(ns, new UserPrincipal(_user),
				new PasswordCredential(_password.toCharArray()));
		return _cimclient;
	}

	/**
	 * Always reports true, since it only stores settings and builds a client; isConnected is what
	 * queries the server.
	 */
	public static boolean connect(String nsp, String host,String usrname,String pwd) {

		_host = host;
		_namespace = nsp ;
		_user = usrname;
		_password = pwd;
		CIMNameSpace ns = new CIMNameSpace(_host, _namespace);
		_cimclient = new CIMClient(ns, new UserPrincipal(_user),
				new PasswordCredential(_password.toCharArray()));
		return true;
	}

	public static void reset() {
		 _host = "";
		 _namespace = "";
		 _user = "";
		 _password = "";
		_cimclient = null;

		 	}
	
	/**
	 * Probes by fetching CIM_ManagedElement with both flags false; any exception, including a
	 * missing client after reset, is printed and reported as false.
	 */
	public static boolean isConnected() {
		try {
			
			CIMObjectPath objectPath = new CIMObjectPath("CIM_ManagedElement");
			_cimclient.getClass(objectPath, false, false);				
			return true;
		
		} catch (Exception e) {
			
			e.printStackTrace();
			return false;
		}	}
	public static boolean hasInstance(String classname) {
		return false;
	}

	/**
	 * Takes the first controller system instance and prints each associated dependency object,
	 * then the same links fetched through the generic references call; nextElement throws if the
	 * server returns no instance.
	 */
	public static void main(String[] args) {
		Enumeration systemEnum = Aristos_ControllerSystem
				.getInstances(_cimclient);

		Aristos_ControllerSystem cs = (Aristos_ControllerSystem) systemEnum
				.nextElement();

		Enumeration e = CIM_ConcreteDependency.getAssociationInstances(_cimclient,cs.getCimObjectPath());

		while(e.hasMoreElements()){
			Object obj = e.nextElement();
			
			System.out.println(obj.getClass());
			System.out.println(obj);
		}

		Enumeration referenceEnum = _cimclient.references(cs.getCimObjectPath(), "CIM_ConcreteDependency", null, false, false, null );

		while(referenceEnum.hasMoreElements()){
			Object obj = referenceEnum.nextElement();
			
			System.out.println(obj.getClass());
			System.out.println(obj);
		}
	}

}
