/*
 * Carries a bit mask of which cut server settings changed, and hotFoldersChanged reads the user
 * hot folder bit of that mask.
 */
package onyx.cutserver.messages;

import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when the Cut Server Settings change
 * 
 */
public class CutServerSettingsChangedMessage extends AdminSettingsChangedMessage {

    public final static MessageType MESSAGE_CUT_SERVER_SETTINGS_CHANGED = new MessageType(
            "onyx.cutserver.CutServerSettingsChangedMessage");

    public final static int USER_HOT_FOLDERS_CHANGED = 1;
    
    public int changed;
    
    public CutServerSettingsChangedMessage(int whatsChanged) {
        changed = whatsChanged;
    }
    
    public boolean hotFoldersChanged() {
        // Only bit 1 is tested, so a mask of 3 gives 3 & 1 = 1 and true, while a mask of 2 gives 0
        // and false.
        return (changed & USER_HOT_FOLDERS_CHANGED) > 0 ? true : false; 
    }
}
