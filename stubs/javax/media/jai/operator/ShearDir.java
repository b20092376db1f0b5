// Stand-in for Java Advanced Imaging (javax.media.jai.operator.ShearDir): the direction of the "Shear" operation.
package javax.media.jai.operator;

public final class ShearDir implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public static final ShearDir HORIZONTAL = new ShearDir("HORIZONTAL", 0);
    public static final ShearDir VERTICAL = new ShearDir("VERTICAL", 1);

    private final String name;
    private final int value;

    private ShearDir(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public int getValue() { return value; }
    public String toString() { return name; }
}
