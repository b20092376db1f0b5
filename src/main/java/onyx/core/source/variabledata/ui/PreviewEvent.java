package onyx.core.source.variabledata.ui;

/**
 * A change in the variable data preview.
 */
public class PreviewEvent {
    /**
     * What changed in the preview.
     */
    public enum Type {
        /** Another element was selected. */
        selection
    }

    private final Type type;
    private final int row;
    private final int column;

    public PreviewEvent(Type type, int row, int column) {
        this.type = type;
        this.row = row;
        this.column = column;
    }

    public Type getType() {
        return type;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
