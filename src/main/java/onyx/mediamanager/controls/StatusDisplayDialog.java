package onyx.mediamanager.controls;

import java.awt.Dimension;

import javax.swing.BorderFactory;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;

//---------------------------------------------------------------------------

/**
 * A dialog that shows status for objects that are processing some back-end
 * operation.
 */
@LanguageResourceKey ("mediamanager/controls")
public class StatusDisplayDialog extends BasicDialog {
  
  //-------
  // Members
  //-------
  
  StatusDisplayPanel panel;
  // Stays true once set; no code shown resets it between displays.
  boolean acceptPressed = false;
  
  //----------
  // Constructor
  //----------
  
  public StatusDisplayDialog() {
    
    // Super
    super(OnyxApp.getOwningFrame(), true);
    
    // Initialize UI
    
    initUI();
    
    // Construct the panel
    
    panel = new StatusDisplayPanel(new Handler(this));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.setPreferredSize(new Dimension(400, 100));
    // Only the dialog's own Cancel button is shown; the panel's cancel button is hidden so there
    // are not two.
    panel.setCancelVisible(false);
    setView(panel);
  }
  
  /** Initializes all the ui elements. */
  private void initUI() {
    
    setIconsOnButtons(false);
    // Accept is hidden, so the only button is Cancel; acceptPressed can be set only if the accept
    // action is triggered in some other way.
    setAcceptVisible(false);
    setCancelVisible(true);
    
    setDefaultButton(0);
    // Keeps the dialog alive after a button press; the handlers just hide it, so it can be shown
    // again.
    setDisposeOnAction(false);
    
    setTitle(getString("print_image"));
    setListener(new ButtonHandler(this));
  }
  
  /** True if the ACCEPT button was pressed during last display. */
  public boolean acceptPressed() { return acceptPressed; }
  //----------
  // Showable
  //----------
  
  /** Shows the dialog. */
  public void showDialog(boolean modal) {
    super.showDialog(modal);
  }
  
  /** Sets the dialog visibility. */
  public void setVisible(boolean visible) {
    super.setVisible(visible);
  }
  
  //-----------------
  // Convenience methods
  //-----------------

  /** Sets the display status. */
  public void setStatus(StatusDisplayPanel.DisplayStatus status) { panel.setStatus(status); }

  /** Sets the straight-text message line. */
  public void setMessage(String message_) { panel.setMessage(message_); }

  /** Sets the current job number. */
  public void setCurrentJobNumber(int currentJobNumber_) { 
    panel.setCurrentJobNumber(currentJobNumber_); 
  }

  /** Sets the number of jobs. */
  public void setNumberOfJobs(int numberOfJobs_) { 
    panel.setNumberOfJobs(numberOfJobs_); 
  }
  
  /** Bump the current jobs number. */
  public void incrementCurrentJobNumber() { panel.incrementCurrentJobNumber(); }
  
  /** Sets whether the progress display is indeterminate. */
  public void setIndeterminate(boolean indeterminate_) { panel.setIndeterminate(indeterminate_); }

  /** Sets the total percentage completed. */
  public void setTotalPercentageCompleted(double totalPercentageCompleted_) { 
    panel.setTotalPercentageCompleted(totalPercentageCompleted_); 
  }

  /** Sets the current job percentage completed. */
  public void setJobPercentageCompleted(double jobPercentageCompleted_) { 
    panel.setJobPercentageCompleted(jobPercentageCompleted_); 
  }

  /** Sets the total time remaining. */
  public void setTotalTimeRemaining(int totalTimeRemaining_) { 
    panel.setTotalTimeRemaining(totalTimeRemaining_); 
  }

  /** Sets the time remaining for the current job. */
  public void setJobTimeRemaining(int jobTimeRemaining_) { 
    panel.setJobTimeRemaining(jobTimeRemaining_); 
  }
  
  /** Returns true if the current base progress status is indeterminate. */
  public boolean isIndeterminate() { return panel.isIndeterminate(); }
  
  //------------
  // Listener mgmt
  //------------
  
  /** Adds an StatusDisplayPanelListener to the notification chain. */
  public void addListener(StatusDisplayPanel.StatusDisplayPanelListener listener) {
   panel.addListener(listener);
  }
  
  /** Removes a StatusDisplayPanelListener from the notification chain. */
  public void removeListener(StatusDisplayPanel.StatusDisplayPanelListener listener) {
   panel.removeListener(listener);
  }
  
  
  //------
  // Helpers
  //------
  
  /** Gets a String from the resource provider. */
  private String getString(String key) {
    // Uses StatusDisplayDialog.class, not getClass(), so a subclass still finds strings under this
    // class's resource key.
    return ResourceProvider.Factory.getInstance().getString(StatusDisplayDialog.class, key);
  }

  /** Status panel listener of a StatusDisplayDialog; ignores all events. */
  static class Handler implements StatusDisplayPanel.StatusDisplayPanelListener {
      Handler(StatusDisplayDialog dialog) {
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

  /** Handles the dialog buttons of a StatusDisplayDialog. */
  static class ButtonHandler implements BasicDialog.DialogListener {
        ButtonHandler(StatusDisplayDialog dialog) {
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
}
