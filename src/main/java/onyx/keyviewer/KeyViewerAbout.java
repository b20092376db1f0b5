/*
 * Builds the modal About dialog. It holds a scrolling, read-only text area of four localized
 * paragraphs, the application version taken from the manifest of keyviewer.jar in the working
 * directory's lib folder, the Java VM version and a support link. createUI assembles the panel
 * during construction and stores the scroll pane in a field; the window-opened handler later uses
 * that field to scroll back to the top. Localized strings come from the resources keyed on
 * KeyViewerUtil.
 */
package onyx.keyviewer;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import onyx.framework.controls.HyperlinkPane;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.ErrorLog;

@LanguageResourceKey("keyviewer")
public class KeyViewerAbout extends BasicDialog {

	public KeyViewerAbout(Component parent) {

		super(parent, true);
		setAcceptVisible(true);
		setTitle(getString("about_app"));
		setDisposeOnAction(true);
		setResizable(false);
		
		setView(createUI());
		
		// createUI has already run by now, so scroller is set when this handler fires. Setting the
		// bar to 0 makes the text start at its first paragraph when the dialog opens.
		setWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                scroller.getVerticalScrollBar().setValue(0);
            }
        });
	}
	
	private JComponent createUI() {
		
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		StackedBorderLayout sbLayout = new StackedBorderLayout(0, 3);
		panel.setLayout(sbLayout);
	
		JTextArea consistOfArea = new JTextArea(10, 40);
		consistOfArea.setLineWrap(true);
		consistOfArea.setWrapStyleWord(true);
		consistOfArea.setEditable(false);
		// Uses a label's font so the text matches the rest of the dialog instead of the text
		// area's default font.
		consistOfArea.setFont( new JLabel().getFont());
		// The four paragraphs are joined with two newlines each, which leaves one blank line
		// between them.
		StringBuilder builder = new StringBuilder();
		builder.append(getString("about_text_1"));
		builder.append("\n");
		builder.append("\n");
		builder.append(getString("about_text_2"));
		builder.append("\n");
		builder.append("\n");
		builder.append(getString("about_text_3"));
		builder.append("\n");
		builder.append("\n");
		builder.append(getString("about_text_4"));
		consistOfArea.setText(builder.toString());
		// Horizontal scrolling is off because the area wraps words at its 40-column width. The
		// vertical bar appears only when the text runs past 10 rows.
		scroller = new JScrollPane(consistOfArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panel.add(scroller, "North");
		
        JarFile jarFile = null;
        String version = null;

        // Resolves to ./lib/keyviewer.jar relative to the process's working directory.
        File libFolder = new File(".".concat(File.separator).concat("lib"));
        if(libFolder.exists()) {
        	File jarFileObj = new File(libFolder, "keyviewer.jar");
            if(jarFileObj.exists()) {
            	// Read the version from the jar manifest
                try {
                	jarFile = new JarFile(jarFileObj);
                    Manifest manifest = jarFile.getManifest();
                    Attributes att = manifest.getMainAttributes();
                    // An IOException while opening or reading the jar is swallowed and leaves
                    // version null.
                    version = att.getValue("File-Version");
                }
                catch(IOException e) {
                	
                }
                finally {
                	// The jar is closed whether or not the manifest was read; a failure to close
                	// is only printed.
                	try {
						if(jarFile != null) {
							jarFile.close();
						}
					}
                	catch (IOException e) {

						e.printStackTrace();
					}
                }
            }
        }
        	
		// A missing folder or jar, an IOException, or a manifest without File-Version leaves
		// version null, and 0.0 is shown.
		if(version == null) {
			version = "0.0";
		}
				
		String appVersionStr = getString("app_version") + " " + version;
		panel.add(new JLabel(appVersionStr), "NorthLeft");
		
		String javaVersionStr = "Java VM: " + System.getProperty("java.version");
		panel.add(new JLabel(javaVersionStr), "NorthLeft");
		
		// If the link pane cannot be built, a warning is logged and the dialog is shown without
		// it.
		try {
			panel.add(new HyperlinkPane("http://www.vendor.example/support", "Product Support"));
		}
		catch (IOException e) {
			ErrorLog.getInstance().logWarning("Couldn't create a link to www.vendor.example/support for the About box");
			e.printStackTrace();
		}
		return panel;
	}
	
	private static String getString(String string) {
		
        // Looks strings up under KeyViewerUtil rather than this class, so the about_* and
        // app_version keys must exist in that class's resources.
        return ResourceProvider.Factory.getInstance().getString(KeyViewerUtil.class, string);
	}
	
	JScrollPane scroller;
}
