/*
 * Prints the ink-limit swatch when clicked: the click reads the step's mode data and processSwatch
 * does the rest on a Worker, reporting progress through the IProfileStep callbacks. Before
 * printing it saves pending changes through the parent step, then builds a Profile, edits its
 * swatch options XML to carry the current limit's label and type code, and prints. Enablement is
 * tied to the application's printing switch.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.cms.inklimit.AdvancedInkLimit;
import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.LegacyInkLimit;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;
import onyx.printer.CMMType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Button that prints the Ink Limit swatch on a worker thread.
 */
public class PrintInkLimitSwatchDropdownButton extends JButton {
	private static final long serialVersionUID = -2499680530445730593L;

	/**
	 * Set from the data on each print run.
	 */
	IMode mode;
	final IProfileStep step;
	final InkLimitsSwatchStep swatchStep;
	
	public PrintInkLimitSwatchDropdownButton(InkLimitsSwatchStep swatchStep, IProfileStep step) {
		super(StepUtils.getString("print_swatch"), null);
		this.swatchStep = swatchStep;
		
		this.step = step;
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With the adjust step as the IProfileStep, getModeData also saves pending changes
				// before returning the selection.
				processSwatch(step.getModeData());
			}
			
		});
	}

	
	//-------------------------------------------------------------------------------------------------------------/
	//                                           Printing
	//-------------------------------------------------------------------------------------------------------------/
		
	/**
	 * Prints the swatch for the given mode data on a worker thread.
	 * @param data the mode data to print the swatch for
	 */
	public void processSwatch(final IModeData data) {
		new Worker(new IWorkMessage() {
			public void performWork(Worker worker) {
	            // profileStarted disables the UI first, so the early returns below call
	            // profileCanceled or profileFailed to enable it again.
	            step.profileStarted();
	            
	            // Ends the step before returning so it is not left busy
	            // and disabled.
	            if (data == null) {
	            	step.profileCanceled();
	            	return;
	            }
	            
	            mode = data.getMode();
	            
	            // Pending edits are saved first so the table used for the swatch holds the edited
	            // limit.
	            if (swatchStep.needsSaving()) {
	            	// Abort if pending changes can't be saved first
	            	if (!swatchStep.saveChanges()) {
	            		ErrorLog.getInstance().logError("Unable to print swatch, saving failed");
	            		step.profileFailed("Unable to print swatch, saving failed");
	            		return;
	            	}
	            }
	            
	            Profile profile = new Profile(data, mode, false);
	            try {
	                profile.setCMM(CMMType.ONYX);
	                setSwatchOptions(profile);
	                Profiler.printSwatch(profile);
	                step.profileSucceeded();
	            } catch (ColorProcessException e) {
	            	// A CANCEL status is reported as a cancel rather than a failure; other
	            	// color-process errors pass their message on.
	            	if (e.getType().equals(CMSStatus.CANCEL)) {
	            		step.profileCanceled();
	            	} else {
	            		step.profileFailed(e.getMessage());	
	            	}
	            } catch (Exception e) {
	            	step.profileFailed(e.getMessage());
	            	ErrorLog.getInstance().logError("Profiling failed");
	            } finally {
	            	// Disposed on every outcome once the profile exists.
	            	profile.dispose();
	            }
			}
		},
		new IResponse() {
				public void respond() {
				}
		});

	}
	
	/**
	 * Loads the swatch, edits its options XML and writes it back: UseInkLimit becomes 1,
	 * InkLimitParameters the limit's label, and SwatchType 0 for legacy, 1 for advanced, 2 for
	 * basic or 3 for multichannel. An element changes only when exactly one node matches its path.
	 * On an error the failure is logged, the profile does not get the edited options, and printing
	 * still goes ahead.
	 */
	public void setSwatchOptions(Profile profile) {
		try {
			profile.loadSwatch();
			Document doc = XMLUtil.loadXML(profile.getSwatchOptions());
			
			NodeList list = XMLUtil.getNodes(doc, "Swatch/Data/UseInkLimit");
			if (list.getLength() == 1) {
				Element elem = (Element)list.item(0);
				elem.setAttribute("value", "1");
			}
			
			list = XMLUtil.getNodes(doc, "Swatch/Data/InkLimitParameters");
			InkLimit limit = swatchStep.adjustInkLimitsStep.getLimit();
			if (list.getLength() == 1 && limit != null) {
				Element elem = (Element)list.item(0);
				elem.setAttribute("value", limit.getLabel());
			}
			
			list = XMLUtil.getNodes(doc, "Swatch/Data/SwatchType");
			if (list.getLength() == 1) {
				Element elem = (Element)list.item(0);

				if (limit instanceof BasicInkLimit) {
					elem.setAttribute("value", "2");
				} else if (limit instanceof AdvancedInkLimit) {
					elem.setAttribute("value", "1");
				} else if (limit instanceof LegacyInkLimit) {
					elem.setAttribute("value", "0");
				} else if (limit instanceof MultiChannelInkLimit) {
					elem.setAttribute("value", "3");
				}
			}
			
			profile.setSwatchOptions(XMLUtil.writeXML(doc, true));
		} catch (ColorProcessException e) {
			ErrorLog.getInstance().logError("Unable to set options on Ink Limits swatch");
		} catch (XMLParsingException e) {
			ErrorLog.getInstance().logError("Unable to set options on Ink Limits swatch");
		}
	}
	
    /**
     * The printing flag is ANDed in both when set and when read, so a later change to that flag
     * shows in isEnabled without a new setEnabled call.
     */
    public void setEnabled(boolean isEnabled) {
    	super.setEnabled(isEnabled && MediaManagerApp.isPrintingEnabled());
    }

    public boolean isEnabled() {
    	return super.isEnabled() && MediaManagerApp.isPrintingEnabled() ? true : false;
    }
}
