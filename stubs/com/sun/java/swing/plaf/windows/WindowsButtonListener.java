// Stand-in for the Windows-only JDK class com.sun.java.swing.plaf.windows.WindowsButtonListener (absent from the Linux JDK).
package com.sun.java.swing.plaf.windows;

import javax.swing.AbstractButton;
import javax.swing.plaf.basic.BasicButtonListener;

public class WindowsButtonListener extends BasicButtonListener {

    public WindowsButtonListener(AbstractButton b) {
        super(b);
    }
}
