/*
 * Drives the G7 calibration wizard step for the configured printer mode. A single parent step
 * holds three substeps: one prints a calibration swatch, one measures or imports readings of it,
 * and one imports a ready-made G7 file; a test image step sits below them. All three read and
 * write the same G7 mode data, which defaultModeData finds or creates, and after each finished
 * action enableComponents recomputes every substep's state and enablement from that data. Print,
 * measure and view actions run their Profiler work inside Worker messages. They report back
 * through IProfileStep callbacks, which SwingExecutor moves onto the Swing thread.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.SwingExecutor;
import onyx.framework.utils.XMLUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ImportReadingsDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.G7CalibrationTopic;
import onyx.mediamanager.helptopics.ImportG7CurvesTopic;
import onyx.mediamanager.helptopics.PrintG7CalibrationSwatchTopic;
import onyx.mediamanager.helptopics.ReadG7CalibrationSwatchTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.printer.modedata.ModeDataFactory;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;
import org.w3c.dom.NodeList;

/**
 * Parent step for G7 calibration. Its state becomes COMPLETED either through print followed by
 * read, or through import alone. It listens for mode changes, so the mode field tracks the
 * configured mode.
 */
@SuppressWarnings("serial")
public class G7CalibrationSwatchStep extends BasicStep implements IModeUpdateListener   {

	
	/**
	 * The colour management type whose mode data processModeChange scans for a default entry when
	 * it records the saving baseline.
	 */
	private static final CMSType stepType = CMSType.G7;
	/**
	 * Mode being calibrated. It is null until a mode is configured, which makes isEnabled false
	 * and makes prepareForDisplay disable every control. The read button's worker jobs also
	 * reassign it from the mode data they process.
	 */
	IMode mode;	
	

	///////////////////////////////////////////////////////////////////////////
	//
	// members
	///////////////////////////////////////////////////////////////////////////

	@GuardedBy("G7CalibrationSwatchStep.class") private static G7CalibrationSwatchStep	instance;

	// substeps
	private PrintSwatchStep printSwatchStep;
	/**
	 * Package-private so PrintSwatchStep can remember and reset the read step's state while a
	 * print runs.
	 */
	ReadSwatchStep readSwatchStep;
	private ImportG7Step importG7Step;
	
	/**
	 * Default G7 entry as it was when the mode was loaded or last saved. needsSaving compares
	 * against this reference to tell an untouched entry from a new or changed one.
	 */
	private IModeData originalG7ModeData = null;
	
	/**
	 * Name given to G7 entries created here. The print button also uses it to find an existing
	 * entry by name.
	 */
	String defaultModeDataName = "Grayscale Correction Curve";
	

	///////////////////////////////////////////////////////////////////////////
	//
	// methods
	//
	///////////////////////////////////////////////////////////////////////////
		
	
	public static synchronized G7CalibrationSwatchStep getInstance( IWizard wizard ) {
		// Creates the step and builds its UI only on the first call. Later calls just rebind the
		// wizard, so the substeps and panels are reused. The method is synchronized on the class,
		// matching the guard on instance.
		if( instance == null ) {
			instance = new G7CalibrationSwatchStep( wizard );
			instance.initUI();
		}
		else {
			instance.wizard = wizard;
		}
		return instance;
	}
	
	/**
	 * Registers with ModeUpdateManager at construction, so processModeChange receives mode changes
	 * from then on. The UI is built separately by initUI.
	 */
	private G7CalibrationSwatchStep(IWizard wizard) {
		super(wizard, null);
		ModeUpdateManager.addListener(this);
	}

	/**
	 * Builds the whole step UI and can run again when the mode becomes null. For that reason
	 * topics, focusable components and steps are cleared first, so an earlier build leaves no
	 * duplicates.
	 */
	@SuppressWarnings("unchecked")
	private void initUI() {
	    topics.clear();
        focusableComponents.clear();

        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        printSwatchStep = new PrintSwatchStep(this);
        readSwatchStep = new ReadSwatchStep(this);
        importG7Step = new ImportG7Step(this);

        // The order here is print, read, import, and the focus collection below follows the same
        // order.
        steps.clear();
        steps.add(printSwatchStep);
        steps.add(readSwatchStep);
        steps.add(importG7Step);

        for (IStep step : steps) {
            focusableComponents.addAll(step.getFocusableComponents());
        }

        // Each substep panel is added at NORTH of the StackedBorderLayout in print, read, import
        // order, and the test image step goes SOUTH.
        stepUI.add(printSwatchStep.getUI(), BorderLayout.NORTH);
        stepUI.add(readSwatchStep.getUI(), BorderLayout.NORTH);
        stepUI.add(importG7Step.getUI(), BorderLayout.NORTH);
        stepUI.add(createTestImageStep( false, true), BorderLayout.SOUTH);

        enableTestImageStep(true);
        
		// Help topics: the general G7 topic first, then one per substep in the same order as the
		// panels.
		topics.add(new G7CalibrationTopic());
		topics.add(new PrintG7CalibrationSwatchTopic());
		topics.add(new ReadG7CalibrationSwatchTopic());
		topics.add(new ImportG7CurvesTopic());
	}

	/////////////////////////////////////
	// BasicStep
	/////////////////////////////////////

	@Override
	public boolean isEnabled() {
		// The step is offered only for a configured mode whose ink config has at least four
		// non-spot colors and a photometric value of 0. Example: 6 colors with 2 spot colors gives
		// 6 - 2 = 4, which passes; 5 colors with 2 spots gives 3 and fails.
		if( mode == null ) return false;
		InkConfig inkConfig = mode.getInkConfig();
		if(inkConfig.getNumColors() - inkConfig.getNumSpotColors() >= 4 &&
				inkConfig.getPhotometric() == 0 ) {
			return true;
		}
		return false;
	}

