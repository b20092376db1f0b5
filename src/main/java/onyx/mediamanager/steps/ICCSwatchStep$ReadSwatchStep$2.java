/*
 * Success handler: for the ONYX CMM it loads a preset options XML file and adapts it to the
 * media's colour count. It then stores the result as the profile's swatch options and saves the
 * swatch, and it always finishes by re-enabling the UI, reselecting the default mode data, calling
 * clearSct and clearing the busy state.
 */
package onyx.mediamanager.steps;

import java.io.File;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.utils.ICCOptions;
import onyx.mediamanager.utils.ICCPresetsSelector;
import onyx.mediamanager.utils.OnyxICCOptions;
import onyx.printer.CMMType;

class ICCSwatchStep$ReadSwatchStep$2 extends SwingExecutor
{
	final ICCSwatchStep$ReadSwatchStep readSwatchStep;

	ICCSwatchStep$ReadSwatchStep$2(ICCSwatchStep$ReadSwatchStep step)
	{
		super();
		readSwatchStep = step;
	}

	@Override
	public void performOnSwingThread()
	{
		//Set the default swatch options.
		if(readSwatchStep.iccSwatchStep.cmmType.equals(CMMType.ONYX))
		{
			String iccPresetPath = readSwatchStep.iccSwatchStep.getPrinterIccPresetPath();
			// A missing or empty printer preset path falls back to the shared ICCOptions.path.
			if(iccPresetPath == null || iccPresetPath.isEmpty())
			{
				iccPresetPath = ICCOptions.path;
			}
			String iccPresetFileName = ICCPresetsSelector.getICCPreset(readSwatchStep.iccSwatchStep.mode, readSwatchStep.iccSwatchStep.hasPrinterPresets);
			if(iccPresetFileName != null)
			{
				// The path is built by plain concatenation, so the preset directory must end with
				// a separator.
				String filePath = iccPresetPath + iccPresetFileName + ".xml";
				File file = new File(filePath);
				file = new File(file.getAbsolutePath());
				// When printer presets are in use but the file is not in the printer's directory,
				// the same file name is tried in the shared preset directory.
				if(!file.exists() && readSwatchStep.iccSwatchStep.hasPrinterPresets)
				{
					file = new File(ICCOptions.path + iccPresetFileName + ".xml");
					file = new File(file.getAbsolutePath());
				}
				if(file.exists())
				{
					ICCOptions options = OnyxICCOptions.createFromFile(file);
					int numColors = readSwatchStep.iccSwatchStep.mode.getMedia().getColorInfo().getNumColors();
					options.colors = numColors;
					((OnyxICCOptions)options).totalInkLimit = numColors * 100;
					Profile profile = readSwatchStep.iccSwatchStep.getProfile();
					try
					{
						profile.setSwatchOptions(options.createXMLString());
						profile.saveSwatch();
					}
					catch(ColorProcessException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		readSwatchStep.iccSwatchStep.enableComponents(true);
		readSwatchStep.iccSwatchStep.chooseICCStep.CMSSelected(readSwatchStep.iccSwatchStep.defaultModeData());
		readSwatchStep.iccSwatchStep.clearSct();
		readSwatchStep.setBusy(false);
	}
}
