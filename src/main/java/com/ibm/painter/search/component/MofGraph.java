package com.ibm.painter.search.component;

import com.ibm.painter.bravivik.BraviVik;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.sblim.wbem.cim.CIMClass;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.client.CIMClient;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class contains all discovered MOF knowledge and provides
 * facilites to find associations from the MOF.
 */
public class MofGraph {

	private final static String NODE_ROOT_TAG = "Node";
	private final static String ASSO_ROOT_TAG = "Association";

	private HashMap _associationList = new HashMap(50);
	private HashMap _nodeList = new HashMap(50);
	
	private HashMap visitedNodes = new HashMap(10);
	private List path = new ArrayList();
	private Node _srcNode = null;
	private int _depth = Search.MAX_SEARCH_DEPTH;
	
	/**
	 * Constructor
	 */
	public MofGraph() {
		super();
	}

	/**
	 * Load MOF graph from an image XML file. This method will populate the
	 * timely changed compnents in the mof graph such as Node and Association
	 * etc.
	 * 
	 * @param fileName
	 *            Name of the file to read.
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void loadFromXmlImage(String fileName) throws ParserConfigurationException, SAXException,
			IOException {

		File file = new File(fileName);

		Document doc = null;
		// create doc builder factory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the image file never carries a DTD, so reject any to keep out external entities
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		// get doc builder
		DocumentBuilder builder = factory.newDocumentBuilder();
		// parse the file
		doc = builder.parse(file);

		// get the root element
		// normally there is no attributes inside the root element
		Element root = doc.getDocumentElement();
		// check all child leaves of the root element
		NodeList xmlNodeList = root.getChildNodes();

		for (int i = 0; i < xmlNodeList.getLength(); i++) {
			org.w3c.dom.Node xmlNode = xmlNodeList.item(i);

			// Tag names match ignoring case. Text and whitespace children of the root fall through
			// both branches and are skipped.
			if (NODE_ROOT_TAG.equalsIgnoreCase(xmlNode.getNodeName())) {
				// process the nodes tree
				for (int j = 0; j < xmlNode.getChildNodes().getLength(); j++) {
					loadNodeFromXmlImage(xmlNode.getChildNodes().item(j));
				}

			} else if (ASSO_ROOT_TAG.equalsIgnoreCase(xmlNode.getNodeName())) {

				// process the associations
				for (int j = 0; j < xmlNode.getChildNodes().getLength(); j++) {
					loadAssoFromXmlImage(xmlNode.getChildNodes().item(j));
				}
			}
		}
	}

	/**
	 * Private method to load the XML node information. This method will process
	 * all sub leaves of the sent over Node and register them as child nodes.
	 * 
	 * @param xmlNode
	 * @return Node if valid one, null otherwise
	 */
	private Node loadNodeFromXmlImage(org.w3c.dom.Node xmlNode) {

		// Only elements are nodes; whitespace text between them is skipped.
		if (xmlNode == null || xmlNode.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE
				|| "".equals(xmlNode.getNodeName().trim()))
			return null;

		Node node = new Node(xmlNode.getNodeName());

		NodeList xmlNodeList = xmlNode.getChildNodes();

		for (int i = 0; i < xmlNodeList.getLength(); i++) {
			Node childNode = loadNodeFromXmlImage(xmlNodeList.item(i));
			if (childNode != null) {
				childNode.setParentNode(node);
				node.addChildNode(childNode);
			}
		}
		// A child is registered before its parent, and a later entry with the same lower-cased
		// name replaces an earlier one.
		addNode(node);
		return node;
	}

