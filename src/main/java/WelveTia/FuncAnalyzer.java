/*
 * Watches a set of CIM classes on the server that BraviVik is connected to, and reports how their
 * instances and properties differ from a stored snapshot. checkclassname adds or removes class
 * names after checking that the class exists. storeinformation takes a fresh snapshot of every
 * watched class into a list that runs parallel to the names. compare reads the current instances
 * again, writes deleted, changed and added items to the console and the result text area, and adds
 * or drops instances in the snapshot. A connection must exist before construction,
 * storeinformation must run after the name list changes and before compare, and result must be set
 * before compare runs.
 */
package WelveTia;

import com.ibm.painter.bravivik.BraviVik;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTextArea;

import org.sblim.wbem.cim.CIMClass;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.client.CIMClient;

public class FuncAnalyzer {
	
	/**
	 * Namespace name read from the connected client; checkclassname and hasClass build class paths
	 * in it.
	 */
	private String namespace;
	private CIMClient cimClient;
	
	/**
	 * Names of the watched classes, stored trimmed by checkclassname; index i here pairs with
	 * index i in L_old_insts.
	 */
	ArrayList L_classname;
	/**
	 * One Vector of CIMInstance per watched class, in the same order as L_classname; it is
	 * refilled by storeinformation and edited in place by compare.
	 */
	ArrayList L_old_insts;
	/**
	 * Names of classes in which compare has reported any change; a name is added at most once and
	 * the list is never cleared here.
	 */
	ArrayList changed_class;
	
	/**
	 * Target for compare's report text; it starts null, so it must be assigned before compare
	 * reports a change or a failing class.
	 */
	public JTextArea result=null; 
    /**
     * Built with the no-argument constructor, which creates no window and leaves its frame null,
     * so alerts from checkclassname open with a null owner frame.
     */
    ConnectionDialog connectDialog;

	/**
	 * Needs an existing connection in BraviVik. The client and namespace are captured once, here.
	 */
	public FuncAnalyzer()
	{
		namespace=BraviVik.getCIMClient().getNameSpace().getNameSpace();
		cimClient=BraviVik.getCIMClient();
		
		L_classname =new ArrayList();
		L_old_insts =new ArrayList();
		changed_class =new ArrayList();
		
	}
	
	/**
	 * Adds (command 1) or removes (command 2) a class name after confirming the class exists,
	 * returning 0 on success and 1 when an alert was shown; any other command does nothing and
	 * returns 0 once the class is found. For example, checkclassname(" Disk ", 1) stores "Disk",
	 * and repeating that call alerts and returns 1.
	 */
	public  int checkclassname(String classcase,int command)
	{
		// A fresh owner is made on each call and is only passed to AlertDialog.
		connectDialog = new ConnectionDialog();
	    int returnValue = 0;
		CIMObjectPath cop = new CIMObjectPath(classcase,namespace);
			
		 try{
			 
			    // Any exception here, including a missing class, lands in the catch below and
			    // returns 1 with the not-found alert.
			    CIMClass TargetClass = cimClient.getClass(cop,false);
			    if (TargetClass != null)
			    {
			       if (command ==1)
			        {
			          // The trimmed name is what is checked and stored, so names that differ only
			          // by surrounding spaces count as duplicates.
			          if (!L_classname.contains(classcase.trim()))
			            {
			              L_classname.add(classcase.trim());
			              System.out.println("The class: <" + classcase.trim() + "> has been added.");
			            }
			          else
			            {
			            System.out.println(" This class : <" + classcase.trim() + "> has already been added!  ");
			            new ConnectionDialog.AlertDialog(connectDialog, "This calss : " + classcase.trim() + " has already been added!  ");
			           returnValue=1;
			            }
			        }
			      else if (command == 2)
			        {	      
			          if (L_classname.contains(classcase.trim()))
			           {
			              int index = L_classname.indexOf(classcase.trim());
			              L_classname.remove(index);
			              // A class added after the last storeinformation has no snapshot yet:
			              // with names [A, B] and snapshots [vA], removing B (index 1) drops only
			              // the name, since 1 is not below size 1.
			              if (index < L_old_insts.size())
			                  L_old_insts.remove(index);
			              System.out.println("The class: <" + classcase.trim() + "> has been deleted.");
			              
			            }
			          else
			            {
			              System.out.println("This class : <" + classcase.trim() + "> is not in the pool to be monitored!  ");
			             new ConnectionDialog.AlertDialog(connectDialog, "This class : <" + classcase.trim() + "> is not in the pool to be monitored!  ");
			             returnValue=1;
			            }
			        }
			    }
			 
			 
			 else 
			{	
			   System.out.println("The class: <" + classcase + "> can not be found!");   
			   new ConnectionDialog.AlertDialog(connectDialog, "This calss :" + classcase + " can not be found! ");
			  returnValue=1;
			}
	
			 }
			    catch (Exception ex)
			    {
			   System.out.println("The class: <" + classcase + "> can not be found!");
			  new ConnectionDialog.AlertDialog(connectDialog, "This calss : " + classcase + " can not be found! ");
			  returnValue=1;
			 }
		return returnValue;
		}
	/**
	 * Reports whether the class can still be fetched; any exception from getClass counts as the
	 * class being gone.
	 */
	private boolean hasClass(String className){
		
		CIMObjectPath cop = new CIMObjectPath(className,namespace);
		
		try
    	{
			cimClient.getClass(cop);
    	}
    	catch (Exception ex)
    	{
    		System.out.println("The class: <" +className + "> has been deleted by others!");
    		
    		return false;
    	}
    	return true;
	}

