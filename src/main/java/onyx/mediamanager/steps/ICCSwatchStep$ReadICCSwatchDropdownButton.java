/*
 * A drop-down button drives reading an ICC swatch: pressing the main button measures the swatch,
 * and its menu offers importing readings from a file or viewing stored measurements. Whether
 * readings exist is decided by parsing the profile's swatch options XML and looking for
 * Swatch/Data/Readings nodes. Both the measure path and the import path end in doMeasure, which
 * hands the work to a Worker. That work calls the owning IProfileStep's profileStarted first, then
 * either profileSucceeded or profileFailed, and these callbacks update the wizard UI.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;

import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.ActiveObject;
import onyx.framework.activeobject.AfterExecute;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil;
import onyx.mediamanager.controls.ImportReadingsDialog;
import onyx.printer.IModeData;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ICCSwatchStep$ReadICCSwatchDropdownButton extends DropDownButtonMenu implements ActionListener
{
	private static final long serialVersionUID = 2750741983346648154L;
	
	/** This is the step in which this button lives. */
	IProfileStep step;
	
	/**
	 * Enabled by popupMenuWillBecomeVisible only while the swatch options hold at least one
	 * Readings node.
	 */
	private JMenuItem viewMeasurementsMenuItem;
	
	private JMenuItem importReadingsMenuItem;

	/**
	 * Owning step, which supplies the Profile, the localized strings and the stepUI used as parent
	 * for dialogs and workers.
	 */
	final ICCSwatchStep iccSwatchStep;
	
	/** Standard Constructor. */
	public ICCSwatchStep$ReadICCSwatchDropdownButton(ICCSwatchStep step, IProfileStep profileStep)
	{
		super(StepUtils.getString("read_swatch"), null);
		this.iccSwatchStep = step;

		JPopupMenu popup = new JPopupMenu();
		
        importReadingsMenuItem = new JMenuItem(step.getString("import_readings"));
        importReadingsMenuItem.addActionListener(this);
        popup.add(importReadingsMenuItem);

        ImageIcon icon;
		// The icon is loaded through NewInkRestrictionsStep's class resources and scaled to 16x16.
		icon = ImageUtil.createImageIcon(NewInkRestrictionsStep.class, "images/black_diamond.png", new Dimension(16,16));
		viewMeasurementsMenuItem = new JMenuItem(step.getString("view_measurements"), icon);
		viewMeasurementsMenuItem.addActionListener(this);
		popup.add(viewMeasurementsMenuItem);

		setMenu(popup);
		
		this.step = profileStep;
		// Listening on the button itself means a press on its main part reaches actionPerformed
		// with a source matching neither menu item, so it falls through to the measuring branch.
		addActionListener(this);
	}


	public void popupMenuWillBecomeVisible(PopupMenuEvent menuEvent)
	{
		try
		{
			String swatchOptionsXML = null;
			// When the options are null or empty, the item keeps whatever enabled state it had
			// from the last check.
			if( (swatchOptionsXML = iccSwatchStep.getProfile().getSwatchOptions()) != null && swatchOptionsXML.length() > 0)
			{
				Document doc = XMLUtil.loadXML(swatchOptionsXML);
				
				NodeList nl;
				if( (nl = XMLUtil.getNodes(doc, "Swatch/Data/Readings")) != null && nl.getLength() > 0)
					viewMeasurementsMenuItem.setEnabled(true);
				else
					viewMeasurementsMenuItem.setEnabled(false);
			}
		} catch (ColorProcessException e)
		{
			ErrorLog.getInstance().logError("Could not get the swatch options");
			e.printStackTrace();
		} catch (XMLUtil.XMLParsingException e)
		{
			ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
			e.printStackTrace();
		}

	}
	
	private String getDialogString(String key)
	{
		// Labels come from ImportReadingsDialog's resource bundle, not from this step's.
		return ResourceProvider.Factory.getInstance().getString(ImportReadingsDialog.class, key);
	}

	/**
	 * Standard ActionListener method: Handles ActionEvents. 
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		// if we are asked to view the measurements
		if(actionEvent.getSource().equals(viewMeasurementsMenuItem))
		{
			viewMeasurements(step.getModeData());
			return;
		}
		else if(actionEvent.getSource().equals(importReadingsMenuItem))
		{
			// Check the swatch options
			try
			{
				// The swatch is loaded before its options are read, so the options reflect the
				// profile's stored swatch.
				Profile currProfile = iccSwatchStep.getProfile();
				currProfile.loadSwatch();
				String swatchOptionsXML = null;
				if( (swatchOptionsXML = currProfile.getSwatchOptions()) != null && swatchOptionsXML.length() > 0)
				{
					Document doc = XMLUtil.loadXML(swatchOptionsXML);
					// Stays -1 when there is no DataType node or it has no value attribute; a node
					// whose value attribute is 2 gives 2, which is passed to the dialog.
					int dataType = -1;

					NodeList nl;
					if( (nl = XMLUtil.getNodes(doc, "Swatch/Data/DataType")) != null && nl.getLength() > 0)
					{
						String dType = null;
						if( (dType = XMLUtil.getAttributeValue(nl.item(0), "@value")) != null)
							dataType = Integer.parseInt(dType);
					}

					// These are global UIManager defaults set before the chooser is built, so the
					// localized labels also stay in effect for any later file chooser.
					UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
					UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
					UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
					UIManager.put("FileChooser.openButtonText", getDialogString("open"));
					UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
					UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
					
					ImportReadingsDialog ls = new ImportReadingsDialog(dataType);
					// Only an approved selection imports; a cancel or close leaves the profile
					// untouched.
					if(ls.showOpenDialog(iccSwatchStep.stepUI) == JFileChooser.APPROVE_OPTION)
					{
						File selectedFile = ls.getSelectedFile();
						if(selectedFile != null)
						{
							String path = selectedFile.getAbsolutePath();
							// Import the readings.
							doMeasure(step.getModeData(), path);
						}
					}
				}
			} catch (XMLUtil.XMLParsingException e)
			{
				ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
				e.printStackTrace();
			} catch (ColorProcessException e)
			{
				e.printStackTrace();
			}
			
			return;
		}

		// Check the swatch options
		boolean doMeasure = true;
		try
		{
			Profile currProfile = iccSwatchStep.getProfile();
			currProfile.loadSwatch();
			String swatchOptionsXML = null;
			if( (swatchOptionsXML = currProfile.getSwatchOptions()) != null && swatchOptionsXML.length() > 0)
			{
				Document doc = XMLUtil.loadXML(swatchOptionsXML);
				NodeList nl;
				if( (nl = XMLUtil.getNodes(doc, "Swatch/Data/Readings")) != null && nl.getLength() > 0)
				{
					// The warning is shown only when existing readings would be overwritten and
					// the stored property, which defaults to "true", has not been turned off.
					if(Boolean.parseBoolean(OnyxApp.getProperty("show_read_swatch_warning", "true")))
					{
						ConfirmDialog cd = new ConfirmDialog(true, 
								iccSwatchStep.getString("read_swatch"), 
								iccSwatchStep.getString("read_swatch_warning"), 
								true, 
								2);
						cd.setVisible(true);
						// The "don't show" choice is saved whatever the answer, so declining still
						// suppresses future warnings.
						OnyxApp.setProperty("show_read_swatch_warning", cd.dontShowSelected() ? "false" : "true");
						doMeasure = cd.yesPressed();
					}
				}
			}
		}
		catch(ColorProcessException cpe){ ErrorLog.getInstance().logError("Unable to get the profile for the current mode (" + cpe.getMessage() + ")"); }
		catch(XMLUtil.XMLParsingException xpe){ ErrorLog.getInstance().logError("Unable to parse the profile's swatch options (" + xpe.getMessage() + ")"); }
		
		
		if(doMeasure)
		{
			//  Start measuring...
			doMeasure(step.getModeData(), null);
		}
	}
	
	/**
	 * A null path measures with the device; a non-null path imports readings from that file into
	 * the same profile.
	 */
	private void doMeasure(final IModeData modeData, final String path)
	{
		new Worker(new ActiveObject()
		{
			@Override
			public Object construct()
			{
				// profileStarted always comes first; exactly one of profileSucceeded or
				// profileFailed follows, and any exception's message is passed on to
				// profileFailed.
				step.profileStarted();
				try
				{
					if (path != null)
					{
						Profiler.importMeasure(iccSwatchStep.getProfile(), path);
					}
					else
					{
						Profiler.doMeasure(iccSwatchStep.getProfile());
					}
					step.profileSucceeded();
				}
				catch(final Exception e)
				{
					step.profileFailed(e.getMessage());
				}
				
				return path;
			}
		},
		new AfterExecute(iccSwatchStep.stepUI, null)
		{
			@Override
			public void performAfterExecute(Object result)
			{
			}
		});
	}
	
	/**
	 * Exceptions from the viewer are dropped, and no callback on the step is made.
	 */
	private void viewMeasurements(final IModeData modeData)
	{
		new Worker(new ActiveObject()
		{
			@Override
			public Object construct()
			{
				try
				{
					Profiler.viewMeasurements(iccSwatchStep.getProfile());
				} catch (Exception e)
				{
					// ignored
				}
				
				return null;
			}
		},
		new AfterExecute(iccSwatchStep.stepUI, null)
		{
			@Override
			public void performAfterExecute(Object result)
			{
			}
		});
	}
}
