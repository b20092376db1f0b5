package onyx.framework.controls.textfields;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;

import onyx.framework.controls.RoundedLabelToolTip;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * A text field for entering and checking file names.
 * 
 * The field prevents you from entering any invalid characters and also
 * does not allow you to paste any text containing invalid characters.
 */
@LanguageResourceKey("framework/controls/textfields")
public class FileNameTextField extends CharLimitTextField
{
    private static final long serialVersionUID = 7061629570540405910L;

    /**
     * Any of these rejects an insertion. The list shown in createToolTip is written out by hand
     * and must be kept in step.
     */
    private static final char[] INVALID_CHARS  = new char[] { '\\', '/', ':', '*', '?', '"', '<', '>', '|', '[', ']', '`' };


    /*****************************************************************************
     * 
     * Creates a default FileNameTextField without a length limit.
     * 
     */
    public FileNameTextField()
    {
        // A limit of 0 means no length limit.
        super(0);
    }

    /*****************************************************************************
     * 
     * Creates a FileNameTextField.
     *
     * @param limit - maximum length.
     */
    public FileNameTextField(int limit)
    {
        super(limit);
    }

    /*****************************************************************************
     * 
     * Creates a FileNameTextField.
     *
     * @param text - default text.
     * 
     * @param limit - maximum length.
     */
    public FileNameTextField(String text, int limit)
    {
        super(text, limit);
    }

    /**
     * Constructs a new FileNameTextField.
     * 
     * @param length The field length.
     * 
     * @param limit The maximum length.
     */
    public FileNameTextField(int length, int limit)
    {
        super(length, limit);
    }

    /*****************************************************************************
     * 
     * Creates a FileNameTextField.
     *
     * @param text - default text.
     * 
     * @param length - field length.
     * 
     * @param limit - maximum length.
     */
    public FileNameTextField(String text, int length, int limit)
    {
        super(text, length, limit);
    }

    @Override
    public JToolTip createToolTip()
    {
    	String fileNameError;
    	// The key is looked up for the runtime class, so a subclass resolves the message under its
    	// own class.
    	fileNameError = ResourceProvider.Factory.getInstance().getString(getClass(), "file_name_error");
    	fileNameError += "  \\ / : * ? \" < > | [ ] `";
    	RoundedLabelToolTip toolTip = new RoundedLabelToolTip(new JLabel(fileNameError, null, SwingConstants.LEFT));
    	toolTip.setComponent(this);
    	return toolTip;
    }
    
    @Override
    protected boolean validateInput(Document doc, int offset, String string, AttributeSet attrs)
    {
        // Length is checked first, so an over-long insertion is refused silently, with no beep or
        // tip.
        if (super.validateInput(doc, offset, string, attrs)) {
            for (char character : INVALID_CHARS) {
                // One invalid character refuses the whole inserted string, so a pasted text is
                // taken in full or not at all.
                if (string.indexOf(character) != -1) {
                    // A tip text has to be set for the Ctrl+F1 event below to show a tip; the
                    // content shown is built in createToolTip.
                    setToolTipText("Blah");
                    /* Error handling comes here. */
                    Toolkit.getDefaultToolkit().beep();

                    /* Show the tooltip by simulating Ctrl+F1. */
                    dispatchEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
                    // Clearing the text again means the tip appears only after a refused
                    // insertion, not on hover.
                    setToolTipText(null);
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