	/**
	 * Rebuilds every snapshot from scratch and drops names whose class no longer exists, so
	 * afterwards L_old_insts holds one Vector per remaining name in the same order.
	 */
	public void storeinformation()
	{
		if (!L_old_insts.isEmpty())
			L_old_insts.clear();

		for ( int i=0;i<L_classname.size();i++)
		{
			String classname = (String)L_classname.get(i);
		
			//check if this cimclass is still in the cimserver and can get the object path
			if(! hasClass(classname) )
			{
				// Removing shifts the next name into slot i, so i is stepped back to visit it.
				L_classname.remove(i);
				i--;
				continue;
			}

			try
			{
			Vector old_insts = new Vector();
			// Reads all instances of the class through the shared client; the path carries only
			// the class name.
			Enumeration enu_old_insts = cimClient.enumerateInstances(new CIMObjectPath(classname),true);
    	     while(enu_old_insts.hasMoreElements())
    	        {	
    		       	old_insts.add(enu_old_insts.nextElement()); 
    	        }
    	     L_old_insts.add(old_insts);
    	     System.out.println(" Class :<"+classname+"> are being monitored !" );
			}
			catch (Exception ex)
			{
				// If enumeration fails, an empty Vector keeps L_old_insts aligned with L_classname,
				// so the next compare reports this class's instances as added.
				System.out.println("Something wrong happened when store information of class : <" + classname + "> !");
				L_old_insts.add(new Vector());
				classname=null;
			}
				
		}
	}
	
