// Stand-in for Java Advanced Imaging (javax.media.jai.OperationDescriptor): what an operation is called and which parameters it takes.
package javax.media.jai;

public interface OperationDescriptor {

    /** Default of a parameter that has none: the caller must set it. */
    Object NO_PARAMETER_DEFAULT = ParameterListDescriptor.NO_PARAMETER_DEFAULT;

    String getName();

    ParameterListDescriptor getParameterListDescriptor(String modeName);

    int getNumSources();
}
