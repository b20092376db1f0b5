package onyx.mediamanager.flexinkconfig;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import onyx.core.printer.SPPrinter;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.NameValuePair;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.workflow.MediaManagerWizardManager;
import onyx.printer.ColorInfo;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.ChannelType;
import onyx.printer.VarDotChannel;
import onyx.repository.MLInfoParser;
import onyx.repository.PrinterRepository;

/**
 * Wizard that guides the user through the process of creating custom ink configurations.
 */
@LanguageResourceKey("mediamanager/flexinkconfig")
public class FlexInkConfigWizard extends AbstractWizard 
{
	private BasicWizardManager dlg;
	private ArrayList<InkConfig> inkConfigs;
	private ArrayList<InkConfig> originalInkConfigs;
	private boolean editing;
	
	FlexInkConfigSetupStep setupStep;
	FlexInkConfigOutputStep outputStep;
	
	boolean inkConfigsAdded;
	Window parent;
	
	/**
	 * Constructs a new FlexInkConfigWizard.  
	 * @param parent The UI window that this wizard will base its position off of
	 * @param inkConfigName The name of the ink configurations to start from
	 * @param isEditing Whether this wizard is editing a current custom ink configuration or creating one from scratch
	 */
	public FlexInkConfigWizard (Window parent, String inkConfigName, boolean isEditing)
	{
		// Collects every ink config on the active printer whose name matches. The originals are
		// kept so editing mode can remove them, and the copies are what the steps edit. No match
		// leaves both lists empty.
		inkConfigs = new ArrayList<InkConfig>();
		originalInkConfigs = new ArrayList<InkConfig>();
		inkConfigsAdded = false;
		this.editing = isEditing;
		this.parent = parent;
		
		IPrinter printer = MediaManagerApp.getActivePrinter();
		Collection<InkConfig> allInkConfigs = printer.getAllInkConfigurations();
		for (InkConfig config : allInkConfigs) {
			if (config.getName().equals(inkConfigName)) {
				originalInkConfigs.add(config);
				// Edits go to a clone, so the printer's own config is untouched until
				// finishClicked saves.
				InkConfig clone = config.clone();
				// Use the converted config if the ink restrictions were converted, otherwise the clone.
				InkConfig newInkConfig = InkRestrictionUtils.convertToNewInkRestrictions(clone);
				if (newInkConfig != null) {
					// The same 0x8000000 bit is ORed into the process options whichever copy is
					// kept, so both branches must stay in step.
					newInkConfig.setProcessOptions(newInkConfig.getProcessOptions() | 0x8000000);
					inkConfigs.add(newInkConfig);
				} else {
					clone.setProcessOptions(clone.getProcessOptions() | 0x8000000);
					inkConfigs.add(clone);
				}
			}
		}
		
		// setupStep relies on this order: the setup step at index 0 and the output step last.
		setupStep = FlexInkConfigSetupStep.getInstance(this);
		steps.add(setupStep);
		
		outputStep = FlexInkConfigOutputStep.getInstance(this);
		outputStep.setFirstTime(true);
		steps.add(outputStep);
		
		setupStep.setVisited(false);
		outputStep.setVisited(false);
		
		setupStep.setInkConfigs(inkConfigs);
		// Both steps share the same list instance, so changes made in one are seen by the other
		// and by createInkConfigs.
		outputStep.setInkConfigs(inkConfigs, false);
	}
	
	/**
	 * Returns whether the custom ink configurations have been successfully created or not.
	 * @return Whether the custom ink configurations have been successfully created or not.
	 */
	public boolean inkConfigsCreated() 
	{
		return inkConfigsAdded;
	}
	