	@Override
	public String getHeadline( ) {
		return StepDefinition.G7_CALIBRATION_STEP.getDescription();
	}

	@Override
	public String getName( ) {
		return StepDefinition.G7_CALIBRATION_STEP.getName();
	}

	@Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        return StatusPanelCreator.createStatusPanels(mode);
	}


	/**
	 * Centers the button horizontally between two glue components. With a null button the panel
	 * stays empty.
	 */
	final JPanel createButtonPanel( JButton button ) {
		JPanel panel = new TransPanel();
		panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ));

		if( button != null ) {
			panel.add( Box.createHorizontalGlue() );
			panel.add( button );
			panel.add( Box.createHorizontalGlue() );
		}

		return panel;
	}

	/**
	 * Ignores a repeat of the same mode. For a new mode it records the current default G7 entry as
	 * the saving baseline; if no entry is flagged default, the baseline stays null. A null mode
	 * rebuilds the UI instead. The base class is told last, after the baseline is in place.
	 */
	@Override
	public void processModeChange(Object source, IMode configuredMode) {
		if(mode == configuredMode) return;
		mode = configuredMode;
		originalG7ModeData = null;
		
		if( mode != null ) {
			Collection<IModeData> modeData = mode.getModeData( stepType );
			for(IModeData data : modeData) {
				if( data.isDefault()) {
					originalG7ModeData = data;
					break;
				}
			}
		}
		else {
			instance.initUI();	
		}
		
		super.processModeChange(source, configuredMode);
	}
	
	/**
	 * Derives the substep states from the default entry, then enables controls. With a valid
	 * swatch, print is done, and read is done only if a valid table exists as well. With a valid
	 * table but no valid swatch, the table came from an import, so import is done. Otherwise all
	 * three are incomplete. Calling defaultModeData here can create and register a new G7 entry
	 * when the mode has none.
	 */
	public void enableComponents( boolean enable ) {
		IModeData defaultModeData = defaultModeData();
		if( defaultModeData != null && defaultModeData.getSwatch() != null && defaultModeData.getSwatch().isValid() ) {
			// print swatch is already done, do not allow user to print again, allow them to read
			printSwatchStep.setState(StepState.COMPLETED);
			readSwatchStep.enableComponents(true);
			if( defaultModeData.getTable() != null && defaultModeData.getTable().isValid() )
				readSwatchStep.setState(StepState.COMPLETED);
			else
				readSwatchStep.setState(StepState.INCOMPLETE);
			importG7Step.setState(StepState.INCOMPLETE);	
		} 
		else if( defaultModeData != null && defaultModeData.getTable() != null && defaultModeData.getTable().isValid() ) {
			// already contains a valid table without a swatch, so the import is what completed it
			printSwatchStep.setState(StepState.INCOMPLETE);
			readSwatchStep.setState(StepState.INCOMPLETE);
			importG7Step.setState(StepState.COMPLETED);	
		}
		else {
			printSwatchStep.setState(StepState.INCOMPLETE);
			readSwatchStep.setState(StepState.INCOMPLETE);
			importG7Step.setState(StepState.INCOMPLETE);	
		}
		
		printSwatchStep.enableComponents( enable );
		// Reading needs a printed swatch, so read is enabled only when print is COMPLETED. Print
		// and import follow the caller's flag directly.
		readSwatchStep.enableComponents( enable && printSwatchStep.getState().equals(StepState.COMPLETED));
		importG7Step.enableComponents( enable );
	}
	
	/**
	 * Combines the substep states. The result is COMPLETED when print and read are both completed
	 * or import is completed, and any FAILED substep overrides that. Example: print COMPLETED,
	 * read FAILED and import COMPLETED yields FAILED.
	 */
	@Override
	public StepState getState( ) {
		StepState state = StepState.INCOMPLETE;
		if( (printSwatchStep.getState().equals(StepState.COMPLETED) && readSwatchStep.getState().equals(StepState.COMPLETED)) ||
				importG7Step.getState().equals(StepState.COMPLETED)) {
			state = StepState.COMPLETED;
		}
		if( printSwatchStep.getState().equals(StepState.FAILED) ||
				readSwatchStep.getState().equals(StepState.FAILED) || 
				importG7Step.getState().equals(StepState.FAILED)) {
			state = StepState.FAILED;
		}

		return state;
	}

	/**
	 * Returns null only when there is no mode. If the mode has no G7 entries, it creates one named
	 * defaultModeDataName and marks it default, so callers get an entry to write to. Otherwise it
	 * picks the first entry flagged default or, if none is flagged, the first in the collection's
	 * iteration order.
	 */
	final IModeData defaultModeData( ) {
		
		if( mode == null ) {
			return null;
		}
		// get the default mode data for this mode
		Collection<IModeData> modeData = mode.getModeData( CMSType.G7 );
		IModeData defaultModeData = null;
		if( modeData == null || modeData.size() == 0 ) {
			defaultModeData = mode.createModeData( CMSType.G7, defaultModeDataName );
			mode.setDefaultModeData(defaultModeData);
		}
		else {
			for(IModeData data : modeData) {
				if( data.isDefault() ) {
					defaultModeData = data;
					break;
				}
			}
			if( defaultModeData == null )
				defaultModeData = modeData.iterator().next();	
		}
		return defaultModeData;
	}
	
	final String getString( String key ) {
		return StepUtils.getString(key);
	}
	
	/**
	 * Controls are enabled only when a mode is configured. The substep states are recomputed
	 * either way before the base class displays the step.
	 */
	public void prepareForDisplay( ) {
		if( mode == null )
			enableComponents( false );
		else
			enableComponents( true );
		super.prepareForDisplay();
	}

	/**
	 * Saves only when the default entry, its swatch or its table is valid. In that case the entry
	 * becomes the mode's default and the new baseline before writing. Returns the result of
	 * mode.save(), or false when there is no mode or nothing is valid. ReadSwatchStep calls this
	 * after a successful measurement.
	 */
	public boolean saveChanges() {
		if (mode != null) {
			IModeData defaultModeData = defaultModeData();
			if (defaultModeData == null) return false;

			if (defaultModeData.isValid() || 
				(defaultModeData.getSwatch() != null && defaultModeData.getSwatch().isValid()) ||
				(defaultModeData.getTable() != null && defaultModeData.getTable().isValid())) {
				mode.setDefaultModeData(defaultModeData);
				// The saved entry becomes the reference that needsSaving compares against.
				originalG7ModeData = defaultModeData;
				return mode.save();
			}
		}
		
		return false;
	}

	/**
	 * Reports unsaved work only when the entry is new or not flagged default, and it also holds a
	 * valid swatch or table. An empty entry just created by defaultModeData passes the first test
	 * but not the second, so on its own it never asks for a save.
	 */
	@Override
	public boolean needsSaving() {
		IModeData defaultModeData = defaultModeData();
		if (defaultModeData != null) {
			// Check to see if we've just created a default G7ModeData, which we don't need to save right away
			// just because of that reason (we will save if the SwatchFile or Table is valid )
			if (!defaultModeData.isDefault() || defaultModeData != originalG7ModeData) {
				if ((defaultModeData.getSwatch() != null && defaultModeData.getSwatch().isValid()) || 
						(defaultModeData.getTable() != null && defaultModeData.getTable().isValid())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks a measurement text file for the markers an imported G7 file needs: BEGIN_DATA_FORMAT,
	 * END_DATA_FORMAT, NUMBER_OF_SETS, BEGIN_DATA and END_DATA, plus a SampleID line naming
	 * SAMPLE_NAME and all four CMYK columns. Each line sets at most one marker, found by substring
	 * match. A missing file is logged and returns false. A read error is logged, and the file is
	 * judged on the lines read before it.
	 */
	final boolean isValidG7File( String file ) {
		boolean validStart = false;
		boolean validEnd = false;
		boolean validSets = false;
		/* 31 == 1 + 2 + 4 + 8 + 16 */
		int SAMPLE_NAME = 1;
		int CMYK_C = 2;
		int CMYK_M = 4;
		int CMYK_Y = 8;
		int CMYK_K = 16;
		// Bit mask of the required columns. Each column found ORs in its bit, so a repeated column
		// leaves the mask unchanged.
		int properties = 0;
		boolean dataBegin = false;
		boolean dataEnd = false;

		BufferedReader buffer = null;
		try {
			buffer = new BufferedReader(new FileReader(file));
			String read = null;
			while( (read = buffer.readLine()) != null ) {
				// the *_FORMAT markers contain BEGIN_DATA/END_DATA, so they must be checked first
				if( read.indexOf("BEGIN_DATA_FORMAT") != -1 ) {
					validStart = true;
				}
				else if( read.indexOf("SampleID") != -1 ) {
					// Splits on single whitespace characters, so runs of spaces yield empty
					// tokens, which match no column. Example: the line 'SampleID SAMPLE_NAME
					// CMYK_C CMYK_M CMYK_Y CMYK_K' sets 1+2+4+8+16 = 31.
					String[] properties_array = read.split("\\s");
					for( String prop : properties_array ) {
						if( prop.compareTo("SAMPLE_NAME") == 0 ) {
							properties |= SAMPLE_NAME;
						}
						if( prop.compareTo("CMYK_C") == 0 ) {
							properties |= CMYK_C;
						}
						else if( prop.compareTo("CMYK_M") == 0 ) {
							properties |= CMYK_M;
						}
						else if( prop.compareTo("CMYK_Y") == 0 ) {
							properties |= CMYK_Y;
						}
						else if( prop.compareTo("CMYK_K") == 0 ) {
							properties |= CMYK_K;
						}
					}
				}
				else if( read.indexOf("END_DATA_FORMAT") != -1 ) {
					validEnd = true;
				}
				else if( read.indexOf("NUMBER_OF_SETS") != -1 ) {
					validSets = true;
				}
				else if( read.indexOf("BEGIN_DATA") != -1 ) {
					dataBegin = true;
				} 
				else if( read.indexOf("END_DATA") != -1 ) {
					dataEnd = true;
				}
			}
		} catch( FileNotFoundException e ) {
			ErrorLog.getInstance().logError("File not found: " + e.getLocalizedMessage() );
		} catch( IOException e ) {
			ErrorLog.getInstance().logError( e.getLocalizedMessage() );
		} finally {
			try {
				if( buffer != null )
					buffer.close();
			} catch( IOException e ) {
				ErrorLog.getInstance().logError("Error closing file: " + e.getLocalizedMessage() );
			}
		}

		// The file passes only if every marker was seen and the mask equals 31. A missing CMYK_K
		// column, for instance, leaves 15 and fails.
		if( validStart == true && validEnd == true && validSets == true && dataBegin == true && dataEnd == true && 
				properties == 31 ) {	/* all flags set */
			return true;
		}
		
		return false;
	}

	/**
	 * Button of the print substep. Its constructor installs the click handler that chooses the G7
	 * entry to print into. processSwatch then runs the print through a Worker and reports to the
	 * substep via IProfileStep.
	 */
	@LanguageResourceKey("mediamanager/controls")
	public static class G7CalibrationPrintSwatchDropdownButton extends JButton implements
			ActionListener {
		private static final long serialVersionUID = 1935020911606850085L;
		final G7CalibrationSwatchStep swatchStep;
		final IProfileStep step;
		
		IMode mode;
		IModeData printModeData;
		/**
		 * Set when a click created the entry, so that a canceled print can remove it again.
		 */
		boolean newPrintModeDataCreated;

		public G7CalibrationPrintSwatchDropdownButton(G7CalibrationSwatchStep swatchStep, final IProfileStep printSwatchStep) {
			super(swatchStep.getString("print_swatch"), null);
			this.swatchStep = swatchStep;
			this.step = printSwatchStep;
		
			setOpaque(false);

			addActionListener( new ActionListener()  {
				public void actionPerformed(ActionEvent e) {
					IModeData modeData = printSwatchStep.getModeData();
				
					printModeData = null;
					newPrintModeDataCreated = false;
					// When the substep's entry is not the one named defaultModeDataName, the
					// handler looks up the entry with that name among the mode's G7 entries,
					// creating and adding it if absent. Example: if the default entry came from an
					// import named 'curve', the print goes into a separate 'Grayscale Correction
					// Curve' entry.
					if(modeData.getName().compareTo(swatchStep.defaultModeDataName) != 0 ) {
						// have to pick/create actual default modedata used
						Collection<IModeData> modeDatas = swatchStep.mode.getModeData(CMSType.G7);
						if( modeDatas == null || modeDatas.size() == 0 ) {
							printModeData = swatchStep.mode.createModeData( CMSType.G7, swatchStep.defaultModeDataName );
							newPrintModeDataCreated = true;
							mode.addModeData(printModeData);
						}
						else {
							for(IModeData data : modeDatas) {
								if( data.getName().compareTo(swatchStep.defaultModeDataName) == 0  ) {
									printModeData = data;
									break;
								}
							}
						}
						if( printModeData == null ) {
							printModeData = swatchStep.mode.createModeData( CMSType.G7, swatchStep.defaultModeDataName );
							newPrintModeDataCreated = true;
							swatchStep.mode.addModeData(printModeData); 
						}
					}
					else {
						printModeData = modeData;
					}
					
					processSwatch( printModeData );
				}
			});
		}

		/**
		 * Runs the print in a Worker. It announces the start, prints the swatch for a Profile
		 * built on the entry, makes printModeData the mode's default, removes any table that entry
		 * already had, then reports success. A cancel reports canceled and removes an entry that
		 * this click created; other errors report their message. The profile is disposed on every
		 * path past the null check.
		 */
		public void processSwatch(final IModeData data) {
			IWorkMessage work = new IWorkMessage()  {
				@Override
				public void performWork(Worker worker) {

					// notify step we're starting profile generation
					step.profileStarted();

					// proceed as normal
					if( data == null ) {
						step.profileFailed("Invalid mode data");
						return;
					}

					mode = data.getMode();

					// load profile
					Profile profile = new Profile(data, mode, false);
					try {
						Profiler.printSwatch(profile);
						swatchStep.mode.setDefaultModeData(printModeData);

						// clear out existing table (if it exists)
						if( printModeData.getTable() != null )
							printModeData.getTable().remove();
						step.profileSucceeded();
					} catch (ColorProcessException e) {
						if( e.getType().equals(CMSStatus.CANCEL)) {
							step.profileCanceled();
							if( newPrintModeDataCreated) {
								mode.removeModeData(printModeData);
							}
						}
						else {
							step.profileFailed(e.getMessage());
						}
					}
					finally {
						profile.dispose();
					}
					
				}
			};

			// No follow-up is needed after the work, because results reach the UI through the
			// IProfileStep callbacks.
			IResponse response = new IResponse()  {
				@Override
				public void respond() {
				}
			};

			new Worker( work, response );
		}

		/**
		 * Clicks are handled by the listener added in the constructor, so this interface method
		 * has no work of its own.
		 */
		public void actionPerformed( java.awt.event.ActionEvent e ) {

		}

		/**
		 * Setter and getter both combine the requested state with the application's printing
		 * switch. The button therefore stays disabled while printing is off, whatever
		 * enableComponents asks.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled( enabled && MediaManagerApp.isPrintingEnabled());
		}

		@Override
		public boolean isEnabled() {
			return super.isEnabled() && MediaManagerApp.isPrintingEnabled();
		}
	}

	/**
	 * Button of the read substep, with a drop-down menu. A plain click measures the printed
	 * swatch; the menu either imports readings from a file or shows the stored measurements. All
	 * three routes end in Worker jobs, and the measuring routes report through the substep's
	 * IProfileStep callbacks.
	 */
	public static class G7CalibrationReadSwatchDropdownButton extends DropDownButtonMenu
		implements ActionListener {

		///////////////////////////////////////////////////////////////////////////
		//
		// members
		///////////////////////////////////////////////////////////////////////////

		private static final long serialVersionUID = -2790572933520533865L;
		final G7CalibrationSwatchStep swatchStep;
		IProfileStep step;

		private JMenuItem importReadingsMenuItem;
		private JMenuItem viewMeasurementsMenuItem;

		///////////////////////////////////////////////////////////////////////////
		//
		// methods
		//
		///////////////////////////////////////////////////////////////////////////

		
		public G7CalibrationReadSwatchDropdownButton( G7CalibrationSwatchStep swatchStep, IProfileStep step ) {
			super( swatchStep.getString("read_swatch"), null );
			this.swatchStep = swatchStep;
			
			// The button listens to both menu items and to its own clicks, and actionPerformed
			// tells them apart by event source.
			JPopupMenu menu = new JPopupMenu();

			importReadingsMenuItem = new JMenuItem( swatchStep.getString("import_readings") );
			importReadingsMenuItem.addActionListener( this );
			menu.add( importReadingsMenuItem );

			// create this view measurements menu item
			ImageIcon icon = ImageUtil.createImageIcon(NewInkRestrictionsStep.class, "images/black_diamond.png", new Dimension(16,16));
			viewMeasurementsMenuItem = new JMenuItem(swatchStep.getString("view_measurements"), icon);
			viewMeasurementsMenuItem.addActionListener( this );
			menu.add(viewMeasurementsMenuItem);

			setMenu( menu );
			setOpaque(false);
			addActionListener(this);
			this.step = step;
		}

		/////////////////////////////////////
		// PopupMenuListener
		/////////////////////////////////////


		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			// Viewing is allowed only when the parent step is neither FAILED nor INVALID and its
			// default entry is valid.
			if( swatchStep.getState().equals(StepState.FAILED) ||
				 swatchStep.getState().equals(StepState.INVALID) ) {
				viewMeasurementsMenuItem.setEnabled(false);
			}
			else if( swatchStep.defaultModeData().isValid() ) {
				viewMeasurementsMenuItem.setEnabled(true);
			}
			else {
				viewMeasurementsMenuItem.setEnabled(false);
			}
		}

		/**
		 * Looks up labels in the resource bundle of ImportReadingsDialog rather than this step's
		 * own strings.
		 */
		private String getDialogString(String key) {
			return ResourceProvider.Factory.getInstance().getString(ImportReadingsDialog.class, key);
		}

		/////////////////////////////////////
		// ActionListener
		/////////////////////////////////////
		
		public void actionPerformed( java.awt.event.ActionEvent e ) {
			if( e.getSource().equals(viewMeasurementsMenuItem) ) {
				viewMeasurements(step.getModeData());
			}
			else if( e.getSource().equals( importReadingsMenuItem ) ) {

				// load profile
				Profile profile = new Profile(swatchStep.defaultModeData(), swatchStep.mode, false);
				// Import route. The swatch options XML names the expected data type, which limits
				// the file chooser. Without options no chooser is shown, and without a DataType
				// node the type stays -1.
				try {
					profile.loadSwatch();
					String options = profile.getSwatchOptions();
			
					if (options != null && options.length() > 0) {						
						
						/*  read proper data type for import readings file chooser */
						NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(options), "Swatch/Data/DataType");
						String data = null;
						int dataType = -1;
						if (nodes != null && nodes.getLength() > 0) {
							data = XMLUtil.getAttributeValue( nodes.item(0), "@value");
							if (data != null ) {
								dataType = Integer.parseInt( data );
							}
						}
						
						/*  attempt to localize file chooser! */
				 		UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
						// These UIManager keys are global, so the localized labels also apply to
						// file choosers opened later elsewhere.
						UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
						UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
						UIManager.put("FileChooser.openButtonText", getDialogString("open"));
						UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
						UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
						
						/*  only allow files of the proper type! */
						ImportReadingsDialog fc = new ImportReadingsDialog(dataType);
						// The dialog is parented to the step's panel. Only an approved, non-null
						// selection starts an import measurement with that path.
						int returnVal = fc.showOpenDialog(swatchStep.stepUI);
						/* handle file results */
						if (returnVal == JFileChooser.APPROVE_OPTION) {
							File file = fc.getSelectedFile();
							if (file != null) {
								String fileName = file.getAbsolutePath();
								doMeasure(step.getModeData(), fileName );
							}
						}
					}
				} catch( XMLUtil.XMLParsingException parse ) {
					ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
					parse.printStackTrace();
				} catch (ColorProcessException e1) {
					e1.printStackTrace();
				}
				finally {
					profile.dispose();
				}
			}
			else {	// this is the individual button call
				// Direct measurement route. If the stored swatch already has Readings, the user is
				// asked to confirm unless the warning was turned off. If there are no readings, or
				// loading the swatch fails, doMeasurements stays true and measuring starts
				// directly.
				boolean doMeasurements = true;
				Profile profile = new Profile(swatchStep.defaultModeData(), swatchStep.mode, false);
				try {
					profile.loadSwatch();

					String options = profile.getSwatchOptions();
					if (options != null && options.length() > 0 ) {
						NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(options), "Swatch/Data/Readings");
						
						if (nodes != null && nodes.getLength() > 0 ) {
							// Prompt User
							String showWarning = OnyxApp.getProperty("show_read_swatch_warning", "true");
							if( Boolean.parseBoolean(showWarning)) {
								ConfirmDialog confirmDialog = new ConfirmDialog(	true,
																						swatchStep.getString("read_swatch"), 
																						swatchStep.getString("read_swatch_warning"), 
																						true, 
																						2 );
								confirmDialog.setVisible(true);
								// The 'don't show' choice is stored, so later clicks skip the
								// dialog.
								OnyxApp.setProperty("show_read_swatch_warning", confirmDialog.dontShowSelected()?"false":"true");
								doMeasurements = confirmDialog.yesPressed();
							}
						}
					}
				} catch (ColorProcessException e1) {
					ErrorLog.getInstance().logError("Unable to get the profile for the current mode (" + e1.getMessage() + ")");
				} catch (XMLUtil.XMLParsingException e1) {
					ErrorLog.getInstance().logError("Unable to parse the profile's swatch options (" + e1.getMessage() + ")");
				} finally  { 
					profile.dispose(); 
				}

				// Proceed if user confirms, measurements already exist
				// If there are no measurements, this will proceed automatically
				if( doMeasurements )
					doMeasure( step.getModeData(), null );
			}
		}


		/**
		 * Worker job for both measurement routes: a non-null file imports readings from it, and
		 * null measures directly. The table is then created, constructed and saved, the swatch is
		 * saved, the table is updated, and success is reported, after which ReadSwatchStep saves
		 * the mode. Cancel and failure are reported separately, and the profile is always disposed
		 * once created.
		 */
		private void doMeasure(final IModeData data, final String file) {

			IWorkMessage work = new IWorkMessage()  {
				@Override
				public void performWork(Worker worker) {

					// notify step we're starting profile generation
					step.profileStarted();

					// proceed as normal
					if( data == null ) {
						step.profileFailed("Invalid mode data");
						return;
					}

					// Rebinds the parent's mode to the entry's mode before the profile is built on
					// it.
					swatchStep.mode = data.getMode();

					// load profile
					Profile profile = new Profile(data, swatchStep.mode, false);

					try {
						if (file != null) {
							Profiler.importMeasure(profile, file);
						} else {
							Profiler.doMeasure(profile);
						}
						profile.createTable();
						profile.constructTable();
						
						profile.saveTable();
						profile.saveSwatch();
						profile.updateTable();
						step.profileSucceeded();
					} catch (ColorProcessException e) {
						if( e.getType().equals(CMSStatus.CANCEL)) {
							step.profileCanceled(); 
						}
						else {
							step.profileFailed(e.getMessage());
						}
					}
					finally {
						profile.dispose();
					}
				}
			};

			IResponse response = new IResponse()  {
				@Override
				public void respond() {
				}
			};

			new Worker( work, response );
		}

		/**
		 * Opens the measurement viewer for the entry in a Worker, using the ONYX CMM. Nothing is
		 * reported to the substep; errors are only logged. A null entry does nothing.
		 */
		private void viewMeasurements(final IModeData data) {
			// do this in a worker
			IWorkMessage work = new IWorkMessage()  {
				@Override
				public void performWork(Worker worker) {

					// no data means nothing to view
					if( data == null ) return;
					swatchStep.mode = data.getMode();
					// load profile
					Profile profile = new Profile(data, swatchStep.mode, false);

					try {
						profile.setCMM(CMMType.ONYX);
						Profiler.viewMeasurements(profile);
					} catch (ColorProcessException e) {
						ErrorLog.getInstance().logError("Unable to view measurements (" + e.getMessage() + ")");
					}
					finally {
						profile.dispose();
					}
				}
			};

			IResponse response = new IResponse()  {
				@Override
				public void respond() {
				}
			};

			new Worker( work, response );
		}
		
	}

	/**
	 * Optional, collapsible substep that imports an existing G7 table file as a new mode data
	 * entry and makes it the mode's default, without going through print and read.
	 */
	static class  ImportG7Step extends BasicStep implements ActionListener {

		final G7CalibrationSwatchStep swatchStep;
		private JButton importBtn;
		StepProgressPanel g7OptionsPanel;

	    ImportG7Step(final G7CalibrationSwatchStep swatchStep) {
	        super(swatchStep.wizard, swatchStep);
	        this.swatchStep = swatchStep;

	        importBtn = new JButton(swatchStep.getString("import"));
	        importBtn.addActionListener(this);
	        // The panel starts collapsed unless a stored property says otherwise. The listener
	        // below writes the state back after each collapse or expand.
	        boolean collapseUnset = Boolean.parseBoolean(OnyxApp.getProperty("g7_calibration_collapse_advanced", "true"));
	        
	        
			g7OptionsPanel = new StepProgressPanel(-1, swatchStep.getString("g7_calibration_swatch_advanced_options"));
			g7OptionsPanel.setOptional(true, WizardUtils.OptionalSymbol.NONE);
			g7OptionsPanel.setCollapsible(true, collapseUnset );
			g7OptionsPanel.setOpaque(false);
			g7OptionsPanel.addTop(importBtn);

			g7OptionsPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));

			g7OptionsPanel.addCollapseListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					OnyxApp.setProperty("g7_calibration_collapse_advanced", Boolean.toString(g7OptionsPanel.isCollapsed()));
				}
			});

	        stepUI = g7OptionsPanel;

	        focusableComponents.add(importBtn);
	    }

	    /////////////////////////////////////
	    // BasicStep
	    /////////////////////////////////////

	    public String getName() {
	        return swatchStep.getString("g7_calibration_import_title");
	    }

	    @SuppressWarnings("unchecked")
	    public ArrayList<ITopic> getTopics() { return new ArrayList<ITopic>(topics); }
	    
	    /**
	     * Keeps the base state, the panel display and the parent's record of substep states in
	     * step; the print and read substeps follow the same pattern.
	     */
	    public void setState(StepState state) {
	    	super.setState(state);
	    	g7OptionsPanel.setState(state);
			if( parentStep != null )
				parentStep.setSubstepState(this, state);
	    }
        
        public void enableComponents( boolean enable ) {
        	importBtn.setEnabled(enable);
        	g7OptionsPanel.setEnabled(enable);
        }

		@Override
		public void actionPerformed(ActionEvent anEvent) {
			// Import flow: choose a file, starting in the last used directory, and validate it
			// with isValidG7File. A valid file is copied into the mode repository under a G7 table
			// name, then registered as a new default entry before the substeps are refreshed. An
			// invalid file shows an error dialog, and a failed copy changes nothing.
			if( anEvent.getSource().equals(importBtn))  {
				JFileChooser file = new JFileChooser();
				// if we have a property set, attempt to re-use that directory
				String dir = OnyxApp.getProperty("g7_calibration_import_browse_dir");
				if( dir != null && dir.length() > 0 ) {
					file.setCurrentDirectory(new File(dir));	
				}

				if( file.showOpenDialog(swatchStep.stepUI) == JFileChooser.APPROVE_OPTION ){
					// The directory is remembered as soon as a file is approved, even if that file
					// later fails validation.
					OnyxApp.setProperty("g7_calibration_import_browse_dir", file.getCurrentDirectory().getAbsolutePath());
					
					File selected = file.getSelectedFile();
					if( selected != null ) {
						String fileName = selected.getAbsolutePath();
						if( swatchStep.isValidG7File(fileName) ) {
							String modeRepository = swatchStep.mode.getRepository().getPath();
							String newFileName = selected.getName();
							// Strips only the last extension and appends the first G7 extension.
							// Example: 'press.curve.txt' becomes 'press.curve' plus '.' plus that
							// extension.
							int end = 0;
							if( (end = newFileName.lastIndexOf(".")) != -1 ) {
								newFileName = newFileName.substring(0, end);
							}
							File newFile = new File(modeRepository + "\\" + newFileName + "." + CMSType.G7.getExtension()[0] );
							try {
								// Table and swatch objects are resolved against the repository
								// root. The swatch name is the table name with 'Swa' appended, and
								// both names are URI-encoded.
								FileObject tableObject = swatchStep.mode.getRepository().getRoot().resolveFile(UriParser.encode(newFile.getName()));
								FileObject swatchObject = swatchStep.mode.getRepository().getRoot().resolveFile(UriParser.encode(newFile.getName()+"Swa"));
								
								if( FileUtils.write(selected, tableObject) ) {
									// create new modedata
									TableFile tableFile = new TableFile(CMSType.G7, tableObject);
									SwatchFile swatchFile = new SwatchFile(CMSType.G7, swatchObject);
									IModeData newModeData = ModeDataFactory.build( CMSType.G7, newFileName, tableFile, swatchFile, swatchStep.mode );
									
									swatchStep.mode.addModeData(newModeData);
									swatchStep.mode.setDefaultModeData(newModeData);
									// Recomputes the substep states from the new default entry.
									// With a valid table and no valid swatch, this marks import
									// COMPLETED.
									swatchStep.enableComponents(true);
								}
								
							} catch (FileSystemException e) {
								ErrorLog.getInstance().logError("Error processing mode: " + e.getLocalizedMessage() );
								return;
							}
						}
						else {
							MessageDialog msg = new MessageDialog( 	swatchStep.getString("invalid_file"),
																				swatchStep.getString("invalid_g7_file"),
																				MessageDialog.ERROR_MESSAGE);
							msg.showDialog(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Print substep: shows numbered panel 1 with the print button and handles that button's
	 * IProfileStep callbacks on the Swing thread.
	 */
	static class PrintSwatchStep extends BasicStep implements IProfileStep {

		///////////////////////////////////////////////////////////////////////////
		//
		// members
		//
		///////////////////////////////////////////////////////////////////////////

		protected StepProgressPanel	printSwatchPanel;
		private G7CalibrationPrintSwatchDropdownButton	printButton;
		/**
		 * Read substep state saved by profileStarted and restored by profileCanceled, so a
		 * canceled print leaves the read step as it was.
		 */
		StepState	tempState;
	    final G7CalibrationSwatchStep		swatchStep;

		///////////////////////////////////////////////////////////////////////////
		//
		// methods
		//
		///////////////////////////////////////////////////////////////////////////

	    PrintSwatchStep( final G7CalibrationSwatchStep profile ) {
	        super(profile.wizard, profile);
	        this.swatchStep = profile;

	        	String label = swatchStep.getString("g7_calibration_swatch_print_instructions");
	        	String completed = swatchStep.getString("g7_calibration_swatch_printed");
	        	String failure = swatchStep.getString("g7_calibration_swatch_failure");
				printSwatchPanel = new StepProgressPanel(1, label, completed, failure);
				printSwatchPanel.setOpaque(false);

				printButton = new G7CalibrationPrintSwatchDropdownButton(profile,this);
	            printButton.setOpaque(false);

	            // Without the G7 curve profiler feature the panel and button start disabled, and
	            // enableComponents keeps them that way.
	            if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_GENERATEG7CURVE)) {
	                printSwatchPanel.setEnabled(false);
	                printButton.setEnabled(false);
	            }

				printSwatchPanel.addTop( profile.createButtonPanel(printButton) );

				focusableComponents.add( printButton );
	            
	        	stepUI = printSwatchPanel;
	        	// Marked visited at creation, and isVisited is overridden to always report true.
	        	setVisited(true);
	    }

		public void enableComponents( boolean enable ) {
	      
	            if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_GENERATEG7CURVE)) {
	                enable = false;
	            }

				printButton.setEnabled(enable);
				printSwatchPanel.setEnabled(enable);
		}

		/////////////////////////////////////
		// BasicStep
		/////////////////////////////////////


		public String getHeadline() {
			return swatchStep.getString("print_swatch");
		}

		public String getName() {
			return swatchStep.getString("print_swatch");
		}

		public void setState(StepState state) {
			super.setState(state);
			printSwatchPanel.setState(state);
			if( parentStep != null )
				parentStep.setSubstepState(this, state);
		}

		@Override
		public boolean isVisited() {
			return true;
		}

		/////////////////////////////////////
		// IProfileStep
		/////////////////////////////////////

		public void profileFailed(String error) {
			// These callbacks are invoked from inside Worker jobs, so SwingExecutor applies their
			// UI changes on the Swing thread. After the state is set, enableComponents recomputes
			// all substep states from the mode data.
			new SwingExecutor() {
				public void performOnSwingThread() {
					setState(StepState.FAILED);
					printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
					swatchStep.enableComponents(true);
					setBusy(false);
				}
			};
		}

		public void profileSucceeded() {
			new SwingExecutor() {
				public void performOnSwingThread() {
					setState(StepState.COMPLETED);  
			
					swatchStep.enableComponents(true);
					setBusy(false);
				}
			};
		}

		/**
		 * Starting a print remembers the read step's state and resets it to INCOMPLETE. It then
		 * disables all substeps and shows the busy indicator until a result callback clears it.
		 */
		public void profileStarted() {
			new SwingExecutor() {
				public void performOnSwingThread() {
					tempState = swatchStep.readSwatchStep.getState();
					swatchStep.readSwatchStep.setState( StepState.INCOMPLETE);
					swatchStep.enableComponents(false);
					setBusy(true);
				}
			};
		}

		public void profileCanceled() {
			new SwingExecutor() {
				public void performOnSwingThread() {
					swatchStep.readSwatchStep.setState(tempState);
					swatchStep.enableComponents(true);
					setBusy(false);
				}
			};
		}

		/**
		 * Returns the parent's default entry. The print button compares this entry's name with
		 * defaultModeDataName to decide where to print.
		 */
		public IModeData getModeData( ) {
			return swatchStep.defaultModeData();
		}
	}

	/**
	 * Read substep: shows numbered panel 2 with the read drop-down, handles that button's
	 * IProfileStep callbacks on the Swing thread, and saves the mode after a successful
	 * measurement.
	 */
	static class ReadSwatchStep extends BasicStep implements IProfileStep {

		///////////////////////////////////////////////////////////////////////////
		//
		// members
		//
		///////////////////////////////////////////////////////////////////////////

		protected StepProgressPanel	readSwatchPanel;
		private G7CalibrationReadSwatchDropdownButton	readButton;
		StepState	tempState;
	    final G7CalibrationSwatchStep		swatchStep;
	    
		///////////////////////////////////////////////////////////////////////////
		//
		// methods
		//
		///////////////////////////////////////////////////////////////////////////

	    ReadSwatchStep( final G7CalibrationSwatchStep profile ) {
	        super(profile.wizard, profile);
	        this.swatchStep = profile;

				String read_inst = swatchStep.getString( "g7_calibration_swatch_read_instructions" );
				String read_str = swatchStep.getString( "g7_calibration_swatch_read" );
				String read_failure = swatchStep.getString( "g7_calibration_swatch_read_failure" );
				
				readSwatchPanel = new StepProgressPanel(2, read_inst, read_str, read_failure);
				readSwatchPanel.setOpaque(false);

				readButton = new G7CalibrationReadSwatchDropdownButton(profile,this);
	            readButton.setOpaque(false);

				readSwatchPanel.addTop( profile.createButtonPanel(readButton) );

				focusableComponents.add( readButton );
	            
	            // Controls start disabled when the G7 curve profiler feature is unsupported, and
	            // enableComponents forces false in that case on every later call.
	            if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_GENERATEG7CURVE)) {
	                enableComponents(false); 
	            }

	        	stepUI = readSwatchPanel;
	        	setVisited(true);
	    }

		public void enableComponents( boolean enable ) {
	            if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_GENERATEG7CURVE)) {
	                enable = false;
	            }

				readButton.setEnabled(enable);
				readSwatchPanel.setEnabled(enable);
		}

		/////////////////////////////////////
		// BasicStep
		/////////////////////////////////////


		public String getHeadline() {
			return swatchStep.getString("read_swatch");
		}

		public String getName() {
			return swatchStep.getString("read_swatch");
		}

		public void setState(StepState state) {
			super.setState(state);
			readSwatchPanel.setState(state);
			if( parentStep != null )
				parentStep.setSubstepState(this, state);
		}

		@Override
		public boolean isVisited() {
			return true;
		}

		/////////////////////////////////////
		// IProfileStep
		/////////////////////////////////////

		public void profileFailed(String error) {
			new SwingExecutor() {
				public void performOnSwingThread() {
					setState(StepState.FAILED);
					readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
					swatchStep.enableComponents(true);
					setBusy(false);
				}
			};
		}

		public void profileSucceeded() {
			new SwingExecutor() {
				public void performOnSwingThread() {
					// A measurement counts as completed only if saveChanges also succeeds. A
					// failed save marks the step FAILED even though the measurement ran.
					if (saveTableInfo()) {  
						setState(StepState.COMPLETED);
						readSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
					} else {
						setState(StepState.FAILED);
						readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
					}
					swatchStep.enableComponents(true);
					setBusy(false);
				}
			};
		}

		public void profileStarted() {
			new SwingExecutor() {
				public void performOnSwingThread() {
	                  // Saves this step's own state so that a cancel can restore it.
	                  tempState = getState();
					setBusy(true);
					swatchStep.enableComponents(false);
				}
			};
		}

		public void profileCanceled() {
			new SwingExecutor() {
				public void performOnSwingThread() {
	                  setState(tempState);
					setBusy(false);
					swatchStep.enableComponents(true);
				}
			};
		}

		public IModeData getModeData( ) {
			return swatchStep.defaultModeData();
		}

		final boolean saveTableInfo( ) {
			return swatchStep.saveChanges();
		}
	}

}
