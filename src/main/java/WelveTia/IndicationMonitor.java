package WelveTia;

import com.ibm.painter.bravivik.BraviVik;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTextArea;

import org.sblim.wbem.cim.CIMClass;
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.indications.CIMEvent;
import org.sblim.wbem.client.indications.CIMListener;

/**
 * This class is used for monitor and detect the Indications.
 * Indication monitor feature pend this thread operate until someIndication happened
 * and use the stored and changed informations to detect active providers of all trackeble indications
 *
 */
public class IndicationMonitor extends BraviVik{

	/**
	 * No setup is done here; the thread, listener and server objects are created only when
	 * starttomonitor runs.
	 */
	public IndicationMonitor(){
	}

    /**
     * Shared monitor object. The monitor thread waits on it and the listener notifies on it, so
     * both must use this same reference.
     */
    private Object _lock = new Object();
    private CIMClient  cimClient = null;
    IndicationMonitor.IndicationThread t = null;
    public JTextArea result = null;

    /**
     * Names of the classes to watch, read as strings by getFilter. If this is empty, no filters
     * are found and no subscriptions are made.
     */
    ArrayList indication_class = new ArrayList();
    /**
     * Object path of the listener destination created on the server. createSubscription uses it as
     * every Handler, and cleanup deletes it.
     */
    CIMObjectPath hop = null;
    ArrayList L_subOp = new ArrayList();
    ArrayList L_fop = new ArrayList();
    FuncAnalyzer Analyze = new FuncAnalyzer();


    /**
     * Function is used to start a thread to monitor the indication pended information
     * Indication monitor feature runs under a separated Thread
     * and appends the received indications to the result Text Area
     * starttomonitor is the action of monitor button
     */
    public void starttomonitor(){

    	// Each call starts a new thread, and t keeps only the latest one.
    	t = new IndicationMonitor.IndicationThread(this);
    	t.start();
    }


    /**
     * Implement the thread of indication monitor
     * This thread inherited from the basic Java.lang.Thread *
     */

    private static class IndicationThread extends Thread{

    	final IndicationMonitor monitor;

    	IndicationThread(IndicationMonitor monitor){
    		this.monitor = monitor;
    	}

