/*
 * Holds the Elitron cutter settings (a 180-degree rotate flag and eleven tool names) and builds
 * the Swing panel that edits them. Each updateProxy call reloads the tool names from
 * ElitronTools.xml under the Settings data folder. When tool 0 is missing, all eleven names fall
 * back to defaults. The panel widgets are built only on the first call. The rotate checkbox writes
 * rotate180 at once. The tools button opens ElitronToolDialog, which edits toolList in place, and
 * after OK the eleven names are written back to the same file as Tool elements numbered 0 to 10.
 */
package onyx.cutters.elitron;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.LayoutUtil;

public class ElitronCutterSetting extends AbstractCutterSetting
{
	/**
	 * Resolved once at class load from the working directory, so for a working directory of
	 * /opt/app/bin the store is /opt/app/bin/../Settings.
	 */
	private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings";	//NON-NLS
	private static final String APP_DATA_STORE = "CutServerAppData";
	
	/** Whether to rotate the image 180 degrees */
	public boolean rotate180;
	/**
	 * Indexed by tool number 0 to 10; it stays null until updateProxy runs, and the save loop and
	 * ElitronToolDialog both read exactly eleven entries.
	 */
	public String toolList[];
	
	private JButton toolButton;
	
	/**
	 * The tools button that opens the dialog is only created inside updateProxy after toolList is
	 * filled, so the dialog never sees a null list from this constructor.
	 */
	public ElitronCutterSetting(){
		initTransients();
		settingName = "Default";
		rotate180 = false;
	}

	/**
	 * Change settings name
	 * @param name new name
	 */
	public void setName(String name){
		settingName = name;
		proxyManager.updateProxies();
	}

