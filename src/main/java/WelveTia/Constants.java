package WelveTia;

/**
 * Shared file, class and directory names used by the tool.
 */
public class Constants{

    /*
     * name of the configuration file holding the previous connection information
     */
    public static final String PROPERTY_FILE =  "config.properties";
    
    /*
     * name of the root class for generating the tree
     * 
     */
    public static final String BASIC_CLASS_NAME = "CIM_ManagedElement";
    
    /*
     * directory holding the classes of the cimom
     */
    public static final String CIMOM_CLASSES_DIRECTORY = "CIMOMClasses";
}