        public void run(){

            try {
                // The listener must be registered with the client before getIndicationListener is
                // asked for its destination instance.
                IndicationMonitor.InternalListener internalListener = monitor.new InternalListener();
                BraviVik.getCIMClient().addCIMListener(internalListener);
                CIMInstance listenerInstance = BraviVik.getCIMClient().getIndicationListener(internalListener);
				listenerInstance.setProperty("CreationClassName", new CIMValue("CIM_ListenerDestinationCIMXML",CIMDataType.getPredefinedType(CIMDataType.STRING)));
				listenerInstance.setProperty("SystemCreationClassName", new CIMValue(null,CIMDataType.getPredefinedType(CIMDataType.STRING)));
				listenerInstance.setProperty("SystemName", new CIMValue(null,CIMDataType.getPredefinedType(CIMDataType.STRING)));

                // Creates the handler on the server. This must happen before createSubscription,
                // which references hop.
                monitor.hop = BraviVik.getCIMClient().createInstance(new CIMObjectPath(), listenerInstance);

                // Filters must be collected into L_fop before subscriptions are created from them.
                getFilter();
                createSubscription();

                System.out.println("Waiting for indication...");
                monitor.result.append("Start to Monitor the indication in CIMON ... \r\n");

                // Pend the indication
                synchronized (monitor._lock) {
                    monitor._lock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Collect the filter instances of every monitored indication class.
        private ArrayList getFilter() throws Exception
        {
    		for(int i=0; i<monitor.indication_class.size();i++){
    			String filterClassName =  monitor.indication_class.get(i).toString();
    			CIMClass filterClass = BraviVik.getCIMClient().getClass(new CIMObjectPath(filterClassName));
    			CIMInstance filterInstance = null;
    			CIMObjectPath fop = filterClass.getObjectPath();

    			try {
    		
    				// A CIMException here skips only this class. An exception from getClass above
    				// goes up and stops run before any subscription is made.
    				Enumeration insts = BraviVik.getCIMClient().enumerateInstances(new CIMObjectPath(filterClassName), true);
    				while (insts.hasMoreElements()) {

    					filterInstance = (CIMInstance) insts.nextElement();

    					fop = filterInstance.getObjectPath();


    					// Filters that several classes share are kept once, so each gets only one
    					// subscription.
    					if (!monitor.L_fop.contains(fop)) {
    						monitor.L_fop.add(fop);
    						System.out.println(fop);

    					}

    				}
    			} catch (CIMException e) {
    				e.printStackTrace();
    			}
    		}

    		return monitor.L_fop;
    	}

        //Create subscriptions for all target filters
        private ArrayList createSubscription() throws Exception {
    		String subscriptionClassName = "CIM_IndicationSubscription";
    		CIMObjectPath op = new CIMObjectPath(subscriptionClassName);
    		CIMClass subscriptionClass = BraviVik.getCIMClient().getClass(op);
    		// One instance is reused for every filter. Filter and Handler are overwritten before
    		// each createInstance.
    		CIMInstance subscriptionInstance = subscriptionClass.newInstance();

    		CIMObjectPath sop = null;

    		for(int i=0; i<monitor.L_fop.size(); i++){

    			subscriptionInstance.setProperty("Filter", new CIMValue(monitor.L_fop.get(i),
    					new CIMDataType(CIMDataType.REFERENCE)));
    			subscriptionInstance.setProperty("Handler", new CIMValue(monitor.hop,
    					new CIMDataType(CIMDataType.REFERENCE)));
    			System.out.println(new CIMObjectPath());
    			sop = BraviVik.getCIMClient().createInstance(new CIMObjectPath(), subscriptionInstance);
    			
    			// Only distinct returned paths are recorded, and cleanup deletes exactly these.
    			if(!monitor.L_subOp.contains(sop)){
    				monitor.L_subOp.add(sop);
    				System.out.println(sop);    				
    			}
    		}


    		return monitor.L_subOp;
    	}
    }



    /**
     * Function is used to clean/disable the monitor
     * Delete subscriptions and listener, and clear the buffer
     */
    public void cleanup() {
		try {
			System.out.println("Going to delete the Subscription...");
			// Subscriptions are deleted before the handler they reference. If any delete throws,
			// the rest are skipped and both lists keep their contents.
			for(int i=0; i<L_subOp.size();i++){
				CIMObjectPath subscription = (CIMObjectPath) L_subOp.get(i);
				BraviVik.getCIMClient().deleteInstance(subscription);
				System.out.println("Deletion subscription is finished!");
			}
			BraviVik.getCIMClient().deleteInstance(hop);
			L_subOp.clear();
			L_fop.clear();
		} catch (Exception ce) {
			ce.printStackTrace();
		}
	}

    /**
     * Implement the action for the indication received
     * Store in the reception Text Area
     * pass the changed class/indicationName to the detection buffer for further detection
     */
    private class InternalListener implements CIMListener {

        public void indicationOccured(CIMEvent event) {
            // notifyAll runs under the lock, as Java requires. The waiting thread resumes only
            // after this block releases the lock.
            synchronized (_lock) {
                _lock.notifyAll();
                System.out.println(event.getIndication());
                // Converts line breaks to CRLF to match the other text in the result area.
                String inResult = event.getIndication().toString().replaceAll("\n", "\r\n");
                result.append(inResult);
                System.out.println(event.getIndication().getClassName());
                System.out.println(event.getIndication().getObjectPath());
                // Each indication class name is added to Analyze.changed_class once, however many
                // indications arrive.
                if(!Analyze.changed_class.contains(event.getIndication().getClassName()))
                {
                	Analyze.changed_class.add(event.getIndication().getClassName());
                }
            }
        }
    }

}
