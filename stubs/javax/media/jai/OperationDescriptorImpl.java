// Stand-in for Java Advanced Imaging (javax.media.jai.OperationDescriptorImpl): an operation descriptor built from resource strings, modes, sources and parameter arrays.
package javax.media.jai;

public abstract class OperationDescriptorImpl implements OperationDescriptor, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    protected final String[][] resources;
    protected final String[] supportedModes;
    private final int numSources;
    private final ParameterListDescriptor pld;

    public OperationDescriptorImpl(String[][] resources, String[] supportedModes, String[] sourceNames,
            Class<?>[][] sourceClasses, ParameterListDescriptor pld) {
        this.resources = resources;
        this.supportedModes = supportedModes;
        this.numSources = sourceNames == null ? 0 : sourceNames.length;
        this.pld = pld != null ? pld : new ParameterListDescriptorImpl(null, null, null, null, null);
    }

    public OperationDescriptorImpl(String[][] resources, String[] supportedModes, int numSources, String[] paramNames,
            Class<?>[] paramClasses, Object[] paramDefaults, Object[] validParamValues) {
        this.resources = resources;
        this.supportedModes = supportedModes;
        this.numSources = numSources;
        this.pld = new ParameterListDescriptorImpl(null, paramNames, paramClasses, paramDefaults, validParamValues);
    }

    /** The "GlobalName" resource. */
    public String getName() {
        for (String[] r : resources) {
            if ("GlobalName".equals(r[0])) {
                return r[1];
            }
        }
        return null;
    }

    public String[] getSupportedModes() {
        return supportedModes.clone();
    }

    public ParameterListDescriptor getParameterListDescriptor(String modeName) {
        return pld;
    }

    public int getNumSources() {
        return numSources;
    }
}
