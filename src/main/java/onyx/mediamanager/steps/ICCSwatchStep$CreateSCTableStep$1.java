package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import onyx.framework.utils.StringUtils;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.TableFile;

import org.apache.commons.vfs.FileSystemException;

class ICCSwatchStep$CreateSCTableStep$1 implements ActionListener {
	final ICCSwatchStep swatchStep;
	final ICCSwatchStep$CreateSCTableStep createStep;
	
	ICCSwatchStep$CreateSCTableStep$1(ICCSwatchStep$CreateSCTableStep createStep, ICCSwatchStep swatchStep) {
		this.createStep=createStep;
		this.swatchStep=swatchStep;
	}
	
	public void actionPerformed(ActionEvent ae) {
		// create and update the step description
		TableFile tf;
		// Nothing happens without a table for the chosen ICC; this also assumes an ICC is chosen,
		// or getCMS() returns null.
		if((tf = createStep.owner.chooseICCStep.getCMS().getTable()) != null) {
			try {
				URL iccurl = tf.getFile().getURL();
				URL profdir = createStep.owner.mode.getRepository().getRoot().getURL();
				if(iccurl != null) {
					// The named color source is looked up by a fixed file name in the repository
					// root. URL paths are decoded first, so escaped characters such as spaces
					// become plain file paths.
					if(createStep.namedColorManager.makeNamedColorTable((String) createStep.engineCombo.getSelectedItem(),
							StringUtils.decodeURL(profdir.getPath()) + "/HP Professional PANTONE Emulation.NmClr",
							StringUtils.decodeURL(iccurl.getPath()))) {
						// Created only when the table was built. The mode data name must match the
						// file name passed above.
						createStep.scet = createStep.owner.mode.createModeData(CMSType.SCET, "HP Professional PANTONE Emulation");
						if(createStep.scet != null) {
							createStep.owner.mode.setDefaultModeData(createStep.scet);
							createStep.setState(StepState.COMPLETED);
						} else {
							createStep.setState(StepState.FAILED);
						}
					} else {
						createStep.setState(StepState.FAILED);
					}
					// The panel is updated only when the ICC file has a URL; otherwise the step
					// state is left unchanged.
					createStep.createTablePanel.setState(createStep.getState());
				}
			} catch (FileSystemException e) {
				e.printStackTrace();
			}
		}
	}
}
