package onyx.cutter;

import java.io.File;
import java.util.Collection;

/**
 * A cutter type acts as a factory and registry for named cutter instances, and can be ordered
 * among other types.
 */
public interface ICutterType extends Comparable<ICutterType>{

    /**
    * gets the manufacturers model name
    * @return model name
    */
    String getModelName();
    
    /**
    * gets unique ID of the model name
    * @return model ID
    */
    String getModelID();
    
    /**
     * Creates an ICutter object and names this object
     * @param instanceName name of the ICutter
     * @return an ICutter
     */
    ICutter createCutterInstance(String instanceName);

    /**
     * An instance can be removed either by its name or by the instance itself.
     */
    void deleteCutterInstance(String instanceName);
    void deleteCutterInstance(ICutter cutter);
    /**
    * gets all the ICutter objects associated
    * with this ICutterType.
    * @return collection of ICutter objects
    */
    Collection<ICutter> getCutterInstances();
    
    
    /**
     * Creates and returns a cutterConstraint object
     * @param constraintname name of the constraint
     * @return cutter constraints
     */
    CutterConstraints createCutterConstraints(String constraintname);


    /**
     * Copies a setting file to the cutters instance.
     *
     * @param settingFile setting file
     */
    void useSettings(File settingFile);


    /**
     * gets the pshop prefix of this cutter.
     * @return pshop prefix
     */
    String getPShopID();

    /**
     * This returns the port number configured for this type.
     */
    int getPortNum();


    /**
     * tells if the cutter is a flatbed cutter
     * @return true if flatbed
     */
    boolean isFlatbed();
    
}
