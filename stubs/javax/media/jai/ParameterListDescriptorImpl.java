// Stand-in for Java Advanced Imaging (javax.media.jai.ParameterListDescriptorImpl): a parameter list given by arrays.
package javax.media.jai;

public class ParameterListDescriptorImpl implements ParameterListDescriptor, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final String[] names;
    private final Class<?>[] classes;
    private final Object[] defaults;

    public ParameterListDescriptorImpl(Object descriptor, String[] paramNames, Class<?>[] paramClasses,
            Object[] paramDefaults, Object[] validParamValues) {
        this.names = paramNames == null ? new String[0] : paramNames.clone();
        this.classes = paramClasses == null ? new Class<?>[names.length] : paramClasses.clone();
        this.defaults = paramDefaults == null ? new Object[names.length] : paramDefaults.clone();
    }

    public int getNumParameters() { return names.length; }
    public String[] getParamNames() { return names.clone(); }
    public Class<?>[] getParamClasses() { return classes.clone(); }
    public Object[] getParamDefaults() { return defaults.clone(); }
}