	/**
	 * Private method to load the XML association tree. This method will process
	 * all sub leaves of the sent over Node, the other end of an association
	 * will also be set according to the attribute of the association.
	 * 
	 * @param xmlNode
	 * 
	 * @return Association if valid one, null otherwise
	 * 
	 */
	private Association loadAssoFromXmlImage(org.w3c.dom.Node xmlNode) {

		if (xmlNode == null || xmlNode.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE
				|| "".equals(xmlNode.getNodeName().trim()))
			return null;

		Association asso = new Association(xmlNode.getNodeName());

		// process the association attribute first
		NamedNodeMap attri = xmlNode.getAttributes();
		// Throws if the SourceNode or DestinationNode attribute is missing. An end that names no
		// loaded node, such as the empty one written for a missing end, stays unset; the Node
		// section therefore has to come before the Association section in the file.
		Node srcNode = getNode(attri.getNamedItem("SourceNode").getNodeValue());
		if (srcNode != null) {
			srcNode.addAssociation(asso);
			// The source end must be set first, because setNode fills the source only while it
			// is still empty.
			asso.setNode(srcNode);
		}
		Node dstNode = getNode(attri.getNamedItem("DestinationNode")
				.getNodeValue());
		if (dstNode != null) {
			dstNode.addAssociation(asso);
			asso.setNode(dstNode);
		}

		// find the other end of the sub association tree
		NodeList xmlNodeList = xmlNode.getChildNodes();

		for (int i = 0; i < xmlNodeList.getLength(); i++) {
			Association childAsso = loadAssoFromXmlImage(xmlNodeList.item(i));
			if (childAsso != null) {
				childAsso.setParentAssociation(asso);
				asso.addChildAsso(childAsso);
			}
		}
		addAssociation(asso);
		return asso;
	}

	/**
	 * Load MOF graph from a CIM provider. This method will populate the full
	 * MOF graph from the CIM provider.
	 * 
	 * @param client
	 *            WBEM client used to get information from the provider
	 */
	public void loadFromProvider(CIMClient client) {
		// The client argument is replaced here, so the one passed in is never used.
		client = BraviVik.getCIMClient();
		String className = "";
		// An empty class name with deep enumeration requests every class in the namespace.
		CIMObjectPath cop = new CIMObjectPath(className);
		Enumeration classEnum = client.enumClass(cop, true, false);
		CIMClass cimClass = null;
		while (classEnum.hasMoreElements()) {
			cimClass = (CIMClass) classEnum.nextElement();
			if (cimClass == null || cimClass.getName() == null
					|| "".equals(cimClass.getName().trim()))
				continue;
			
			// process each and every class
			processCimClass(cimClass);
		}
	}

	private void processCimClass(CIMClass cimClass) {

		if (cimClass.isAssociation()) {
			// add the class to association list
			Association association = getAssociation(cimClass.getName());
			if (association == null) {
				association = new Association(cimClass.getName());
				addAssociation(association);
			}

			// at most two Reference Properties are taken for each association
			Vector propVector = cimClass.getProperties();
			// Only the first two non-null reference properties become the two ends; a third would
			// overwrite the destination.
			int refNum = 0;
			for (int i = 0; i < propVector.size(); i++) {
				CIMProperty prop = (CIMProperty) propVector.get(i);
				if (prop.getType().isReferenceType()
						&& prop.getValue() != null ) {
					// The node is keyed by the reference value's string form, which may differ
					// from class names created elsewhere.
					Node node = getNode(prop.getValue().getValue().toString());
					if (node == null) {
						// add the node to list and the association
						node = new Node(prop.getValue().getValue().toString());
						addNode(node);
					}
					association.setNode(node);
					node.addAssociation(association);
					if (refNum == 1)
						break;
					else
						refNum++;
				}
			}

			// inherited association
			String parentAssoName = cimClass.getSuperClass();
			if (parentAssoName == null || "".equals(parentAssoName.trim()))
				return;
			else {
				Association parentAsso = getAssociation(parentAssoName);
				// A superclass seen before its own class gets a name-only placeholder. When that
				// class arrives later, the getAssociation lookup reuses the placeholder.
				if (parentAsso == null) {
					// add the parent Relationship
					parentAsso = new Association(parentAssoName);
					addAssociation(parentAsso);
				}
				association.setParentAssociation(parentAsso);
				parentAsso.addChildAsso(association);
			}
		} else {
			// node
			// add the top level node into the list
			Node node = getNode(cimClass.getName());
			if (node == null) {
				node = new Node(cimClass.getName());
				addNode(node);
			}

			String parentNodeName = cimClass.getSuperClass();
			if (parentNodeName == null || "".equals(parentNodeName.trim()))
				// top level, no update
				return;
			else {
				Node parentNode = getNode(parentNodeName);
				if (parentNode == null) {
					// add the parent node
					parentNode = new Node(parentNodeName);
					addNode(parentNode);
				}
				node.setParentNode(parentNode);
				parentNode.addChildNode(node);

			}
		}

	}

