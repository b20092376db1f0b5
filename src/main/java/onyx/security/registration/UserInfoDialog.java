package onyx.security.registration;

import java.awt.Component;

import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

/**
 * Base class for various incarnations of the "user info dialog"
 *
 */
public abstract class UserInfoDialog 
extends BasicDialog 
implements BasicDialog.DialogListener {
    protected UserInfoDialog$UserInfoDialogUI uiPanel;
    protected UserInfoDialog$UserInfo userInfo = new UserInfoDialog$UserInfo();
    boolean hasOemPanel = false;
    protected boolean isOnlineOK = true;
    String oemSafeHarbor = Customizer.getInstance().getString("oem_safe_harbor");
    
    protected static final String NATIVE_LIBRARY = "OnxHttpDll";
    private static boolean loaded = false;
    
    static {        
        // The library flag is stored, and the natives are registered only when the library
        // actually loaded.
        if ((loaded = DllLoader.load(NATIVE_LIBRARY))) {
            try {
                // An UnsatisfiedLinkError here is logged rather than rethrown, so loading this
                // class still succeeds. Any native call made later would then fail at the call
                // itself.
                RegisterNativesOnxHttp();
            } catch (UnsatisfiedLinkError e) {
                ErrorLog.getInstance().logError("Error loading " + NATIVE_LIBRARY);
            }
        }                
    }
        
    /**
     * Handles the cancel action.
     */
    public void cancel() {
        // default is to just dispose (*must* override if there are additional
        // things that need to be performed on cancel)
        dispose();
    }

    /**
     * Handles the help action.
     */    
    public void help() {
        // default is to do nothing - override if appropriate
    }

    /**
     * Constructor.
     * 
     * @param owner parent form.
     */
    protected UserInfoDialog(Component owner) {
        // The dialog is modal, so the caller blocks until it is disposed.
        super(owner, true);
        setResizable(true);
        // The dialog acts as its own listener, so the cancel and help methods here handle the
        // buttons.
        setListener(this);

        // buttons to show
        setAcceptVisible(true);
        setCancelVisible(true);
        
        // keep dialog from disposing when it submits - need it to stay
        // until errors are fixed or submit succeeds
        setDisposeOnAction(false);
    }

    /**
     * @return true if the dialog should be shown
     */
    public boolean shouldShow() {
        // Subclasses clear this flag to suppress the dialog. The default is to show it.
        return isOnlineOK;
    }

    /**
     * Loads the user info and shows the dialog.
     */
    public abstract void getUserInfo();
    
    /**
     * Verify the information supplied by user.
     * 
     * @return true if all info is ok
     */
    protected boolean verifyInfo() {
        // A subclass must set uiPanel before calling this, or the loop below has nothing to read
        // from.
        boolean isOK = true;
        
        // Only fields created as required appear in this list, so optional fields never fail
        // verification.
        for (UserInfoDialog$FormField field : uiPanel.requiredFields) {
            if (!field.validateInput()) {
                // don't break so that validateInput has chance to run
                // on each field and do its visual formatting
                isOK = false;
            }
        }
        
        // The result is true only when every required field passed. An empty list yields true.
        return isOK;
    }

    /**
     * Retrieves a string by key.
     * 
     * @param key name of string to retrieve
     * 
     * @return text of string
     */
    protected static String getString(String key) {
        // String lookup is delegated, so every dialog variant shares one string table.
        return RegistrationApp.getString(key);   
    }
    /**
     * Registers the native functions implemented in OnxHttpDll
     */
    protected static native void RegisterNativesOnxHttp();

    /**
     * Populates the contact info struct with stored data.
     * 
     * @param info contact information 
     */
    protected static native void retrieveUserInfo(UserInfoDialog$UserInfo info);
    
    /**
     * Sends user info to registration server.
     * 
     * @param info contact information
     * @param autoMode true for automatic submission of product information
     */
    protected static native void sendRequestRegister(UserInfoDialog$UserInfo info, boolean autoMode);
}
