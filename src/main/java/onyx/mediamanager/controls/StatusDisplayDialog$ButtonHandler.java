package onyx.mediamanager.controls;

import onyx.framework.ui.BasicDialog;

/** Handles the dialog buttons of a StatusDisplayDialog. */
class StatusDisplayDialog$ButtonHandler implements BasicDialog.DialogListener {
      StatusDisplayDialog$ButtonHandler(StatusDisplayDialog dialog) {
        this.dialog = dialog;
      }
      /**
       * Hides the dialog instead of disposing it, so the owner can read acceptPressed afterwards.
       */
      public void accept() {
        dialog.acceptPressed = true;
        dialog.showDialog(false);
      }
      public void cancel() {
        // Cancel stops the print through the panel first, then hides the dialog.
        dialog.panel.cancelPrint();
        dialog.showDialog(false);
      }
      public void help() { }

  final StatusDisplayDialog dialog;
}
