package com.ibm.painter.search.component;

import java.util.List;

import org.sblim.wbem.client.CIMClient;

/**
 * A thread to load MOF. 
 * Timers is defined within this class to decide if a new image is to be loaded.
 * The local XML image file is loaded once at start-up before loading from the provider.
 **/
public class MofLoader extends Thread {

	public static int LOADING_INTERVAL = 1000 * 60; // one minute interval

	private static final String imageFile = "image.xml";

	private volatile boolean readyFlag = false;

	private MofGraph graph = new MofGraph();

	private volatile MofGraph readyGraph = new MofGraph();

	private CIMClient client = null;

	private int loadInterval = LOADING_INTERVAL;

	/**
	 * Constructor
	 * 
	 * @param client
	 *            WBEM client used to load the mof
	 * 
	 */
	public MofLoader(CIMClient client) {
		super();
		this.client = client;
		// The thread starts from inside the constructor, so run can begin before anyone calls
		// setLoadInterval.
		start();
	}

	public void setLoadInterval(int loadInterval) {
		this.loadInterval = loadInterval;

	}

	@Override
	public void run() {
		try {
			// This first load is from the file the previous run wrote, which gives search results
			// before the slower provider load finishes.
			readyGraph.loadFromXmlImage(imageFile);
			readyFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Fail to load from local image file.");
		}

		while (true) {
			graph.loadFromProvider(client);
			try {
				graph.buildGraphXmlImage(imageFile);
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Fail to write to local image file.");
			}
			// The swap hands out a fully built graph, and a fresh one is built next time.
			readyGraph = graph;
			readyFlag = true;
			graph = new MofGraph();
			try {
				// An interrupt cuts the wait short but does not stop the loop.
				sleep(loadInterval);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * @return If the MOF graph has been created at least one time.
	 */
	public boolean isReady() {
		return readyFlag;
	}

	/**
	 * The function used to find association on given source, destination node.
	 * 
	 * @param srcNodeName
	 *            start of the path
	 * @param dstNodeName
	 *            end of the path
	 * @return the list of path between start and end Node stored in the
	 *         association model
	 */
	public List searchAssociation(String srcNodeName, String dstNodeName) throws NodeNotFoundException {
		// If not ready yet, getGraph returns null and this line throws NullPointerException.
		MofGraph tempGraph = getGraph();
		Node srcNode = tempGraph.getNode(srcNodeName);
		Node dstNode = tempGraph.getNode(dstNodeName);
		if (srcNode != null && dstNode != null) {		
			// The search runs on the graph the nodes were looked up in.
			return tempGraph.searchShortestPaths(srcNode, dstNode);
		} else {
			throw new NodeNotFoundException("Node not found");
		}
	}

	public void printNodeList() {
		getGraph().printNodeList();
	}



	private MofGraph getGraph() {

		if (readyFlag) {
			return readyGraph;
		} else
			return null;

	}

}
