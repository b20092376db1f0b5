// Stand-in for Java Advanced Imaging (javax.media.jai.ParameterBlockJAI): a ParameterBlock whose parameters are named (case ignored) after the operation's descriptor and start at its defaults.
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;

public class ParameterBlockJAI extends ParameterBlock {

    private static final long serialVersionUID = 1L;

    private final String operationName;
    private final String[] paramNames;

    public ParameterBlockJAI(String operationName) {
        this.operationName = operationName;
        ParameterListDescriptor pld = Operations.parameters(operationName);
        if (pld == null) {
            throw new IllegalArgumentException("no operation named " + operationName);
        }
        paramNames = pld.getParamNames();
        Object[] defaults = pld.getParamDefaults();
        for (int i = 0; i < paramNames.length; i++) {
            Object d = i < defaults.length ? defaults[i] : null;
            add(d == ParameterListDescriptor.NO_PARAMETER_DEFAULT ? null : d);
        }
    }

    public int indexOfParam(String name) {
        for (int i = 0; i < paramNames.length; i++) {
            if (paramNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException(operationName + " has no parameter named " + name);
    }

    public ParameterBlockJAI setParameter(String name, Object value) {
        set(value, indexOfParam(name));
        return this;
    }

    public ParameterBlockJAI setParameter(String name, int value) { return setParameter(name, Integer.valueOf(value)); }
    public ParameterBlockJAI setParameter(String name, float value) { return setParameter(name, Float.valueOf(value)); }
    public ParameterBlockJAI setParameter(String name, double value) { return setParameter(name, Double.valueOf(value)); }
    public ParameterBlockJAI setParameter(String name, long value) { return setParameter(name, Long.valueOf(value)); }
    public ParameterBlockJAI setParameter(String name, boolean value) { return setParameter(name, Boolean.valueOf(value)); }
    public ParameterBlockJAI setParameter(String name, byte value) { return setParameter(name, Byte.valueOf(value)); }
    public ParameterBlockJAI setParameter(String name, short value) { return setParameter(name, Short.valueOf(value)); }
    public ParameterBlockJAI setParameter(String name, char value) { return setParameter(name, Character.valueOf(value)); }

    public Object getObjectParameter(String name) {
        return getObjectParameter(indexOfParam(name));
    }
}