	/**
	 * Displays the UI.
	 */
	public void displayUI()
	{
		dlg = new MediaManagerWizardManager (parent, this, true);
		setWizardManager(dlg);
		dlg.setResizable(true);
		dlg.setTitle(getName());
		dlg.setWindowListener(new StopOnCloseListener(this));
		dlg.setDisposeOnAction(true);
		if (steps.size() > 0){
			dlg.setCurrentStep(steps.get(0));
			dlg.setPosition(WindowPosition.CENTERWINDOW);
			dlg.setVisible(true);
		}
		
		// Blocks the caller until the dialog is hidden, polling once a second. Interrupts are
		// swallowed and the loop keeps waiting.
		while (dlg.isVisible()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Reconfigures the OutputStep ink config list based on the current ink config parameters.
	 */
	public void updateOutputStep (boolean iSaveChange)
	{
		outputStep.setInkConfigs(inkConfigs, iSaveChange);
	}
	
	/**
	 * Returns the ink configs that will be associated with the custom media.
	 * @return The ink configs that will be associated with the custom media.
	 */
	public ArrayList<InkConfig> getInkConfigs()
	{
		return inkConfigs;
	}
	
	/**
	 * Returns the user's name for the ink configs.
	 * @return The user's name for the ink configs.
	 */
	public String getInkConfigName()
	{
		return setupStep.getInkConfigName();
	}
	
	/**
	 * Returns the ColorInfo of the ink configs.
	 * @return The ColorInfo of the ink configs.
	 */
	public ColorInfo getColorInfo()
	{
		return setupStep.getColorInfo();
	}
	
	/**
	 * Returns the number of spot channels.
	 * @return The number of spot channels.
	 */
	public int getNumSpots()
	{
		return setupStep.getNumSpots();
	}
	
	/**
	 * Returns the number of ink levels selected by the user.
	 * @return The number of ink levels selected by the user.
	 */
	public int getNumInkLevels()
	{
		return setupStep.getNumInkLevels();
	}

	/**
	 * Returns whether the FlexInkConfigWizard is being used to edit a current custom
	 * ink config or create totally new custom ink configs.  
	 * @return Whether the wizard is currently in editing mode or not.
	 */
	public boolean isEditing() 
	{
		return editing;
	}

	/**
	 * @see onyx.mediamanager.wizard.AbstractWizard#getName()
	 */
	@Override
	public String getName() 
	{
		return getString("custom_ink_configuration_editor");
	}
	
	/**
	 * @see onyx.mediamanager.wizard.AbstractWizard#stepActivated(IStep)
	 */
	@Override
	public void stepActivated(IStep step) 
	{
		super.stepActivated(step);
		setupStep(step);
	}

	/**
	 * Sets up the step by enabling and disabling any buttons necessary.
	 * @param step
	 */
	private void setupStep(IStep step)
	{
		if (this.manager instanceof BasicWizardManager)
		{
			BasicWizardManager mgr = (BasicWizardManager)manager;
			mgr.updateManagerUI();
			
			int stepIndex = steps.indexOf(step);
			boolean backEnabled = steps.size() > 1;
	
			// The first step has no Back and offers Next. The last step offers Finish instead of
			// Next.
			if (stepIndex == 0)
				mgr.setNavigationButtons(false, true, true, false);
			else if (stepIndex == steps.size() - 1)
				mgr.setNavigationButtons(backEnabled, true, false, true);
			else
				mgr.setNavigationButtons(backEnabled, true, backEnabled, false);
	
			// Only the first step has the first button disabled.
			mgr.enableNavigationButtons(stepIndex != 0, true, true, true);
		}
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return getName();
	}
	
	/**
	 * @see onyx.mediamanager.wizard.AbstractWizard#stopClicked()
	 */
	@Override
	public int stopClicked() 
	{
		// UIManager defaults are global, so these labels stay in effect for every later
		// JOptionPane in the application.
		UIManager.put("OptionPane.yesButtonText", getString("yes"));
		UIManager.put("OptionPane.noButtonText", getString("no"));
		int retVal = JOptionPane.showConfirmDialog(dlg.getDialog(), getString("exit_ink_config_editor"), null, JOptionPane.YES_NO_OPTION);		
		if (retVal == JOptionPane.YES_OPTION) {
			return super.stopClicked();
		}
		// -1 means the user declined to stop, and the wizard stays open.
		return -1;
	}
	
	/**
	 * @see onyx.mediamanager.wizard.AbstractWizard#finishClicked()
	 */
	@Override
	public void finishClicked()
	{
		if (dlg.getCurrentStep() instanceof FlexInkConfigOutputStep)
		{
			if (createInkConfigs()) {
				String text = "";
				if (editing) 
					text = getString("create_edit_success");
				else text = getString("create_new_success");
				new MessageDialog(text, "", MessageDialog.INFORMATION_MESSAGE).setVisible(true);			
				dispose();
			} else {				
				int retValue = JOptionPane.showConfirmDialog(dlg.getDialog(), getString("create_fail"), null, JOptionPane.OK_CANCEL_OPTION);
				// JOptionPane.OK_OPTION and YES_OPTION are both 0, so pressing OK here disposes
				// the wizard.
				if (retValue == JOptionPane.YES_OPTION) {
					dispose();					
				}
			}
		}
	}	

	private String getString(String res)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), res);
	}

	
	public boolean createInkConfigs()
	{		
		// Validate the first ink config, then add the ink configs to the printer and return true.
		IPrinter defaultPrinter = MediaManagerApp.getActivePrinter();
		
		// Only the first config is validated. get(0) throws if the constructor found no config
		// with the given name.
		InkConfig inkConfig = (InkConfig) inkConfigs.get(0);
		String inkConfigXML = InkConfig.toXMLString(inkConfig);
		if (!SPPrinter.validateInkConfig(defaultPrinter.getName(), inkConfigXML)) {
			return false;
		}
		
		// If creating a custom media, add the ink configs to the printer.  Otherwise, if
		// editing, remove the original ink configs and add the new ones.
		if (!editing)			
		{
			String name = getInkConfigName();
			Collection<String> enabledInkConfigs = defaultPrinter.getEnabledInkConfigurations();
			InkConfig inkConfigCopy;
			boolean inkConfigEnabled = false;
			// In create mode the configs are added to the printer only on the first successful
			// finish. A later finish only renames and rebuilds them through updateInkConfigs.
			if( !inkConfigsAdded) {
				inkConfigsAdded = true;
				
				if (originalInkConfigs.size() > 0) {
					// The enabled state is carried over from the first original config, read
					// before its name is reused.
					inkConfigEnabled = enabledInkConfigs.contains(originalInkConfigs.get(0).getName());
				}
								
				for(Iterator i = inkConfigs.iterator(); i.hasNext();) {
					inkConfigCopy = (InkConfig)i.next();
					inkConfigCopy.setName(name);
					defaultPrinter.addInkConfiguration(inkConfigCopy);
				}
			}
			updateInkConfigs(); 			
			if (inkConfigEnabled) {
				defaultPrinter.enableInkConfiguration(inkConfigs.get(0).getName(), true);
			}
			PrinterRepository.updateModifiedTime(defaultPrinter);
			defaultPrinter.save();

		}		
		else {			
			// In edit mode the first original is removed by name, and the edited list then becomes
			// the new originals. A repeated finish therefore removes what the previous one added.
			inkConfigsAdded = true;

			Collection<String> enabledInkConfigs = defaultPrinter.getEnabledInkConfigurations();
			boolean inkConfigEnabled = false;
			if (originalInkConfigs.size() > 0) {
				inkConfigEnabled = enabledInkConfigs.contains(originalInkConfigs.get(0).getName());				
				defaultPrinter.removeInkConfiguration(originalInkConfigs.get(0).getName());
			}
			originalInkConfigs.clear();
			
			InkConfig inkConfigCopy;
			for(Iterator i = inkConfigs.iterator(); i.hasNext();) {
				inkConfigCopy = (InkConfig)i.next();				
				originalInkConfigs.add(inkConfigCopy);
				defaultPrinter.addInkConfiguration(inkConfigCopy);
			}
			updateInkConfigs(); 	
			if (inkConfigEnabled) {
				defaultPrinter.enableInkConfiguration(inkConfigs.get(0).getName(), true);
			}
			PrinterRepository.updateModifiedTime(defaultPrinter);
			defaultPrinter.save();
		}
		
		return true;
	}
	
	public void updateInkConfigs()
	{				
		for(Iterator configIter = inkConfigs.iterator(); configIter.hasNext();) {
			InkConfig config = (InkConfig)configIter.next();
			
			// The name and the step values are re-read for every config, so all configs in the
			// list end up sharing them.
			String name = getInkConfigName();
			config.setName(name);
			
			ArrayList processChannels = outputStep.getProcessChannelList();
			ArrayList outputChannels = outputStep.getOutputChannelList();
	
			ColorInfo colorInfo = getColorInfo();
			int numSpots = getNumSpots();
			int numInkLevels = getNumInkLevels();
	
			config.setName(name);
			// The total colour count includes spots. For example, 4 process colours plus 2 spots
			// gives 6.
			config.setNumColors(colorInfo.getNumColors() + numSpots);
			config.setNumSpotColors(numSpots);
			config.setHiFiMode(colorInfo.getHiFiMode());
			config.setPhotometric(colorInfo.getPhotometric());		
	
			int outputBits = config.getOutputBits();
			// Three levels are treated as four so the level bits stay a power of two. With
			// outputBits 2 and 3 levels, processBits is 4*2 = 8. Output bits other than 1, 2, 4 or
			// 8 leave processBits at 0, and getInkValue then logs an error.
			int inkLevels = numInkLevels == 3 ? 4 : numInkLevels;
			int processBits = 0;
			if (outputBits == 1)
				processBits = inkLevels;
			else if (outputBits == 2)
				processBits = inkLevels * 2;
			else if (outputBits == 4)
				processBits = inkLevels * 4;
			else if (outputBits == 8)
				processBits = 8;
			config.setProcessBits(processBits);
	
			int labelValue = config.getLabelValue();
			boolean [] enabledInkLevels = new boolean[inkLevels];
			for(int plane = 0; plane < inkLevels; plane++)
				enabledInkLevels[plane] = false;
	
			int channelId; 
			// Ink levels are read from channel index 3 when there are at least 4 process colours,
			// otherwise from index 0.
			if (config.getNumColors() - config.getNumSpotColors() >= 4 )
				channelId = 3;
			else channelId = 0;
			for(Iterator it = outputChannels.iterator(); it.hasNext();)
			{
				FlexInkConfigOutputStep$OutputChannel channel = (FlexInkConfigOutputStep$OutputChannel)it.next();
				if(channel.getChannelId() == channelId)				
					enabledInkLevels[inkLevels - 1 - channel.getInkLevelId()] = true;
			}
			int newLabelValue = getLabelValue(labelValue, outputBits, inkLevels, enabledInkLevels);
			config.setLabelValue(newLabelValue);
	
			MLInfo mlInfo = MLInfoParser.load(config);
			ArrayList channels = mlInfo.getChannelsPresent();
			for(Iterator i = channels.iterator(); i.hasNext();)
			{
				MLInfo.Channel channel = (MLInfo.Channel)i.next();
				// The position in the present channels is the channel index. The output-step lists
				// must use the same numbering.
				int index = channels.indexOf(channel);
				String name2 = getShortName(index, channels, 0, numInkLevels, colorInfo);
				// Channels past the process colours are spots and take alias, Lab, RGB and opacity
				// from the output step's process-channel entry at the same index.
				if (index >= colorInfo.getNumColors())
				{
					FlexInkConfigOutputStep$ProcessChannel processChannel = (FlexInkConfigOutputStep$ProcessChannel)processChannels.get(index);
					channel.setAlias(processChannel.getAlias());
					String[] cieLab = processChannel.getLab();
					if (cieLab != null && cieLab.length == 3)
						channel.setCIELab(cieLab[0], cieLab[1], cieLab[2]);
					String[] rgb = processChannel.getRGB();
					if (rgb != null && rgb.length == 3)
						channel.setRGB(rgb[0], rgb[1], rgb[2]);
					channel.setOpacity(processChannel.getOpacity());
				}
	
				ArrayList inkEntrys = new ArrayList();
				int value = getInkValue(outputBits, processBits, 0);
				inkEntrys.add(new NameValuePair(name2, value));
				for(int j = 1; j < numInkLevels; j++)
				{
					for(Iterator it = outputChannels.iterator(); it.hasNext();)
					{
						FlexInkConfigOutputStep$OutputChannel outputChannel = (FlexInkConfigOutputStep$OutputChannel)it.next();
						if (outputChannel.getChannelId() == index &&	
							outputChannel.getInkLevelId() == j)
						{
							value = getInkValue(outputBits, processBits, j);
							String name3 = getShortName(index, channels, j, numInkLevels, colorInfo);
							// Each lighter level is inserted at the front, so the entries run from
							// the lightest level to level 0. For cyan with 2 levels, 1-bit output
							// and processBits 2, the result is [lC=1, C=2].
							inkEntrys.add(0, new NameValuePair(name3, value));
						}
					}
				}
				mlInfo.setChannelData(channel, inkEntrys);
			}
			config.setMLInfo(mlInfo);
	
	
			// Build up the Color Order using contents of outputChannels (which will contain
			// the proper ordering of channels and channel levels).
			ArrayList<NameValuePair> colorOrder = new ArrayList<NameValuePair>();
			String shortName;
			for(Iterator i = outputChannels.iterator(); i.hasNext();)
			{
				FlexInkConfigOutputStep$OutputChannel channel = (FlexInkConfigOutputStep$OutputChannel)i.next();
				
				// Is this channel a padding channel?
				int inkLevelId = 0;
				// The -1 and -2 channel ids are padding, written as literal names at level 0.
				if (channel.getChannelId() == -1)
					shortName = "0x00";
				else if (channel.getChannelId() == -2)
					shortName = "0xFF";
				else {
					shortName = getShortName(channel.getChannelId(), channels, channel.getInkLevelId(), numInkLevels, colorInfo);
					inkLevelId = channel.getInkLevelId();
				}
				colorOrder.add(new NameValuePair(shortName, Integer.valueOf(inkLevelId).toString()));
			}
			config.setColorOrder(colorOrder);
			
			// If the output bits per sample are between 1 and 8...
			if (outputBits > 1 && outputBits < 8) {
				// Current variable dot settings.
				Collection curVDChannels = config.getVarDotChannels();
				// If the K variable dot channel currently exists, make a copy of it.
				// If no such channel exists, copy any other channel that has a transform list.
				VarDotChannel tempVDChannel = null;
				VarDotChannel curVDChannel;
				for(Iterator j = curVDChannels.iterator(); j.hasNext();)
				{
					curVDChannel = (VarDotChannel)j.next();
					// The K channel is the preferred template. Otherwise the first channel with
					// transitions is used, else an empty unnamed channel.
					if (curVDChannel.getName().compareToIgnoreCase("k") == 0) {
						tempVDChannel = (VarDotChannel)curVDChannel.clone();
						break;
					}
				}
				if (tempVDChannel == null) {
					for(Iterator j = curVDChannels.iterator(); j.hasNext();)
					{
						curVDChannel = (VarDotChannel)j.next();
						if (curVDChannel.getTransitions() != null && 
							curVDChannel.getTransitions().size() > 0) {
							tempVDChannel = (VarDotChannel)curVDChannel.clone();
							break;
						}
					}
				}
				if (tempVDChannel == null)
					tempVDChannel = new VarDotChannel("");
				
				ArrayList<VarDotChannel> newVDChannels = new ArrayList<VarDotChannel>();
				boolean curChannelFound;
				for(Iterator j = mlInfo.getChannelsPresent().iterator(); j.hasNext();)
				{					
					MLInfo.Channel channel = (MLInfo.Channel)j.next();
					// One variable dot channel is produced per ink entry name. An existing channel
					// with the same exact name is copied; otherwise a renamed template copy is
					// used.
					for (NameValuePair entry : (ArrayList<NameValuePair>)mlInfo.getChannelData(channel)) {
						curChannelFound = false;
						for(Iterator k = curVDChannels.iterator(); k.hasNext();)
						{
							curVDChannel = (VarDotChannel)k.next();
							if (curVDChannel.getName().compareTo(entry.getName()) == 0)
							{
								newVDChannels.add((VarDotChannel)curVDChannel.clone());
								curChannelFound = true;
								break;
							}
						}
					
						// If this channel doesn't have variable dot settings,
						// add the variable dot settings of another channel.
						if (!curChannelFound)
						{					
							VarDotChannel newVDChannel = (VarDotChannel)tempVDChannel.clone();
							newVDChannel.setName(entry.getName());
							newVDChannels.add(newVDChannel);
						}
					}
				}
				// Replace current variable dot channels
				config.clearAllVarDotChannels();
				for(int j = 0; j < newVDChannels.size(); j++)
				{
					config.addVarDotChannel((VarDotChannel)newVDChannels.get(j));
				}
			}
			else
				config.clearAllVarDotChannels();
			
			// Make sure the color setup is enabled.
			IPrinter defaultPrinter = MediaManagerApp.getActivePrinter();
			ColorInfo enableColorInfo, tempColorInfo;
			// Iterates a copy of the printer's colour setups and enables and saves only the first
			// disabled setup equal to colorInfo.
			for(Iterator k = new ArrayList(defaultPrinter.getAllColorSetups()).iterator(); k.hasNext();)
			{
				tempColorInfo = (ColorInfo)k.next();
				if (tempColorInfo.equals(colorInfo) && !tempColorInfo.isEnabled()) {
					enableColorInfo = tempColorInfo;
					enableColorInfo.enable(true);
					defaultPrinter.save();
					break;
				}
			}	
		}
		
		
	}

	/**
	 * Takes the top non-zero outputBits group of labelValue and shifts it to the highest enabled
	 * level. For example, labelValue 12 with outputBits 2 gives lastBits 3; if level 1 is the
	 * highest enabled, the result is 3 << 2 = 12. If no level is enabled, labelValue is returned
	 * unchanged.
	 */
	private int getLabelValue(int labelValue, int outputBits, int numInkLevels, boolean [] inkLevels)
	{
		int inkMask = labelValue;
		int lastBits = 0;

		// Keep the highest non-zero group of output bits.
		while (inkMask != 0)
		{
			lastBits = inkMask;
			inkMask = inkMask >> outputBits;
		}

		for (int i = numInkLevels - 1; i >= 0; i--) {
			if (inkLevels[i] == true)
				 return lastBits << (i * outputBits);

		}

		return labelValue;
	}

	/**
	 * Returns the weight of one ink level inside the process bits, equal to 1 << (processBits -
	 * outputBits*(inkLevel+1)). For example, outputBits 2, processBits 8, level 1 gives 16. Any
	 * other combination logs an error and returns 0.
	 */
	private int getInkValue(int outputBits, int processBits, int inkLevel)
	{
		if (outputBits == 1)
		{
			if (processBits == 1 && inkLevel == 0)
				return 1;
			else if (processBits == 2 && inkLevel == 0)
				return 2;
			else if (processBits == 2 && inkLevel == 1)
				return 1;
			else if (processBits == 4 && inkLevel == 0)
				return 8;
			else if (processBits == 4 && inkLevel == 1)
				return 4;
			else if (processBits == 4 && inkLevel == 2)
				return 2;
			else if (processBits == 4 && inkLevel == 3)
				return 1;
		}
		else if (outputBits == 2)
		{
			if (processBits == 2 && inkLevel == 0)
				return 1;
			else if (processBits == 4 && inkLevel == 0)
				return 4;
			else if (processBits == 4 && inkLevel == 1)
				return 1;
			else if (processBits == 8 && inkLevel == 0)
				return 64;
			else if (processBits == 8 && inkLevel == 1)
				return 16;
			else if (processBits == 8 && inkLevel == 2)
				return 4;
			else if (processBits == 8 && inkLevel == 3)
				return 1;
		}
		else if (outputBits == 4)
		{
			if (processBits == 4 && inkLevel == 0)
				return 1;
			else if (processBits == 8 && inkLevel == 0)
				return 16;
			else if (processBits == 8 && inkLevel == 1)
				return 1;
		}
		else if (outputBits == 8)
		{
			if (processBits == 8 && inkLevel == 0)
				return 1;
		}

		ErrorLog.getInstance().logError("Invalid MLInfo level");
		return 0;
	}

	/**
	 * Level 0 gets an upper-case letter. Lighter levels are lower-cased and prefixed with one "l"
	 * per level, so cyan at level 2 of 3 becomes "llc". Levels above 3 are only lower-cased. With
	 * a single level, no prefix is added.
	 */
	private String getShortName(int channel, ArrayList channels, int inkLevel, int numInkLevels, ColorInfo colorInfo)
	{
		String shortName;
		MLInfo.Channel c = (MLInfo.Channel)channels.get(channel);
		if (c.getType().equals(ChannelType.CYAN))
			shortName = "C";
		else if (c.getType().equals(ChannelType.MAGENTA))
			shortName = "M";
		else if (c.getType().equals(ChannelType.YELLOW))
			shortName = "Y";
		else if (c.getType().equals(ChannelType.BLACK))
			shortName = "K";
		else if (c.getType().equals(ChannelType.RED))
			shortName = "R";
		else if (c.getType().equals(ChannelType.GREEN))
			shortName = "G";
		else if (c.getType().equals(ChannelType.BLUE))
			shortName = "B";
		else if (c.getType().equals(ChannelType.ORANGE))
			shortName = "O";
		else
		{
			// Spots are numbered from 1 after the process colours. For example, index 5 with 4
			// process colours gives S2.
			int spotId = channel - colorInfo.getNumColors() + 1;
			shortName = "S" + spotId;
		}
		if (inkLevel > 0)
			shortName = shortName.toLowerCase();
		if (numInkLevels > 1)
		{
			if (inkLevel == 1)
				shortName = "l" + shortName;
			else if (inkLevel == 2)
				shortName = "ll" + shortName;
			else if (inkLevel == 3)
				shortName = "lll" + shortName;
		}
		return shortName;
	}

	/**
	 * Disposes of the dialog and cleans up the wizard.
	 */
	private void dispose()
	{		
		if(dlg != null) 
		{
			// Listeners are removed before the dialog is disposed. cleanup runs even when no
			// dialog was shown.
			dlg.cleanupListeners();
			dlg.dispose();
		}
		cleanup();
	}
		

	static class StopOnCloseListener extends WindowAdapter {
	    final FlexInkConfigWizard wizard;

	    StopOnCloseListener(FlexInkConfigWizard owner) {
	        super();
	        wizard = owner;
	    }

	    @Override
	    public void windowClosing(WindowEvent evt) {
	        // Closing the window goes through the same confirmation as Stop. The return value is
	        // ignored here.
	        wizard.stopClicked();
	    }
	}
}
