package onyx.security.registration;

import java.awt.Insets;

import javax.swing.JCheckBox;

/**
 * Extends typical JCheckBox to remove the padding between the checkbox and the text.
 * 
 */
class UserInfoDialog$NoPaddingCheckBox extends JCheckBox {
    private static final long serialVersionUID = 8497664167529981065L;

    /**
     * Constructor.
     * 
     * @param text label of the check box
     */
    public UserInfoDialog$NoPaddingCheckBox(String text) {
        super( text );
        
        // keep the current insets, but drop the left margin
        Insets insets = getInsets();
        
        // Only the left margin is zeroed, so the box sits flush against the text. Top, bottom and
        // right keep their current insets.
        setMargin( new Insets( insets.top, 0, insets.bottom, insets.right ) );
        // No focus rectangle is painted around the text.
        setFocusPainted( false );
    }
}