	/**
	 * This method add a new node into the node list. The passed in node can be
	 * added to the graph.
	 * 
	 * @param node
	 *            Node to be added into the model.
	 */
	public void addNode(Node node) {
		// The key is the lower-cased name, so a second node with the same name replaces the first
		// silently.
		_nodeList.put(node.getIndexName(), node);
	}

	/**
	 * This method can return node according to the passed in node name
	 * 
	 * @param nodeName
	 *            The name of the node which is to be searched.
	 * @return Node with the same name, null otherwise
	 */
	public Node getNode(String nodeName) {
		// Throws on a null name, while an unknown name returns null.
		return (Node) _nodeList.get(nodeName.toLowerCase());
	}

	/**
	 * This method can return association according to the passed in association name
	 * 
	 * @param associationName
	 *            The name of the association which is to be searched.
	 * @return association with the same name, null otherwise
	 */
	public Association getAssociation(String associationName) {
		return (Association) _associationList.get(associationName.toLowerCase());
	}

	/**
	 * This method add a new association into the association list. The passed
	 * in association can be added to the graph.
	 * 
	 * @param ass
	 *            association to be added into the model.
	 */
	public void addAssociation(Association ass) {
		_associationList.put(ass.getIndexName(), ass);
	}

	/**
	 * Print out the Node list in this graph
	 */
	public void printNodeList() {
		Iterator nodeIter = _nodeList.values().iterator();
		while (nodeIter.hasNext()) {
			Node node = (Node) nodeIter.next();
			System.out.println("Node: " + node.getName());
		}
	}

	/**
	 * Print out the association list in this graph
	 */
	public void printAssList() {
		Iterator assIter = _associationList.values().iterator();
		while (assIter.hasNext()) {
			Association ass = (Association) assIter.next();
			System.out.println("Association: " + ass.getName());
		}

	}

	/**
	 * @return Return the Top Level nodes in the Node list. Returning an empty
	 *         array if all the nodes are lower level ones.
	 */
	public Node[] getTopLevelNode() {
		List topNodeList = new ArrayList();

		Node node = null;
		Iterator nodeIter = _nodeList.values().iterator();
		while (nodeIter.hasNext()) {
			node = (Node) nodeIter.next();
			if (node.getParentNode() == null) {
				topNodeList.add(node);
			}
		}
		return (Node[]) topNodeList.toArray(new Node[0]);
	}

	/**
	 * @return Return the Top Level associations in the Association list.
	 *         Returning an empty array if all the associations are low level ones.
	 */
	public Association[] getTopLevelAssociations() {
		List topAssoList = new ArrayList();

		Association asso = null;
		Iterator assoIter = _associationList.values().iterator();
		while (assoIter.hasNext()) {
			asso = (Association) assoIter.next();
			if (asso.getParentAssociation() == null) {
				topAssoList.add(asso);
			}
		}
		return (Association[]) topAssoList.toArray(new Association[0]);

	}
	
	/**
	 * The returned list holds the SearchResults drained from the result set. Each one is also
	 * printed as it is consumed.
	 */
	public List searchShortestPaths(Node srcNode, Node dstNode) {
			List l = new ArrayList();
			
			Search search = new Search();
		SearchResultSet resultSet = search.searchShortestPaths(srcNode, dstNode);
		while (resultSet.hasMoreElements()) {
			SearchResult result = (SearchResult) resultSet
					.nextElement();
			
			l.add(result);
			System.out.println("Start Node: " + result.getSrcNode().getName());
				
			for (int i = 0; i < result.getPath().length; i++) {
				System.out.println("Path[" + i + "]: "
						+ result.getPath()[i].getName());
			}
		}

		return l;

	}

