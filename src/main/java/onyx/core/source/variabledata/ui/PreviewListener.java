package onyx.core.source.variabledata.ui;

/**
 * Told about changes in the variable data preview. A selection change in the preview arrives as a
 * selection event.
 */
public interface PreviewListener extends ISelectionChangedListener {
    public void previewChanged(PreviewEvent e);

    @Override
    public default void selectionChanged(int row, int col) {
        previewChanged(new PreviewEvent(PreviewEvent.Type.selection, row, col));
    }
}