	/**
	 * Create proxy for Setting attributes
	 * @return ConfigurationProxy
	 */
	public JComponent createProxy(UIProperty property, UIType uitype) {
		// Each call builds and registers a new proxy; the property and type arguments are not
		// consulted.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	/**
	 * Escapes characters that are not allowed in an XML attribute value
	 */
	private static String escapeXml(String value){
		if(value == null)
			return null;
		// The ampersand is replaced first so that the ampersands added by the later replacements
		// are not escaped again: a<b becomes a&lt;b, not a&amp;lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * Proxy to display the Settings dialog
	 * 
	 */
	private class ConfigurationProxy extends JPanel
	implements ActionListener, FocusListener, ChangeListener, IVisualProxy{

		private static final long serialVersionUID = -1966415355842829318L;
		/**
		 * Guards the one-time widget construction in updateProxy.
		 */
		private boolean constructed = false;
		/**
		 * True for the duration of updateProxy so that stateChanged ignores events raised while
		 * the panel is being filled.
		 */
		private boolean updating = false;
		private JTextField nameField;
		/**
		 * Makes focusGained select the name text only on the first focus of this proxy.
		 */
		private boolean firstTime = true;
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;

		/**
		 * Returns the JComponent representing the proxy for the cutter setting
		 * @return JComponent
		 */
		public JComponent getComponent(){
			return this;
		}

		/**
		 * Updates the Elitron settings proxy
		 * @param data
		 */
		@Override
		public void updateProxy(Object data) {

			updating = true;
			ToolFileElitronXMLParser parser = new ToolFileElitronXMLParser(null);
			// This is the same file that actionPerformed writes after the tool dialog is accepted.
			String toolPath = new String(ROOT_DATA_STORE + "\\" + APP_DATA_STORE + "\\ElitronTools.xml");
			toolList = parser.parse(toolPath);
			// The parser returns null after an error or cancellation, and an all-null array when
			// the file does not exist; both end up in the defaults below.
			if(toolList == null)
				toolList = new String[11];
			// Defaults are applied only when tool 0 is missing, and they then replace all eleven
			// entries, including any other names that were read.
			if(toolList[0] == null){
				toolList[0] = "Blade";
				toolList[1] = "Pen";
				toolList[2] = "Creaser";
				toolList[3] = "Mil 3";
				toolList[4] = "Mil 4";
				toolList[5] = "Mil 6";
				toolList[6] = "Mil 8";
				toolList[7] = "Half-cut";
				toolList[8] = "45 Blade";
				toolList[9] = "Fixed Blade";
				toolList[10] = "Generic";
			}
			// Later calls only reload toolList; the checkbox takes its state from rotate180 only
			// here.
			if(!constructed){

				setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
				setOpaque(false);

				JPanel rotate180Panel = new JPanel();
				rotate180Panel.setLayout(new SpringLayout());
				rotate180Panel.setOpaque(false);

				rotate180Label = new JLabel(ElitronCutter.getString("rotate_180"));
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener(this);

				rotate180Panel.add(rotate180Check);
				rotate180Panel.add(rotate180Label);

				rotate180Check.setSelected(rotate180);

				// One row of two columns: the checkbox followed by its label.
				LayoutUtil.makeCompactGrid(rotate180Panel,1,2,5,5,3,3);
				add(rotate180Panel);
				add(Box.createVerticalStrut(5));

				toolButton = new JButton(ElitronCutter.getString("setting_configure_tools"));
                toolButton.addActionListener(this);
				add(toolButton);

				constructed = true;
			}

			updating = false;
		}

		/**
		 * handle change events
		 * @param e ChangeEvent
		 */
		@Override
		public void stateChanged(ChangeEvent e) {
			if (updating)
				return;
		}

		/**
		 * handle button actions
		 * @param e ActionEvent
		 */
		public void actionPerformed(ActionEvent e){
			// The flag changes as soon as the box is clicked, with no separate apply step.
			if (e.getSource() == rotate180Check){
				if(rotate180Check != null)
					rotate180 = rotate180Check.isSelected();
			}
			if (e.getSource() == toolButton){
				ElitronToolDialog toolDialog = new ElitronToolDialog(this, true, ElitronCutterSetting.this);
				toolDialog.setVisible( true );
				// okPressed is read right after setVisible returns, which relies on the modal flag
				// passed above.
				if(toolDialog.okPressed()){
					
					try {
						// Create file
						File f = new File(new File(ROOT_DATA_STORE, APP_DATA_STORE), "ElitronTools.xml");
						// An existing file is kept and then overwritten by the stream; if the
						// CutServerAppData folder is absent, this throws an IOException, which is
						// logged below.
						f.createNewFile(); 
						
						FileOutputStream fs = new FileOutputStream( f );
						BufferedOutputStream bs = new BufferedOutputStream( fs );
						OutputStreamWriter out = new OutputStreamWriter(bs, "UTF-8");
						
						DecimalFormat formatter = new DecimalFormat();
						formatter.applyPattern("0");
						
						out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
						out.write("<ElitronTools>\n");
						
						// Writes ToolNumber before ToolName because ToolFileElitronXMLParser reads
						// the two attributes by position, not by name.
						for(int i = 0; i < 11; i++){
							out.write(" <Tool ToolNumber=\"" + i + "\" ToolName=\"" + escapeXml(toolList[i]) + "\"/>\n");
						}

						// Close the output stream
						out.write("</ElitronTools>\n");
						// Closing the writer flushes the encoded text through the buffer into the
						// file.
						out.close();
						bs.close();
						fs.close();
					}catch (FileNotFoundException fe){//Catches File Not Found Exception
						ErrorLog.getInstance().logError( ElitronCutterSetting.class + ": Could not find the file specified.");
					}catch (UnsupportedEncodingException uee){//Catches UnsupportedEncodingException
						ErrorLog.getInstance().logError( ElitronCutterSetting.class + ": Unsupported Encoding Error.");
					}catch (IOException io){//Catches IOException
						ErrorLog.getInstance().logError( ElitronCutterSetting.class + ": I/O Error.");
					}
				}
			}
		}

		public void focusGained(FocusEvent e) {
			if (e.getSource() == nameField){
				if(firstTime){
					nameField.selectAll();
					firstTime = false;
				}
			}
		}

		public void focusLost(FocusEvent e) {
		}
	}
}
