package onyx.mediamanager.controls;

/** Status panel listener of a StatusDisplayDialog; ignores all events. */
class StatusDisplayDialog$Handler implements StatusDisplayPanel.StatusDisplayPanelListener {
    StatusDisplayDialog$Handler(StatusDisplayDialog dialog) {
      this.dialog = dialog;
    }
    /**
     * Both events are ignored, so closing or cancelling from the panel does not change this
     * dialog.
     */
    public void close() {}
    public void cancel() {

    }

  final StatusDisplayDialog dialog;
}
