// Stand-in CIM server (stubs/): the classes and instances of one namespace, read from an XML
// data file, and the instances created through createInstance.
package cimom;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.sblim.wbem.cim.CIMClass;
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.cim.CIMValue;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Repository {
	final String nameSpace;
	private final Map classes = new LinkedHashMap();
	/** Instances of the data file, then those made through createInstance. */
	final List instances = new ArrayList();
	final List created = new ArrayList();

	/**
	 * &lt;namespace name&gt; holds &lt;class name superclass association&gt; elements with
	 * &lt;property name type refclass key&gt;default&lt;/property&gt;, and &lt;instance class id&gt;
	 * elements with &lt;property name ref&gt;value&lt;/property&gt;; ref names another instance's id,
	 * and an array's values are separated by commas.
	 */
	Repository(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
		nameSpace = root.getAttribute("name");
		Map ids = new HashMap();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if (e.getTagName().equals("class")) {
				addClass(e);
			} else {
				CIMInstance instance = getClass(e.getAttribute("class")).newInstance();
				NodeList props = e.getElementsByTagName("property");
				for (int i = 0; i < props.getLength(); i++) {
					Element p = (Element) props.item(i);
					CIMProperty prop = instance.getProperty(p.getAttribute("name"));
					if (prop == null)
						throw new CIMException("CIM_ERR_NO_SUCH_PROPERTY: " + p.getAttribute("name"));
					prop.setValue(new CIMValue(value(p, prop.getType(), ids), prop.getType()));
				}
				instances.add(instance);
				ids.put(e.getAttribute("id"), instance.getObjectPath());
			}
		}
	}

	private void addClass(Element e) {
		String superClass = e.getAttribute("superclass").length() == 0 ? null : e.getAttribute("superclass");
		Vector props = superClass == null ? new Vector() : new Vector(getClass(superClass).getProperties());
		NodeList list = e.getElementsByTagName("property");
		for (int i = 0; i < list.getLength(); i++) {
			Element p = (Element) list.item(i);
			CIMDataType type = CIMDataType.forName(p.getAttribute("type"), p.getAttribute("refclass"));
			Object value = type.isReferenceType() ? new CIMObjectPath(type.getRefClassName()) : value(p, type, null);
			for (int j = props.size() - 1; j >= 0; j--) {
				if (((CIMProperty) props.get(j)).getName().equalsIgnoreCase(p.getAttribute("name")))
					props.remove(j);
			}
			props.add(new CIMProperty(p.getAttribute("name"), type,
					value == null ? null : new CIMValue(value, type), "true".equals(p.getAttribute("key"))));
		}
		String name = e.getAttribute("name");
		classes.put(name.toLowerCase(), new CIMClass(name, superClass, "true".equals(e.getAttribute("association")), props));
	}

	private static Object value(Element p, CIMDataType type, Map ids) {
		if (p.hasAttribute("ref"))
			return ids.get(p.getAttribute("ref"));
		String text = p.getTextContent().trim();
		if (!p.hasChildNodes())
			return null;
		if (!type.isArrayType())
			return text;
		Vector values = new Vector();
		String[] parts = text.split(",");
		for (int i = 0; i < parts.length; i++)
			values.add(parts[i].trim());
		return values;
	}

	CIMClass getClass(String name) {
		CIMClass c = name == null ? null : (CIMClass) classes.get(name.toLowerCase());
		if (c == null)
			throw new CIMException("CIM_ERR_NOT_FOUND: no class " + name);
		return c;
	}

	/** true when cls is ancestor or one of its subclasses */
	boolean isA(String cls, String ancestor) {
		for (String c = cls; c != null; c = getClass(c).getSuperClass()) {
			if (c.equalsIgnoreCase(ancestor))
				return true;
		}
		return false;
	}

	/**
	 * Direct subclasses, or with deep every class below; a null or empty name stands for the
	 * namespace's top classes.
	 */
	List subclasses(String name, boolean deep) {
		boolean top = name == null || name.length() == 0;
		if (!top)
			getClass(name);
		List result = new ArrayList();
		for (Object o : classes.values()) {
			CIMClass c = (CIMClass) o;
			if (top ? deep || c.getSuperClass() == null
					: deep ? !c.getName().equalsIgnoreCase(name) && isA(c.getName(), name)
							: name.equalsIgnoreCase(c.getSuperClass()))
				result.add(c);
		}
		return result;
	}

	List all() {
		List result = new ArrayList(instances);
		result.addAll(created);
		return result;
	}

	/** The instances of the class and of its subclasses. */
	List instancesOf(String name) {
		// An unknown class gives CIM_ERR_NOT_FOUND here, whereas a CIMOM following the CIM
		// operations over HTTP rules answers an enumeration of one with CIM_ERR_INVALID_CLASS.
		getClass(name);
		List result = new ArrayList();
		for (Object o : all()) {
			if (isA(((CIMInstance) o).getClassName(), name))
				result.add(o);
		}
		return result;
	}

	/** The instance whose class name and keys are those of path, whatever its namespace. */
	CIMInstance find(List list, CIMObjectPath path) {
		for (Object o : list) {
			if (same(((CIMInstance) o).getObjectPath(), path))
				return (CIMInstance) o;
		}
		return null;
	}

	private static boolean same(CIMObjectPath a, CIMObjectPath b) {
		return a.getObjectName().equalsIgnoreCase(b.getObjectName()) && a.getKeys().equals(b.getKeys());
	}

	private List references(CIMClass association) {
		List refs = new ArrayList();
		for (Object o : association.getProperties()) {
			if (((CIMProperty) o).getType().isReferenceType())
				refs.add(o);
		}
		return refs;
	}

	/** The association classes that reference the class or one of its superclasses. */
	List referenceNames(String name) {
		return associations(name, null, false);
	}

	/** The classes at the other ends of those associations, only through assocClass if given. */
	List associatorNames(String name, String assocClass) {
		return associations(name, assocClass, true);
	}

	private List associations(String name, String assocClass, boolean otherEnds) {
		getClass(name);
		List result = new ArrayList();
		for (Object o : classes.values()) {
			CIMClass a = (CIMClass) o;
			if (!a.isAssociation() || assocClass != null && !isA(a.getName(), assocClass))
				continue;
			List refs = references(a);
			for (Object r : refs) {
				if (!isA(name, ((CIMProperty) r).getType().getRefClassName()))
					continue;
				if (!otherEnds)
					addOnce(result, a.getObjectPath());
				for (Object other : refs) {
					if (otherEnds && other != r)
						addOnce(result, new CIMObjectPath(((CIMProperty) other).getType().getRefClassName()));
				}
			}
		}
		return result;
	}

	private static void addOnce(List list, Object o) {
		if (!list.contains(o))
			list.add(o);
	}

	/** The association instances of resultClass (and subclasses) that point at the instance. */
	List references(CIMObjectPath path, String resultClass) {
		List result = new ArrayList();
		for (Object o : all()) {
			CIMInstance i = (CIMInstance) o;
			CIMClass c = getClass(i.getClassName());
			if (!c.isAssociation() || resultClass != null && !isA(c.getName(), resultClass))
				continue;
			for (Object r : references(c)) {
				CIMValue v = i.getProperty(((CIMProperty) r).getName()).getValue();
				if (v != null && v.getValue() instanceof CIMObjectPath && same((CIMObjectPath) v.getValue(), path)) {
					result.add(i);
					break;
				}
			}
		}
		return result;
	}

	CIMObjectPath create(CIMInstance instance) {
		// Likewise CIM_ERR_NOT_FOUND for an unknown class, where a real CIMOM's createInstance
		// answers CIM_ERR_INVALID_CLASS.
		getClass(instance.getClassName());
		if (find(all(), instance.getObjectPath()) != null)
			throw new CIMException("CIM_ERR_ALREADY_EXISTS: " + instance.getObjectPath());
		created.add(instance);
		return instance.getObjectPath();
	}

	void delete(CIMObjectPath path) {
		CIMInstance instance = find(all(), path);
		if (instance == null)
			throw new CIMException("CIM_ERR_NOT_FOUND: " + path);
		if (!created.remove(instance))
			instances.remove(instance);
	}
}
