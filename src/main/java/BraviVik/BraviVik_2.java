/*
 * Keeps one static CIM client, built when the class loads from fixed namespace, host and user
 * settings, and offers static helpers that query it for class existence, non-association classes,
 * reference and associator names, and prefix filtering of name lists. connect and the
 * four-argument getCIMClient overwrite the settings and build a new client that every caller then
 * shares. reset empties the settings and drops the client, so queries need connect first.
 */
package BraviVik;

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

public class BraviVik_2
{
    /**
     * Every static method reads this field, so replacing it in connect or getCIMClient redirects
     * all later queries.
     */
    private static CIMClient _cimclient;
    private static String _namespace;
    private static String _host;
    private static String _user;
    private static String _password;
    /**
     * Runs once on first use of the class, so the client exists before any method is called.
     */
    static
    {
        _namespace = "root/aristos";
        _host = "http://203.0.113.10:5988";
        _user = "root";
        _password = "<PASSWORD>";
        CIMNameSpace ns = new CIMNameSpace(BraviVik_2._host, BraviVik_2._namespace);
        BraviVik_2._cimclient = new CIMClient(ns, new UserPrincipal(BraviVik_2._user), new PasswordCredential(BraviVik_2._password.toCharArray()));
    }

    /**
     * The direct class lookup is tried first; if it yields null, classes are enumerated under that
     * path and any result counts. Any exception, such as an unknown class, is printed and gives
     * false.
     */
    public static boolean hasCIMClass(String classname) {
        try {
            final CIMClass cls = BraviVik_2._cimclient.getClass(new CIMObjectPath(classname));
            if (cls != null) {
                return true;
            }
            final Enumeration e = BraviVik_2._cimclient.enumerateClasses(new CIMObjectPath(classname), true);
            if (e.hasMoreElements()) {
                return true;
            }
            return false;
        }
        catch (Exception e2) {
            System.out.println(e2.getMessage());
            return false;
        }
    }

    /**
     * Only the first enumerated class is checked in the fallback: if it is an association, the
     * result is false even when later ones are not.
     */
    public static boolean isObjectClass(String classname) {
        try {
            CIMClass cls = BraviVik_2._cimclient.getClass(new CIMObjectPath(classname));
            if (cls != null && !cls.isAssociation()) {
                return true;
            }
            final Enumeration e = BraviVik_2._cimclient.enumerateClasses(new CIMObjectPath(classname), true);
            if (e.hasMoreElements()) {
                cls = (CIMClass)e.nextElement();
                if (!cls.isAssociation()) {
                    return true;
                }
            }
            return false;
        }
        catch (Exception e2) {
            System.out.println(e2.getMessage());
            return false;
        }
    }

    public static List getReferNames(final String classname) {
        final List list = new ArrayList();
        // The path here carries the stored namespace, unlike hasCIMClass. Exceptions are not
        // caught and reach the caller.
        final Enumeration e = BraviVik_2._cimclient.referenceNames(new CIMObjectPath(classname, BraviVik_2._namespace));
        while (e.hasMoreElements()) {
            final CIMObjectPath o = (CIMObjectPath)e.nextElement();
            System.out.println(o.getObjectName());
            list.add(o.getObjectName());
        }
        // The list holds object names as strings, so they sort alphabetically.
        Collections.sort(list);
        return list;
    }

    public static List getReferTarget(final String classname) {
        final List list = new ArrayList();
        final Enumeration e = BraviVik_2._cimclient.associatorNames(new CIMObjectPath(classname, BraviVik_2._namespace));
        while (e.hasMoreElements()) {
            final CIMObjectPath o = (CIMObjectPath)e.nextElement();
            System.out.println(o.getObjectName());
            list.add(o.getObjectName());
        }
        Collections.sort(list);
        return list;
    }

    public static List getInstances(final String classname) {
        return new ArrayList();
    }

    /**
     * Sorts the caller's list in place, then filters a copy. The index advances only when an entry
     * is kept, because remove shifts later entries left: [A_x, B_y, A_z] with prefix "A_" sorts to
     * [A_x, A_z, B_y], keeps i=0 and i=1, removes i=2, giving [A_x, A_z].
     */
    public static List getStartWith(final List list, final String prefix) {
        Collections.sort(list);
        List r = new ArrayList(list);
        int i = 0;
        while (i < r.size()) {
            final String cls = (String) r.get(i);
            if (!cls.startsWith(prefix)) {
                r.remove(i);
            }
            else {
                ++i;
            }
        }
        return r;
    }

    public static List aiClass(final String cls, final String assCls) {
        final List re = new ArrayList();
        try {
            // assCls limits results to that association class; the null arguments put no limit on
            // result class or roles. On error the names gathered so far are returned.
            final Enumeration e = BraviVik_2._cimclient.associatorNames(new CIMObjectPath(cls), assCls, null, null, null);
            while (e.hasMoreElements()) {
                final CIMObjectPath o = (CIMObjectPath)e.nextElement();
                System.out.println(o.getObjectName());
                re.add(o.getObjectName());
            }
        }
        catch (Exception e2) {
            System.out.println(e2.getMessage());
        }
        return re;
    }

    public static CIMClient getCIMClient() {
        return BraviVik_2._cimclient;
    }

    /**
     * Does the same as connect but returns the new client.
     */
    public static CIMClient getCIMClient(final String nsp, final String host, final String usrname, final String pwd) {
        BraviVik_2._host = host;
        BraviVik_2._namespace = nsp;
        BraviVik_2._user = usrname;
        BraviVik_2._password = pwd;
        final CIMNameSpace ns = new CIMNameSpace(BraviVik_2._host, BraviVik_2._namespace);
        BraviVik_2._cimclient = new CIMClient(ns, new UserPrincipal(BraviVik_2._user), new PasswordCredential(BraviVik_2._password.toCharArray()));
        return BraviVik_2._cimclient;
    }

    /**
     * Returns true as soon as the client object is built; no request reaches the server here,
     * which isConnected does.
     */
    public static boolean connect(final String nsp, final String host, final String usrname, final String pwd) {
        BraviVik_2._host = host;
        BraviVik_2._namespace = nsp;
        BraviVik_2._user = usrname;
        BraviVik_2._password = pwd;
        final CIMNameSpace ns = new CIMNameSpace(BraviVik_2._host, BraviVik_2._namespace);
        BraviVik_2._cimclient = new CIMClient(ns, new UserPrincipal(BraviVik_2._user), new PasswordCredential(BraviVik_2._password.toCharArray()));
        return true;
    }

    public static void reset() {
        BraviVik_2._namespace = "";
        BraviVik_2._host = "";
        BraviVik_2._user = "";
        BraviVik_2._password = "";
        // After this, methods that call the client without catching exceptions, such as
        // getReferNames, throw a NullPointerException.
        BraviVik_2._cimclient = null;
    }

    public static boolean isConnected() {
        try {
            final CIMObjectPath COP = new CIMObjectPath("CIM_ManagedElement");
            // Any successful request to the CIMOM counts as connected
            BraviVik_2._cimclient.getClass(COP, false, false);
            return true;
        }
        catch (Exception ex) {
            // A null client after reset also lands here, so isConnected returns false.
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Runs against the connection set up by the static initializer.
     */
    public static void main(final String[] args) {
        List l = getReferNames("CIM_Controller");
        System.out.println(l.size());
        l = getReferTarget("CIM_Controller");
        System.out.println(l.size());
    }
}