	/**
	 * For each watched class, matches stored instances to current ones by object path and reports
	 * deleted, changed and added instances and properties. Deleted instances leave the snapshot
	 * and added ones join it, so the next compare does not report them again. An exception in one
	 * class is reported and the loop moves on to the next class.
	 */
	public void compare() 
	{
		System.out.println("The result is as following : ");
		    for (int i=0;i<L_classname.size();i++)
			{
				String classname = (String)L_classname.get(i);
				System.out.println("\n Class : "+classname);

				// Both flags are reset for each class; difference only decides whether "Nothing
				// changed" is printed.
				int match = 0;
				int difference=0;
				
				//this class has been deleted by others
				if(! hasClass(classname) )
				{
					// The name and its snapshot are removed together to keep the indexes aligned;
					// with names [A, B] and A gone, i drops to -1 and the loop's increment
					// revisits slot 0, which now holds B.
					L_classname.remove(i);
					if (i < L_old_insts.size())
						L_old_insts.remove(i);
					i--;
					continue;
				}

				try
				{
				    // Throws when this name has no snapshot, which the catch below reports for
				    // this class only.
				    Vector vet_old_insts = (Vector)L_old_insts.get(i);
				    // A copy is enumerated, so removing a deleted instance below skips none.
				    Enumeration old_insts = ((Vector)vet_old_insts.clone()).elements();
		    		    
				    while (old_insts.hasMoreElements())
			    	{
			    		CIMInstance old_inst = (CIMInstance)old_insts.nextElement(); 
			    		System.out.println("the fix old one : "+old_inst.getObjectPath());  
			    			    		 
			    		 match=0;
			    		 // The current instances are enumerated again for every stored instance,
			    		 // so each old instance costs one server enumeration.
			    		 Enumeration new_insts = cimClient.enumerateInstances(new CIMObjectPath(classname),true);
			    		    
			    		 while(new_insts.hasMoreElements())
			    		 {   
			    			   CIMInstance new_inst = (CIMInstance)new_insts.nextElement();
			    			   System.out.println("the new one: "+new_inst);
			    			    
			    			   //judge if the object path of the two instance is equal
			    			   if (new_inst.getObjectPath().equals(old_inst.getObjectPath()))
			    			   {
			    				 //list all the property of the instance
			    				 Vector old_propertys = old_inst.getAllProperties();
			    				 Vector new_propertys = new_inst.getAllProperties();
			    					   
			    					    
			    				 //if the two instances differ, check their properties
			    				 if (!new_inst.equals(old_inst))
			    				 {   
			    					 // Reached only when the two instances are not equal; the
			    					 // property loops below then name what differs.
			    					 System.out.println("The property of instance : <"+old_inst.getObjectPath()+"> has been changed :");
			    					 result.append("\r\nClass : "+classname+" : The property of instance : <"+old_inst.getObjectPath()+"> has been changed : \r\n");  
			    					   
			    					 if(! changed_class.contains(classname) )
			    					 {
			    				        changed_class.add(classname); 
			    					 }
			    					  
	                               
			    					 //A.search in the fix old_property                            
			    					 for (int j=0;j<old_propertys.size();j++)
			    					 {
			    						 CIMProperty old_property = (CIMProperty)old_propertys.elementAt(j);
			    						 System.out.println("the fix old property : "+old_property);
			    						   		
			                                // Set when the new instance has a property with the
			                                // same name.
			                                int property_match=0;                   		
			    						   		//a.1 ,search in the fix new property
			    						for (int k=0;k<new_propertys.size();k++)
			    						{
			                                  CIMProperty new_property = (CIMProperty)new_propertys.elementAt(k);
					    						        			    					   
			    					      //same property found, compare the values
			    					      if (old_property.getName().equals(new_property.getName()))
			    					      {    
			    					        property_match=1;
			                                   
			    					        // Both values null, or equal non-null values, fall
			    					        // through all three branches and report nothing.
			    					        if ((old_property.getValue()!=null && new_property.getValue()!=null) &&!old_property.getValue().equals(new_property.getValue()))
			    					        {             					   
			    					    	   System.out.println("property :<"+old_property.getName()+"> has been changed from "+old_property.getValue()+" to "+new_property.getValue());
			    					    	   result.append(" The property :<"+old_property.getName()+"> has been changed from "+old_property.getValue()+" to "+new_property.getValue()+"  \r\n");
			    					    	   difference=1;  
			    					    	   old_property.setValue(new_property.getValue());
			    					        }
			    					        else if (old_property.getValue()!=null && new_property.getValue()==null)
			    					        {
			    					        	System.out.println("property :<"+old_property.getName()+">'s value : "+old_property.getValue()+" has been deleted ");
			    					        	result.append(" The property :<"+old_property.getName()+">'s value : "+old_property.getValue()+" has been deleted  \r\n");
			    					        	difference=1;
			    					        	old_property.setValue(null);
			    					        	
			    					        }
			    					        else if (old_property.getValue()==null && new_property.getValue()!=null)
			    					        {
			    					        	System.out.println("property :<"+new_property.getName()+">'s value : "+new_property.getValue()+" has been added ");
			    					        	result.append(" The property :<"+new_property.getName()+">'s value : "+new_property.getValue()+" has been added  \r\n");
			    					        	difference=1;
			    					        	old_property.setValue(new_property.getValue());
			    					        		
			    					        }
			    					        
			    					        // Only the first property with a matching name is
			    					        // compared.
			    					        break;
			    					           
					    					   
			    					      }
			    					     
			    				}          					   
			    						   					   
			    				// if has deleted, print it and delete it in old propertys
			    				if (property_match==0)
			    				{
			    					// No property with this name is left in the new instance.
			    					System.out.println("The property :<"+old_property+"> has been deleted");
			    					result.append(" The property :<"+old_property+"> has been deleted  \r\n");
									difference=1;
			    					old_propertys.remove(old_property);
			    					// Stepping j back after removal keeps the next property from being skipped.
			    					j--;
			    					 
			    				}
			    						   
			    			}
			    				   
					   
			    		   //b. compare in the fix new property with the fix old property to find whether some properties has been added (with out deleted or changed)
			    			for (int j=0;j<new_propertys.size();j++)
			    			{
			    					CIMProperty new_property = (CIMProperty)new_propertys.elementAt(j);
			    					        		   
			    			     // Step B runs after step A has removed vanished properties from
			    			     // old_propertys, so a new property with no name match there is
			    			     // reported as added.
			    			     int property_match=0;
			    					   		
			    					   		//b.1 ,search in the fix old property
			    					   for (int k=0;k<old_propertys.size();k++)
			    					   {
			    					    CIMProperty old_property = (CIMProperty)old_propertys.elementAt(k);
			    					   		   
			    			         if (old_property.getName().equals(new_property.getName()))
			    			         {
			    			        	 property_match=1;
			    			        	 break;
			    			         } 
			    					}
			    					  	        		   
			    			    //if it has been added, print it and add it to old propertys
			    			    if (property_match==0)
			    			    {
			    				   System.out.println("The property :<"+new_property+"> has been added");
			    				   result.append(" The property :<"+new_property+"> has been added  \r\n");
			    				   difference=1;
			    				   old_propertys.add(new_property);   	 	
			                    }
			       		   
			    			}
                            
			    			}//end changed properties checking 
			    					   
			    				   
			    	   // Once the paths match, the search through current instances stops and the
			    	   // stored instance is kept.
			    	   match =1;
			    	   break;
			           } 
			       }
			    		   
			    	  //the old one destroyed
			    	  if (match==0)
			    	  {
			    		  //has been destroyed
			    		  System.out.println("The Instance : <"+old_inst.getObjectPath()+"> has been deleted");
			    		  result.append("\r\nClass : "+classname+" : The Instance : <"+old_inst.getObjectPath()+"> has been deleted  \r\n");
			    		  if(! changed_class.contains(classname) )
	    				      {
	    					     changed_class.add(classname); 
	    				      } 
			    		  
			    		  difference=1;
			    		  // Removed from the real snapshot rather than the clone being enumerated,
			    		  // so later passes no longer see it.
			    		  vet_old_insts.remove(old_inst);
			    		   
			    	  }
			    	   
			    		  
			       }
						   
					   
			     // The nth path is paired with the nth full instance from a second enumeration, so
			     // the two enumerations are advanced together.
			     Enumeration new_insts_name = cimClient.enumerateInstanceNames(new CIMObjectPath(classname));
			     Enumeration new_insts = cimClient.enumerateInstances(new CIMObjectPath(classname));
			     //C. search in the fix new, print the new added , and add it to the old fix 			    		    
			     while(new_insts_name.hasMoreElements())
			     {   match =0;
			    			 
			         CIMObjectPath new_inst_cop = (CIMObjectPath)new_insts_name.nextElement();
			         CIMInstance new_inst = (CIMInstance)new_insts.nextElement();
			         System.out.println("the fix new one: "+new_inst_cop); 
			    		    	  
			         // The snapshot is read after the deletions above, so deleted instances cannot
			         // match a current path.
			         old_insts = vet_old_insts.elements();
			         while ( old_insts.hasMoreElements())
			    	 {	    		    	   
			    		CIMInstance old_inst = (CIMInstance)old_insts.nextElement();
			    		System.out.println("the old one : "+old_inst.getObjectPath());
			    		    	      
			    		//judge if the object path of the two instance is equal
			    		   if (new_inst_cop.equals(old_inst.getObjectPath()))
			    		   {	    		    	  
			    			   match =1;
			    		 	   break;
			    		   } 			  
			    	 } 
			    	   
			         //if it is added last, add it to the old
			         if (match ==0)
			         {	 
			           System.out.println("The Instance : <"+new_inst_cop+"> has been added");
			           result.append("\r\nClass : "+classname+" : The Instance : <"+new_inst_cop+"> has been added  \r\n");
			           if(! changed_class.contains(classname) )
   				      {
   					     changed_class.add(classname); 
   				      } 
			    	   difference=1;
			    	   // The new instance joins the snapshot, so the next compare treats it as
			    	   // existing and checks its properties.
			    	   vet_old_insts.add(new_inst);
			    		    	     
			         }
			    }
			    			  
			    // "Nothing changed" goes only to the console; result gets no line for an unchanged
			    // class.
			    if (difference==0)
			    {
			    	System.out.println("Nothing changed");
			    }
				}
				catch (Exception ex)
				{
					// A failure stops work on this class only; whatever was already reported for
					// it stays in result.
					System.out.println("Something wrong in class : <"+classname+"> !") ;
					result.append("Something wrong in class : <"+classname+"> !  ") ;
				}
			}
  
	}
}
