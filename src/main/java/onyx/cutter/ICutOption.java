package onyx.cutter;

/**
* provides a global mechanism to represent a cut option
*/
public interface ICutOption {

    /**
    * gets the option name, should be unique within the CutOption domain
    * @return option name
    */
    public String getOptionName();
    
    /**
     * specifies a display name for an option
     * @return dislay name of option
     */
    public String getOptionValue();


}
