// Stand-in for Java Advanced Imaging (javax.media.jai.ParameterListDescriptor): names, classes and defaults of an operation's parameters.
package javax.media.jai;

public interface ParameterListDescriptor {

    /** Default of a parameter that has none: the caller must set it. */
    Object NO_PARAMETER_DEFAULT = new Object() {
        public String toString() {
            return "NO_PARAMETER_DEFAULT";
        }
    };

    int getNumParameters();

    String[] getParamNames();

    Class<?>[] getParamClasses();

    Object[] getParamDefaults();
}