	public void buildGraphXmlImage(String fileName) throws ParserConfigurationException,
			TransformerFactoryConfigurationError, TransformerException, IOException {

		Document doc = buildXmlDoc();
		// get the root element
		Element root = doc.getDocumentElement();
		// extract top level nodes and associations
		Node[] topNodes = this.getTopLevelNode();
		Association[] topAssos = this.getTopLevelAssociations();

		Element nodeFlagElement;
		Element assoFlagElement;
		Element nodeElement;
		Element assoElement;

		// first process all the nodes
		if (topNodes != null) {
			nodeFlagElement = doc.createElement(NODE_ROOT_TAG);

			for (int i = 0; i < topNodes.length; i++) {
				nodeElement = buildNodeTree(doc, topNodes[i]);
				nodeFlagElement.appendChild(nodeElement);
			}
			root.appendChild(nodeFlagElement);
		}

		// then process all the associations
		if (topAssos != null) {
			assoFlagElement = doc.createElement(ASSO_ROOT_TAG);

			for (int i = 0; i < topAssos.length; i++) {
				assoElement = buildAssoTree(doc, topAssos[i]);
				assoFlagElement.appendChild(assoElement);
			}
			root.appendChild(assoFlagElement);
		}

		// write to a xml file
		writeXmlDoc(doc, fileName);
	}

	/**
	 * Private method to build a node tree starting from the passed in Node
	 * 
	 * @param doc
	 * @param node
	 * @return Element to be added into the node list
	 */
	private Element buildNodeTree(Document doc, Node node) {

		Element nodeElement;
		// The node name is used as an element tag, so a name that is not a legal XML name makes
		// createElement throw.
		nodeElement = doc.createElement(node.getName());

		// add the children
		Node[] childNodes = node.getChildNodes();
		if (childNodes != null) {
			for (int i = 0; i < childNodes.length; i++) {
				Element childElement = buildNodeTree(doc, childNodes[i]);
				nodeElement.appendChild(childElement);
			}
			return nodeElement;
		}
		return nodeElement;
	}

	/**
	 * Private method to build a Association tree starting from the passed in
	 * Association
	 * 
	 * @param doc
	 * @param asso
	 * @return Element to be added into the Association list
	 */
	private Element buildAssoTree(Document doc, Association asso) {

		Element assoElement;

		assoElement = doc.createElement(asso.getName());

		if (asso.getSrcNode() == null) {
			// A missing end is written as an empty attribute, which reloads as an unset end.
			assoElement.setAttribute("SourceNode", "");
		} else {
			assoElement.setAttribute("SourceNode", asso.getSrcNode().getName());
		}

		if (asso.getDstNode() == null) {
			assoElement.setAttribute("DestinationNode", "");
		} else {
			assoElement.setAttribute("DestinationNode", asso.getDstNode().getName());
		}

		// process all the children
		Association[] childAsso = asso.getchildAsso();

		if (childAsso != null) {
			for (int i = 0; i < childAsso.length; i++) {
				Element childElement = buildAssoTree(doc, childAsso[i]);
				assoElement.appendChild(childElement);
			}
			return assoElement;
		}

		return assoElement;
	}

	/**
	 * Private method used to build the initial xml document
	 */
	private Document buildXmlDoc() throws ParserConfigurationException {

		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		DOMImplementation docImpl = docBuilder.getDOMImplementation();

		// create document
		doc = docImpl.createDocument("http://vendor.example/storage/scm", "scm",
				null);
		return doc;
	}

	/**
	 * Private method to write to the file.
	 */
	private void writeXmlDoc(Document doc, String fileName)
			throws TransformerFactoryConfigurationError, TransformerException,
			IOException {

		FileWriter outXmlFile = null;
		try {
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		// Indentation is off, so the image comes out without added whitespace between elements.
		transformer.setOutputProperty("indent", "no");
		outXmlFile = new FileWriter(fileName);
		transformer.transform(new DOMSource(doc), new StreamResult(
				outXmlFile));
		}finally {
			// Closing in finally releases the file handle even when transform fails.
			if (outXmlFile != null)
			outXmlFile.close();
		}
	}
}
