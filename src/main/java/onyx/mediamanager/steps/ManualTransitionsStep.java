/*
 * Runs a wizard step that tunes the current printer mode's variable-dot drop adjust levels in two
 * substeps: PrintSwatchStep prints a series of swatches, each with one uniform offset, and
 * SetValuesStep lets the user set one offset per ink channel with spinners and print a check
 * swatch. The outer step is a singleton that listens for mode and page-size changes. A mode change
 * only sets a flag, and setMode runs later in prepareForDisplay. Printing generates the images on
 * the calling thread, then queues a PrintGeneratedTask that writes each candidate level list into
 * the mode, prints, and restores the old levels. User edits collect in newLevels and reach the
 * mode only through saveChanges.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.jai.PlanarImage;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.printservice.IPrintStatusListener;
import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.color.swatch.InkLimitsSwatchImage;
import onyx.framework.color.swatch.PatchSize;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.NameValuePair;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.controls.PrintImageDropdownButton;
import onyx.mediamanager.controls.PrintImageDropdownButton.PrintImageUser;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.ChooseTransitionsSwatchTopic;
import onyx.mediamanager.helptopics.MeasurementToolTopic;
import onyx.mediamanager.helptopics.PrintTransitionsSwatchTopic;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PageSizeUpdateListener;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.DropAdjust;
import onyx.printer.IMode;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;
import onyx.printer.PageSize;
import onyx.printer.VarDotCurve;
import onyx.printer.VarDotCurves;
import onyx.printer.exception.PrintException;

public class ManualTransitionsStep extends BasicStep
	implements IModeUpdateListener, PageSizeUpdateListener{
    
    IMode mode; // Current mode
    /**
     * Set by processPageSizeChange and passed into every PrintRequest the print task builds.
     */
    PageSize pageSize;
    Vector<DropAdjust> originalLevels = new Vector<DropAdjust>(); // List of existing leveling values for all ink channels
    /**
     * Each entry holds a spinner value times ten. Spinner edits and the SetValuesStep checkbox
     * rebuild it, and saveChanges writes a copy of it to the mode.
     */
    Vector<DropAdjust> newLevels = new Vector<DropAdjust>(); // List of new leveling values for all ink channels
    private JPanel statusArea;
    private StatusDisplayPanel statusPanel;
    /**
     * Created in initUI, and only replaced when initUI runs again.
     */
    PrintSwatchStep printSwatchStep;
    SetValuesStep setValuesStep;
    
    /**
     * Built by the first getInstance call; later calls reuse it.
     */
    private static ManualTransitionsStep instance = null;
    private ColorSpace colorSpace; // The current mode's ColorSpace
    /**
     * processModeChange sets this instead of reloading at once, so the reload waits until the step
     * is next shown.
     */
    private boolean reset = false; // True if the mode has changed since the last call to @{link prepareForDisplay()}
    boolean stepOnePrinted = false; // True if step one has completed successfully
    boolean stepTwoPrinted = false; // True if step two has completed successfully
    /**
     * While true, the substeps' checkbox handlers do not push their state to this step (see
     * handleAllowSelectionClick).
     */
    boolean loadedFromDisk; // False if no settings were loaded from a realizable path.
	boolean needsSaving; // If true, changes have been made to the step and are waiting to be saved
	/**
	 * Set by each substep's startPrint, cancelled by cancelPrint, and set back to null by the
	 * task's finally block.
	 */
	Future<?> printFuture;
    ExecutorService executor = Executors  // runs the print tasks one at a time
		.newSingleThreadExecutor();
    
    /**
     * Bit mask tested against the ink config's var-dot options in isEnabled; when the bit is set,
     * the step is disabled.
     */
    private static int NEW_VARDOT_CANNELS= 4;
    /**
     * The first call builds the step and its UI. Later calls only rebind the wizard, so the
     * substeps keep their state across calls.
     */
    public static ManualTransitionsStep getInstance(IWizard wiz){
		if(instance==null){
        
			instance=new ManualTransitionsStep(wiz);
			instance.initUI();
        
		}else{
			instance.wizard = wiz;
		}
		return instance;
    }
    private ManualTransitionsStep(IWizard wiz) {
		super(wiz,null);
		// Registered here so that mode changes reach the step from construction onward.
		ModeUpdateManager.addListener(this);
    }
    
    /**
     * Rebuilds the whole UI from scratch. It also runs again when the mode becomes null, which
     * drops any substep state and recreates both substeps.
     */
    private void initUI() {        
		topics.clear();
		focusableComponents.clear();

		stepUI= new TransPanel(new StackedBorderLayout(5,5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		//add widgets
		originalLevels = new Vector<DropAdjust>();
		newLevels = new Vector<DropAdjust>();

		//Initialize these two steps here so they can listen for mode changes publish their progress.
		printSwatchStep = new PrintSwatchStep(this);
		printSwatchStep.enableComponents(true);
		// Step two starts disabled; finishPrint and PrintSwatchStep's handlers enable it once step
		// one has printed or been checked off.
		setValuesStep = new SetValuesStep(this);
		setValuesStep.enableComponents(false);
        
		// Both substeps are listed here so their focusable components and UIs are added below in
		// this order.
		steps.clear();
		steps.add(printSwatchStep);
		steps.add(setValuesStep);
        
		for (IStep step: steps) {
			focusableComponents.addAll(step.getFocusableComponents());
			stepUI.add(step.getUI(), BorderLayout.NORTH);
		}

		statusArea = new JPanel(new StackedBorderLayout());
		// The panel's cancel action stops the running print through cancelPrint; close needs no
		// action.
		statusPanel = new StatusDisplayPanel(new StatusDisplayPanel.StatusDisplayPanelListener() {
			public void cancel() {cancelPrint();}
			public void close() {}
		});
		statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
		statusArea.add(statusPanel, BorderLayout.CENTER);
		stepUI.add(statusArea, BorderLayout.SOUTH);

		stepUI.add(createTestImageStep(true, true), BorderLayout.SOUTH);
		enableTestImageStep(true);

		// Add topics
		topics.add(new PrintTransitionsSwatchTopic());
		topics.add(new MeasurementToolTopic());
		topics.add(new ChooseTransitionsSwatchTopic());
    }

    /**
     * True only when the curve's low, mid and high vectors are equal element by element. isEnabled
     * treats a curve like this as flat.
     */
    private static boolean curvesAreSame(VarDotCurve curve) {
    	Vector low = curve.getLow();
    	Vector mid = curve.getMid();
    	Vector high = curve.getHigh();
    	if(low.equals(mid)&&low.equals(high))
    		return true;
    	return false;
    }
    /**
     * With a mode, the answer comes from the mode alone: no ink restrictions, the option bit set,
     * or a non-var-dot ink config each disable the step. Only with no mode does super decide.
     */
    public boolean isEnabled(){
    	
    	InkConfig config;
    	if(mode!=null){
    		if(mode.getInkRestrictions().size()==0){
    			return false;
    		}
    		// Any mode whose var-dot options include the bit in NEW_VARDOT_CANNELS (value 4)
    		// returns false here; for example, options 6 share that bit and return false, while
    		// options 3 do not.
    		if( (mode.getInkConfig().getVarDotOpts()&	NEW_VARDOT_CANNELS)!=0){
    			return false;
    		}
    		
    		if((config = mode.getInkConfig() )!= null){
    			if(!config.isVarDot())
            		return false;
            	VarDotCurves curves = null;
            	if((curves = config.getVarDotCurves()) != null){
            		VarDotCurve firstCurve=curves.getFirstCurve();
                	VarDotCurve nextCurve=curves.getNextCurve();
                	VarDotCurve singleCurve= curves.getSingleCurve();
                	boolean rst;
                	// rst is true when at least one of the first, next or single curves has low,
                	// mid and high that differ. Only when all three are flat is the step disabled.
                	if( !(rst= (!curvesAreSame(firstCurve)||!curvesAreSame(nextCurve)||!curvesAreSame(singleCurve) )) ){
                		// All three curves flat: the mode's drop adjusts are cleared and saved
                		// before the step reports itself disabled.
                		mode.setDropAdjusts(new Vector<DropAdjust>());
                		mode.save();
                	}
                	return rst;

            	}
    		}
    		// A var-dot config without curve data still leaves the step enabled.
    		return true;
    	}
    	return super.isEnabled();
    }
    /**
     * Called by PrintGeneratedTask and its status listener. remainingSeconds of -1 is passed when
     * no estimate exists, and the message is set only for ERROR.
     */
    final void setPrintStatus(int currJobNum, int numJobs , float jobPercentCompleted, 
			    StatusDisplayPanel.DisplayStatus status, String errorMsg,int remainingSeconds) {
		statusPanel.setNumberOfJobs(numJobs);
		statusPanel.setCurrentJobNumber(currJobNum);
		statusPanel.setJobPercentageCompleted(jobPercentCompleted);
		statusPanel.setTotalTimeRemaining(remainingSeconds);
		statusPanel.setStatus(status);
		if (status.equals(StatusDisplayPanel.DisplayStatus.ERROR))
			statusPanel.setMessage(errorMsg);
    }
    /**
     * printCompleted is the substep number the task was given: 1 updates step one and 2 updates
     * step two. Any other number changes nothing.
     */
    final void printCompleted(int printCompleted, StepState status){
    	if(printCompleted==1){
    		stepOnePrinted= status.equals(StepState.COMPLETED);
    		printSwatchStep.setState(status);
    	}else if(printCompleted==2){
    		stepTwoPrinted= status.equals(StepState.COMPLETED);
    		setValuesStep.setState(status);
    	}
    }
    /**
     * Called from the print task's finally block. Step one is always re-enabled, and step two only
     * when step one has printed.
     */
    final void finishPrint(){
    	this.setBusy(false);
		printSwatchStep.enableComponents(true);
		if(stepOnePrinted)
			this.setValuesStep.enableComponents(true);
    }
    /**
     * cancel(true) interrupts the executor thread. In PrintGeneratedTask.call this shows up as an
     * InterruptedException while it waits on the print result.
     */
    final void cancelPrint(){
		synchronized(this){
		if(printFuture!=null)
			printFuture.cancel(true);
		}
    }
    @Override
    public String getHeadline() {
		return getString("transition_step_headline");
    }
    public String getName() {
		return getString("transition_step_title");
    }
    public String getID() {
		return StepDefinition.VAR_DOT_TRANSITION_STEP.getID();
    }
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		return StatusPanelCreator.createStatusPanels(mode);
    }
    final String getString(String key) {
		return StepUtils.getString(key);
    }
    public void processModeChange(Object source, IMode m) {
		// A repeat of the current non-null mode is ignored, so the spinners and levels are not
		// rebuilt.
		if(m!=null&&mode==m)
			return;
		mode = m;//should this step maintain its own copy?
		reset = true;
		if(mode==null)
			instance.initUI();
    }
    public void processPageSizeChange(Object source, PageSize p) {
		pageSize = p;
    }
    /**
     * newLevels starts as a copy of the mode's stored levels. originalLevels holds the mode's own
     * vector, which print tasks later restore.
     */
    private void setMode(){
    	
    	newLevels = new Vector<DropAdjust>();
    	if(mode!=null){
    		originalLevels = mode.getDropAdjusts();
    		// Spinners left at their value fire nothing, so the stored levels are the start.
    		newLevels.addAll(originalLevels);
    		// The media's color info is used for the swatch color space when present; otherwise
    		// the ink config's color space is used. generateImage uses this value.
    		ColorInfo cInfo = mode.getMedia().getColorInfo();

    		if(cInfo != null) 
    			colorSpace = cInfo.getCompatibleColorSpace();
    		else
    			colorSpace = mode.getInkConfig().getCompatibleColorSpace();
    		// The substeps read owner.originalLevels to choose their state, so it must be assigned
    		// before these calls.
    		printSwatchStep.setMode(mode);
    		setValuesStep.setMode(mode);
    	}else{
    		originalLevels = new Vector<DropAdjust>();
    		colorSpace= null;
    	}
    }
	@Override
	public boolean saveChanges() {
		// Vector.equals compares the entries in order with DropAdjust.equals, so a reordered list
		// counts as a change. An unchanged list returns without saving and leaves needsSaving as
		// it is.
		if(newLevels.equals(mode.getDropAdjusts())){
			return true;
		}else{
			ErrorLog.getInstance().logVerbose("Setting the Mode's DropAdjusts to "+Arrays.toString(newLevels.toArray()));
			// A copy, so later spinner changes to newLevels do not already show in the mode.
			mode.setDropAdjusts(new Vector<DropAdjust>(newLevels));
			mode.save();
			// originalLevels gets its own copy, so later print tasks restore the mode to the saved
			// levels rather than to the old ones.
			originalLevels = new Vector<DropAdjust>(newLevels);
			needsSaving=false;
		}
		return true;
	}
	public boolean needsSaving() {
		return needsSaving;
	}
    /**
     * Generates an ink limits swatch image labelled with the given lines.
     * 
     * @param res Resolution the generated image will be at.
     * @param lines Array of strings to put into the image.
     * @returns An ISourceImage containing the swatch.
     */
    private ISourceImage generateImage(Resolution res, String[] lines) {
		// The swatch uses the color space that setMode picked, so setMode must have run with a
		// mode before any image is generated.
		PlanarImage image = new InkLimitsSwatchImage(colorSpace, lines, 10).
			getImage(res, PatchSize.MEDIUM);

		// Calculate the physical dimensions		
		ImageDimension dim = new ImageDimension(res,new Dimension(image.getWidth(),image.getHeight()));
        
		return new JAISourceImage(image, dim);
    }
    /**
     * Generates an ink limits swatch image labelled with <code>str</code>
     * at the specified resolution.
     * 
     * @param res Resolution the generated image will be at.
     * @param str String to put into the image.
     * 
     */
    private ISourceImage generateImage(Resolution res, String str) {
		PlanarImage image = new InkLimitsSwatchImage(colorSpace, str, 10).
			getImage(res, PatchSize.MEDIUM);

		// Calculate the physical dimensions	
		ImageDimension dim = new ImageDimension(res,new Dimension(image.getWidth(),image.getHeight()));
    
		return new JAISourceImage(image, dim);
    }


	
	
	@Override
	public void prepareForDisplay(){
		// Reloads the mode's levels and substeps only after a mode change, so levels edited during
		// earlier visits survive a redisplay.
		if(reset){
			setMode();
			reset = false;
		}
		//Initialize Step's GUI
		if(!isVisited()) {
			// On the first visit neither checkbox is checked. setSelected fires no action event,
			// so the click handlers do not run here.
			printSwatchStep.allowSelectionCB.setSelected(false);
			setValuesStep.allowSelectionCB.setSelected(false);
		}
		super.prepareForDisplay();
		loadedFromDisk = false; // Set this to false to allow this step's state to change with the parent wizard step
	}
    /**
     * The flag is set before super runs so the substeps' loaders, which call
     * handleAllowSelectionClick, do not push state to this step while it loads.
     */
    public boolean loadStepStatus(NamedNode stepNode){
        loadedFromDisk = true;  // Let's us know that there was a path set for this step
        return super.loadStepStatus(stepNode);
    }
	

    /**
     * Prints one job per entry of newValues, pairing each with the print and preview image at the
     * same index. The mode's drop adjusts are switched to that entry for the job and set back to
     * origValue afterward.
     */
    static class PrintGeneratedTask implements Callable<Boolean>{
    	
    	/**
    	 * The substep number passed on to printCompleted: 1 for the swatch series, 2 for the
    	 * set-values print.
    	 */
    	private final int stepPrinting;
    	private final Vector<DropAdjust> origValue;
    	private final Vector<Vector<DropAdjust>> newValues;
    	private final Vector<ISourceImage> previewImages, printImages;
    	private final PrintOptions options;
    	/**
    	 * Starts at 1, rises after each finished job, and is shown in status updates as the
    	 * current job.
    	 */
    	int currJobNum;
    	int numJobs;
    	/**
    	 * Set in the finally block so status callbacks that arrive after the task ends no longer
    	 * overwrite the panel.
    	 */
    	AtomicBoolean finished;
    	/**
    	 * Start time in milliseconds of the job in progress; -1 after the task ends, which stops
    	 * the time estimate.
    	 */
    	long currJobStartTime;
    	  final ManualTransitionsStep owner;
    	public PrintGeneratedTask(ManualTransitionsStep owner,int printCompleted, PrintOptions options, Vector<DropAdjust> oldAdjusts, Vector<Vector<DropAdjust>> newA, Vector<ISourceImage> previewImages,
				Vector<ISourceImage> printImages){
    		this.owner=owner;
    		stepPrinting = printCompleted;
    		this.options = options;
    		origValue = oldAdjusts;
    		newValues = newA;
    		this.previewImages = previewImages;
    		this.printImages = printImages;
    		finished = new AtomicBoolean(false);
    		currJobNum = 1;
    		numJobs = newValues.size();
    		assert previewImages.size()==newA.size();
    		assert printImages.size()==newA.size();
    	}
		/**
		 * Returns false on a failed job or an execution error, and true on success or
		 * cancellation. The result is kept in printFuture, and the substeps use the callbacks, not
		 * this value.
		 */
		public Boolean call() {
			Future<Boolean> res = null;
			IPrintStatusListener listener = new IPrintStatusListener(){
				public void handlePrintException(PrintException e) {
					if (!finished.get())
						owner.setPrintStatus(currJobNum, numJobs, 0, StatusDisplayPanel.DisplayStatus.ERROR, e.getLocalizedMessage(),-1);
				}
				public void printStatusUpdated(float percentageCompleted) {
					if (!finished.get()) {
						// percentageCompleted is a fraction. Elapsed time over the fraction gives
						// the total job time, and the unfinished part of it is the remaining time.
						// For example, 20000 ms elapsed at 0.25 gives 80000 ms total, times 0.75
						// is 60000 ms, or 60 s. At 0.01 or below, the result is -1.
						long seconds = currJobStartTime != -1 && percentageCompleted>.01 ? Math.max(0, (long)((long)((System.currentTimeMillis()-currJobStartTime)/percentageCompleted)*(1-percentageCompleted))/1000) : -1;
						owner.setPrintStatus(currJobNum,numJobs, percentageCompleted, StatusDisplayPanel.DisplayStatus.PRINTING,"",(int)seconds);
				    }
				}};
			// Shows job 1 as printing before the first request is built.
			owner.setPrintStatus(currJobNum, numJobs, 0, StatusDisplayPanel.DisplayStatus.PRINTING,"",-1);//set status panel
			
			try{
				
				// Walked in step with newValues; the constructor's asserts check that the three
				// lists have the same length.
				Iterator<ISourceImage> itPrevew = previewImages.iterator(),itPrint= printImages.iterator();
				for(Vector<DropAdjust> nValue: newValues){
					assert itPrevew.hasNext();
					assert itPrint.hasNext();
					
					PrintRequest request = new PrintRequest(owner.getString("transition_image_name"), 
							itPrint.next(), itPrevew.next(), options.getPrinter(), options.getMediaGroup(), 
								options.getMedia(), options.getMode(), owner.pageSize,
								options.linearizationEnabled(), options.inkLimitEnabled(), options.greyBalanceEnabled());
		    		ErrorLog.getInstance().logVerbose("Changing DropAdjusts for Print to: "+Arrays.toString(nValue.toArray()));
	    			// The drop adjusts are written and saved before the request is submitted, so
	    			// the job prints with this entry's levels.
	    			currJobStartTime = System.currentTimeMillis();
	    			setDropAdjusts(nValue);
	    			
	    			res = PrintService.getInstance().submitRequest(request, listener);
	    			// Blocks this executor thread until the print service reports the job done;
	    			// the single-thread executor keeps the next task waiting.
	    			boolean printFinished = res.get().booleanValue();
	    			// A failed job stops the series; the remaining entries are not printed, and
	    			// finally still restores the original levels.
	    			if(!printFinished){
	    				owner.printCompleted(stepPrinting, StepState.FAILED);
	    				return false;
	    			}
	    			currJobNum++;
				}
    			owner.printCompleted(stepPrinting, StepState.COMPLETED);
    			// Fraction 1 and EMPTY status clear the panel after the last job.
    			owner.setPrintStatus(currJobNum,numJobs, 1,StatusDisplayPanel.DisplayStatus.EMPTY,"",-1);
    			return true;
    			
    		
			} catch (InterruptedException e) {
				// Reached through cancelPrint. The job in progress is cancelled too, and the
				// interrupt flag is set again so the thread stays marked as interrupted.
				if(res!=null)
					res.cancel(true);
				Thread.currentThread().interrupt();
				// A cancelled series leaves the substep INCOMPLETE rather than FAILED.
				owner.printCompleted(stepPrinting, StepState.INCOMPLETE);
				return true;
			} catch (ExecutionException e) {
				// The print service threw while handling the job, so the substep is marked FAILED.
				owner.printCompleted(stepPrinting,StepState.FAILED);
				return false;
			}finally{
				ErrorLog.getInstance().logVerbose("Restoring DropAdjusts to Original Values: "+Arrays.toString(origValue.toArray()));
				// Runs on every exit path, so the mode goes back to the levels that held before
				// printing whether the series finished, failed or was cancelled.
				setDropAdjusts(origValue);
				currJobStartTime = -1;
				finished.set(true);
				owner.finishPrint();
				// Once cleared, cancelPrint does nothing until the next startPrint.
				owner.printFuture=null;
			}        	
        }
		/**
		 * Each call also saves the mode, so every switch between entries is stored, not just held
		 * in memory.
		 */
		private void setDropAdjusts(Vector<DropAdjust> dropAdjusts) {
			IMode m = options.getMode();
			m.setDropAdjusts(dropAdjusts);
			m.save();
		}
    }
    /**
     * Substep one prints a series of 3, 5, 7 or 9 swatches, each with a single uniform drop
     * adjust, so the user can pick the best one before step two.
     */
    static class PrintSwatchStep extends BasicStep implements ActionListener,PrintImageUser{

    	protected StepProgressPanel printSwatchPanel;
		private JRadioButton threeSwatches, fiveSwatches, sevenSwatches,
		nineSwatches;
		private PrintImageDropdownButton printButton;
		JCheckBox allowSelectionCB; // User is able to decide which of the following steps will be completed
    	final ManualTransitionsStep owner;
    	PrintSwatchStep(ManualTransitionsStep owner){
    		super(owner.wizard,owner);
    		this.owner=owner;
    		
    		String printGUIString = owner.getString("advanced_transition_select_swatch");
			String printCompleteString =owner.getString("print_swatch_complete");
			String printFailedString = owner.getString("print_swatch_failure");
			
			printSwatchPanel = new StepProgressPanel(1, printGUIString, printCompleteString,printFailedString);

	    	String printString = owner.getString("print_n_swatches_fmt");
	    	
	    	// Each button is built selected, but ButtonGroup.add deselects a selected button once
	    	// the group already has one, so threeSwatches stays the default.
	    	threeSwatches = new JRadioButton(String.format(printString, Integer.valueOf(3)),true);
	    	threeSwatches.setOpaque(false);
	    	
	    	fiveSwatches = new JRadioButton(String.format(printString, Integer.valueOf(5)), true);
	    	fiveSwatches.setOpaque(false);
	    	
	    	sevenSwatches = new JRadioButton(String.format(printString, Integer.valueOf(7)), true);
	    	sevenSwatches.setOpaque(false);
	    	
	    	nineSwatches = new JRadioButton(String.format(printString, Integer.valueOf(9)),true);
	    	nineSwatches.setOpaque(false);
	    	
	    	ButtonGroup radioGroup = new ButtonGroup();
	    	radioGroup.add(threeSwatches);
	    	radioGroup.add(fiveSwatches);
	    	radioGroup.add(sevenSwatches);
	    	radioGroup.add(nineSwatches);
	    	

	    	JPanel rowOfRadioButtons= new TransPanel();
	    	rowOfRadioButtons.setLayout(new BoxLayout(rowOfRadioButtons,BoxLayout.X_AXIS));
	    	rowOfRadioButtons.add(Box.createHorizontalGlue());
	    	rowOfRadioButtons.add(threeSwatches);
	    	rowOfRadioButtons.add(fiveSwatches);
	    	rowOfRadioButtons.add(sevenSwatches);
	    	rowOfRadioButtons.add(nineSwatches);
	    	rowOfRadioButtons.add(Box.createHorizontalGlue());

	    	printSwatchPanel.add(rowOfRadioButtons, "NorthCenter");

			printButton = new PrintImageDropdownButton(this, owner.getString("print_swatches"));
			printButton.setEnableProfiles(false);
			// Stays disabled until enableComponents turns it on.
			printButton.setEnabled(false);
			printButton.addActionListener(this);
			focusableComponents.add(printButton);
			JPanel printRow=new TransPanel();
			printRow.setLayout(new BoxLayout(printRow,BoxLayout.X_AXIS));
			printRow.add(Box.createHorizontalGlue());
			printRow.add(printButton);
			printRow.add(Box.createHorizontalGlue());
	    	printSwatchPanel.add(printRow, "North");
	   
			// Add in the "Allow Selection" check box that will enable the selection of other steps
			allowSelectionCB = new JCheckBox(owner.getString("allow_var_dot_selection"));
			// Lets the user mark this substep complete without printing.
			allowSelectionCB.setOpaque(false);
			focusableComponents.add(allowSelectionCB);
			allowSelectionCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleAllowSelectionClick();
				}
			});
			printSwatchPanel.add(allowSelectionCB, "NorthCenter");
			
	    	
	    	stepUI = printSwatchPanel;
    	}
    	/**
    	 * Marks this step as completed when the mode already has drop adjust levels.
    	 * 
    	 * @param mode
    	 */
    	public void setMode(IMode mode){
    		// The choice rests on owner.originalLevels, not the argument. A mode that already has
    		// stored levels counts as printed and unlocks step two.
    		if (owner.originalLevels != null && owner.originalLevels.size() > 0){
    			owner.stepOnePrinted = true;
    			setState(StepState.COMPLETED);
				printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
				owner.setValuesStep.enableComponents(true);
    		}else{
    			setState(StepState.INCOMPLETE);

    			printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
    			owner.setValuesStep.enableComponents(false); 		
    		}	
    	}
		/**
		 * Checking the box, or an earlier successful print, completes the substep and unlocks step
		 * two. Unchecking without a print leaves step two enabled only if it has printed.
		 */
		final void handleAllowSelectionClick() {
			boolean checked = allowSelectionCB.isSelected();
			if (checked || owner.stepOnePrinted){
				setState(StepState.COMPLETED);
				printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
				owner.setValuesStep.enableComponents(true);
			}else{
				setState(StepState.INCOMPLETE);
    			printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
    			owner.setValuesStep.enableComponents(owner.stepTwoPrinted);
			}
			
			// Skipped while loading from disk, so restored state is not overwritten by the parent
			// wizard update.
			if (!owner.loadedFromDisk)
				owner.setState(owner.getState());

			// Every click marks the step as changed, even when the resulting state is unchanged.
			owner.needsSaving = true;
		}
		@Override
		public boolean needsSaving() {
			// Reports changes waiting only when the box is unchecked and the panel is not yet
			// complete.
			if( !allowSelectionCB.isSelected() &&printSwatchPanel.getState()!=StepProgressPanel.State.COMPLETE)
				return true;
			return false;
		}
		public boolean allowSelection() {
			return allowSelectionCB.isSelected();
		}
		@Override
    	public void enableComponents(boolean enabled){
    		threeSwatches.setEnabled(enabled);
    		fiveSwatches.setEnabled(enabled);
    		sevenSwatches.setEnabled(enabled);
    		nineSwatches.setEnabled(enabled);
    		allowSelectionCB.setEnabled(enabled);
    		printButton.setEnabled(enabled);
    	}
		@Override
		public String getHeadline() {
			return this.getName();
		}

		@Override
		public String getName() {
			return owner.getString("print_swatch");
		}

		@Override
		public ArrayList<ITopic> getTopics() {
			return new ArrayList<ITopic>(topics);
		}
		/**
		 * COMPLETED and FAILED map to the panel's COMPLETE and FAILURE; every other state shows
		 * INCOMPLETE. The parent step, if any, is then told.
		 */
		@Override
		public void setState(StepState s) {
			super.setState(s);
			if(s==StepState.COMPLETED){
    			printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
    		}
    		else if(s==StepState.FAILED){
    			printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
    		}
    		else{//take care of StepState.UNKOWN? cancelled?
    			printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
    		}
			if (parentStep != null)
				parentStep.setSubstepState(this, s);
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
			// Pressing print clears the checkbox. setSelected fires no action event, so the state
			// stays as it is until the print task reports.
			if(event.getSource() == printButton) {
			  	allowSelectionCB.setSelected(false);
			}
		}
		@Override
		public void startPrint(PrintSettings settings) {
			// Both substeps are locked here; finishPrint unlocks them when the task ends.
			owner.setBusy(true);

			owner.printSwatchStep.enableComponents(false);
			owner.setValuesStep.enableComponents(false);
			
		 	Vector<Integer> values= new Vector<Integer>();
			
			// Offsets in spinner units, symmetric about zero. The five-swatch set, for example, is
			// -10, -5, 0, 5, 10.
			if (threeSwatches.isSelected()){
				values.add(-10);
				values.add(0);
				values.add(10);
			}else if (fiveSwatches.isSelected()){
				values.add(-10);
				values.add(-5);
				values.add(0);
				values.add(5);
				values.add(10);
			}else if (sevenSwatches.isSelected()){
				values.add(-10);
				values.add(-7);
				values.add(-3);
				values.add(0);
				values.add(3);
				values.add(7);
				values.add(10);
			}else if (nineSwatches.isSelected()){
				values.add(-10);
				values.add(-7);
				values.add(-4);
				values.add(-2);
				values.add(0);
				values.add(2);
				values.add(4);
				values.add(7);
				values.add(10);
			}
			//Because everything will be printed at the same resolution this can be moved out of the loop
			PrintOptions options = new PrintOptions(owner.mode);
			options.disableAllLinearization(); //we want this to be accurate!
			Resolution printerResolution = options.getRipResolution();
			Vector<Vector<DropAdjust>> newValues = new Vector<Vector<DropAdjust>>();
			Vector<ISourceImage> previewImages = new Vector<ISourceImage>();
			Vector<ISourceImage> printImages = new Vector<ISourceImage>();
			
			for(Integer v : values){
				// Stored levels are ten times the offset: offset -7 gives a drop adjust of -70.
				// The swatch label, value/10, shows the offset itself, "-7".
				int value = v*10;

				//generate rip image
				ISourceImage base = owner.generateImage(printerResolution, (value/10)+"");
				ImageProducer producer =  new ImageProducer(base);
				producer.setPrintOptions(options, settings);
				try {
					// Processing waits on this thread for each image, so the UI is occupied until
					// every swatch has been produced.
					base = producer.getPrintImage().get();
				} catch (InterruptedException e) { 
					//cancelled
				} catch (ExecutionException e) {
					ErrorLog.getInstance().logError(e.getMessage());
					base=null;
				}
				ISourceImage preview = owner.generateImage(options.getPreviewResolution(), (value/10)+"");
				ImageProducer producerPreview = new ImageProducer(preview);
				producerPreview.setPrintOptions(options, settings);
				try {
					preview = producerPreview.getPreviewImage().get();
				} catch (InterruptedException e) { 
					//cancelled
				} catch (ExecutionException e) {
					ErrorLog.getInstance().logError(e.getMessage());
					preview=null;
				}
				
    			Vector<DropAdjust> tp = new Vector<DropAdjust>();
    			// Each job gets a one-entry list. SetValuesStep.setMode applies a one-entry list
    			// to every spinner.
    			tp.add(new DropAdjust("", value ));

	    		newValues.add(tp);
	    		previewImages.add(preview);
	    		printImages.add(base);

			}
			// originalLevels is the vector the task restores in its finally block. The task runs
			// as step 1 on the shared single-thread executor.
			owner.printFuture = owner.executor.submit(new PrintGeneratedTask(owner,1, options,owner.originalLevels, newValues, previewImages, printImages));
		}
		@Override
		public ISourceImage getImage(Resolution res) {
			String swatch= "**";
			// The swatch handed out through PrintImageUser is labelled with two asterisks.
			return owner.generateImage(res, swatch);
		}
		@Override
		public File getImageFile() {
			return null;
		}
		@Override
		public IMode getMode() {
			return owner.mode;
		}
		@Override
		public PageSize getPageSize() {
			return owner.pageSize;
		}
		@Override
		public String getImageName() {
			return owner.getString("transition_image_name");
		}
	    /**
	     * @return If everything was expected to load then it will return true.
	     */
	    public boolean loadStepStatus(NamedNode stepNode){
	    	NamedNode myNode;
	    	// A missing node or attribute leaves that setting as it is. Only non-empty attributes
	    	// are applied.
	    	if(stepNode!=null ){
	    		String val;
	    		if( (myNode = stepNode.getChild(this.getShortName())) != null){
	    			if( (val = myNode.getAttribute("allowSelection")) != null && val.length()>0){
	    				
	    				allowSelectionCB.setSelected(Boolean.parseBoolean(val));
	    				// Runs the click handler so the substep's state and step two's enablement
	    				// follow the restored checkbox.
	    				handleAllowSelectionClick();
	    			}
	    			if( (val = myNode.getAttribute("stepOnePrinted")) != null && val.length()>0){
	    				owner.stepOnePrinted=Boolean.parseBoolean(val);
	    			}
	    			if( (val = myNode.getAttribute("selections")) != null && val.length()>0){
	    				// Counts that do not parse fall back to 3, and any count other than 5, 7
	    				// or 9 selects three swatches.
	    				int count = DefaultParser.parseIntDefault(val, 3);
	    				switch(count){
	    				case 5:
	    					fiveSwatches.setSelected(true);
	    					break;
	    				case 7:
	    					sevenSwatches.setSelected(true);
	    					break;
	    				case 9:
	    					nineSwatches.setSelected(true);
	    					break;
	    				default:
	    					threeSwatches.setSelected(true);
	    				}
	    				
	    			}
	    		}
	    	}
	    	return super.loadStepStatus(stepNode);
	    }
		@Override
	    public NamedNode saveStepStatus(NamedNode parent){
			NamedNode myNode;
			// The settings are written only when super created a node; otherwise null is returned.
			if((myNode = super.saveStepStatus(parent))!=null ){
				int count=3;
				if (threeSwatches.isSelected()){
					count=3;
				}else if (fiveSwatches.isSelected()){
					count=5;
				}else if (sevenSwatches.isSelected()){
					count=7;
				}else if (nineSwatches.isSelected()){
					count=9;
				}
				// Saved as 3, 5, 7 or 9, which loadStepStatus maps back to the same radio button.
				myNode.setAttribute("selections",String.valueOf(count));
				
				myNode.setAttribute("allowSelection", String.valueOf(allowSelection()));
				myNode.setAttribute("stepOnePrinted", String.valueOf(owner.stepOnePrinted));
			}
			return myNode;
	    }
    }
    /**
     * Keeps a channel's spinner together with its label and channel name, so they can be enabled
     * together and the channel name can be used for each DropAdjust.
     */
    static class SpinnerHolder{
    	public JSpinner spinner;
    	public JLabel label;
    	public String channel;
    	final SetValuesStep owner;
    	public SpinnerHolder(SetValuesStep owner, JSpinner spinner, String channel){ 
    		this.owner=owner;
    		this.spinner=spinner; 
    		// The label shows the channel name followed by a colon.
    		this.label = new JLabel(channel+":"); 
    		this.channel=channel;
    	}

    	public void setEnabled(boolean e){ 
    		spinner.setEnabled(e); 
    		label.setEnabled(e);
    	}
    }

    /**
     * Substep two offers one spinner per ink channel, builds newLevels from them, and prints one
     * swatch that lists each channel's offset.
     */
    static class SetValuesStep extends BasicStep implements ActionListener,PrintImageUser{
    	protected StepProgressPanel printSwatchPanel;
    	
		ArrayList<SpinnerHolder> spinnerList;
		
		private PrintImageDropdownButton printButton;
		private JPanel spinnerPanel;
		
		JCheckBox allowSelectionCB; // User is able to decide which of the following steps will be completed
    	final ManualTransitionsStep owner;
    	SetValuesStep(ManualTransitionsStep owner){
    		super(owner.wizard, owner);
    		this.owner = owner;
    		
    		String printGUIString = owner.getString("manual_transition_select_swatch");
			String printCompleteString = owner.getString("print_swatch_complete");
			String printFailedString = owner.getString("print_swatch_failure");
			
			printSwatchPanel = new StepProgressPanel(2, printGUIString, printCompleteString, printFailedString);

			// The panel is empty until setMode fills it with one label and spinner row per
			// channel.
			spinnerList =  new ArrayList<SpinnerHolder>();
			spinnerPanel =new JPanel(new SpringLayout());
			spinnerPanel.setOpaque(false);
			printSwatchPanel.add(spinnerPanel, "NorthCenter");
			
			printButton = new PrintImageDropdownButton(this, owner.getString("print_swatch"));
			printButton.setEnableProfiles(false);
			printButton.setEnabled(false);
			printButton.addActionListener(this);
			focusableComponents.add(printButton);
			printSwatchPanel.add(printButton, "NorthCenter");
			// Add in the "Allow Selection" check box that will enable the selection of other
			// steps
			allowSelectionCB = new JCheckBox(owner.getString("allow_completion"));
			allowSelectionCB.setOpaque(false);
			focusableComponents.add(allowSelectionCB);
			allowSelectionCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleAllowSelectionClick();
				}
			});
			printSwatchPanel.add(allowSelectionCB, "NorthCenter");
			
			stepUI = printSwatchPanel;
    	}
		/**
		 * Checking the box, or a successful print, rebuilds newLevels from the spinners.
		 * Unchecking without a print empties it, and saveChanges would then store an empty list.
		 */
		final void handleAllowSelectionClick() {
			if (allowSelectionCB.isSelected() || owner.stepTwoPrinted ){
				owner.newLevels.clear();
				for(SpinnerHolder sp : spinnerList){
					// The spinner value is scaled by ten: a spinner at 3 for a channel gives a
					// drop adjust of 30.
					owner.newLevels.add(new DropAdjust(sp.channel, (Integer)sp.spinner.getValue()*10));
				}
				setState(StepState.COMPLETED);
				printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
			}else{
				owner.newLevels.clear();
				setState(StepState.INCOMPLETE);
				printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
			}
			if (!owner.loadedFromDisk)
				owner.setState(owner.getState());

			owner.needsSaving = true;
		}
		@Override
		public boolean needsSaving() {
			// Reports changes waiting whenever the panel is not complete, whatever the checkbox
			// shows.
			if( printSwatchPanel.getState()!=StepProgressPanel.State.COMPLETE )
				return true;
			return false;
		}
		/**
		 * Rebuilds the spinners for the mode's ink channels, seeds them from the mode's stored
		 * levels, and sets the substep state from originalLevels.
		 */
		public void setMode(IMode mode) {
			if(mode != null) {
				spinnerList.clear();
				spinnerPanel.removeAll();
				
				//Gets all the channels in use by the printer
				MLInfo info = mode.getInkConfig().getMLInfo();
				for(Channel c :info.getChannelsPresent()){
					
					//Gets the values relating to the specified channel
					ArrayList<NameValuePair> nvpList = info.getChannelData(c);
					for(NameValuePair nvp : nvpList){
						// Only a channel's last name-value pair gets a spinner, and its name
						// becomes the channel name used in each DropAdjust.
						if(nvpList.indexOf(nvp) == nvpList.size()-1){
							IntegerEdit ie = new IntegerEdit(0, -10, 10, 1);
							// Any spinner change rebuilds the whole of newLevels from all spinners
							// in list order, so every channel is always present.
							ie.addChangeListener(new ChangeListener() {
								public void stateChanged(ChangeEvent e) {
									owner.newLevels.clear();
									for(SpinnerHolder sp : spinnerList){
										owner.newLevels.add(new DropAdjust(sp.channel, (Integer)sp.spinner.getValue()*10));
									}
									owner.needsSaving =true;
								}
							});
							
							
							Dimension spinnerSize=ie.getPreferredSize();
							// Only the width is fixed; the preferred height is kept.
							spinnerSize.width=75;
							ie.setPreferredSize(spinnerSize);
							ie.setMaximumSize(spinnerSize);
							SpinnerHolder sp =new SpinnerHolder(this, ie, nvp.getName());
							// New spinners start disabled; enableComponents below turns them on
							// when the mode already has stored levels.
							sp.setEnabled(false);
							spinnerList.add(sp);
							spinnerPanel.add(sp.label);
							spinnerPanel.add(ie);
						}
					}
				}
				
				// One row per spinner and two columns, label and spinner, with 5-pixel gaps
				// between cells.
				SpringUtilities.makeCompactGrid(spinnerPanel, spinnerList.size(), 2, 0,0, 5, 5);
				
				Vector<DropAdjust> existingLevels = mode.getDropAdjusts();
				// A one-entry list, as written by the swatch series, gives every channel the same
				// value.
				if(existingLevels.size()==1){
					for(SpinnerHolder sp:spinnerList){
						// Integer division drops any remainder: a stored 35 shows as 3, and -35 as
						// -3.
						sp.spinner.setValue(existingLevels.get(0).getDropAdjust()/10);
					}
				}else{
					for(DropAdjust dj : existingLevels) {
						for(SpinnerHolder sp : spinnerList){
							// Entries are matched to spinners by exact channel name; channels with
							// no entry keep their starting value.
							if(dj.getChannel().compareTo(sp.channel)==0){
								sp.spinner.setValue(dj.getDropAdjust()/10);
							}
						}	
					}
				}
			}
			// The setValue calls above can fire the change listener, which sets needsSaving; it is
			// cleared here because loading is not an edit.
			owner.needsSaving = false;
			// A mode with stored levels counts as printed, so step two starts completed and
			// enabled.
			if (owner.originalLevels != null && owner.originalLevels.size() > 0){
				owner.stepTwoPrinted = true;
				setState(StepState.COMPLETED);
				enableComponents(true);
				printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
			}else{
				setState(StepState.INCOMPLETE);
				enableComponents(false);
				printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
			}	 
		}
		@Override
		public void enableComponents(boolean enabled){
			// The spinners, print button and checkbox are always enabled or disabled together.
			for(SpinnerHolder sp : spinnerList){
				sp.setEnabled(enabled);
			}
			printButton.setEnabled(enabled);
			allowSelectionCB.setEnabled(enabled);
		}
		
		@Override
		public String getHeadline() {
			return owner.getString("set_values");
		}						
		
		@Override
		public String getName() {
			return owner.getString("set_values");
		}

		@Override
		public ArrayList<ITopic> getTopics() {
			return new ArrayList<ITopic>(topics);
		}
		@Override
		public void setState(StepState s) {
			// Same mapping as in PrintSwatchStep: every state other than COMPLETED and FAILED
			// shows INCOMPLETE.
			super.setState(s);
			if(s==StepState.COMPLETED){
    			printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
    		}
    		else if(s==StepState.FAILED){
    			printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
    		}
    		else{
    			printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
    		}
			if (parentStep != null)
				parentStep.setSubstepState(this, s);
		}

		
		@Override
		public void actionPerformed(ActionEvent event) {
			// As in step one, pressing print only clears the checkbox; the print task later sets
			// the state.
			if(event.getSource() == printButton) {
				allowSelectionCB.setSelected(false);
			}
			
		}
		@Override
		public void startPrint(PrintSettings settings) {
			owner.setBusy(true);
			owner.printSwatchStep.enableComponents(false);
			owner.setValuesStep.enableComponents(false);
			
			PrintOptions options = new PrintOptions(owner.mode);
			options.disableAllLinearization(); //we want this to be accurate!
			Resolution printerResolution = options.getRipResolution();
			// One label line per spinner, such as "K = 3", in the same order as spinnerList.
			String[]strVals= new String[spinnerList.size()];
			StringBuilder str=new StringBuilder();
			for(int i=0; i< strVals.length ; i++){
				Integer v = (Integer)spinnerList.get(i).spinner.getValue();
				strVals[i]=spinnerList.get(i).channel+" = "+v;
				str.append(v).append(" ");
			}
			//generate rip image
			ISourceImage base = owner.generateImage(printerResolution, strVals);
			// As in step one, the image is processed on the calling thread before the task is
			// queued.
			ImageProducer producer =  new ImageProducer(base);
			producer.setPrintOptions(options, settings);
			try {
				base = producer.getPrintImage().get();
			} catch (InterruptedException e) { 
				//cancelled
			} catch (ExecutionException e) {
				ErrorLog.getInstance().logError(e.getMessage());
				base=null;
			}
			ISourceImage preview = owner.generateImage(options.getPreviewResolution(), strVals);
			ImageProducer producerPreview = new ImageProducer(preview);
			producerPreview.setPrintOptions(options, settings);
			try {
				preview = producerPreview.getPreviewImage().get();
			} catch (InterruptedException e) { 
				//cancelled
			} catch (ExecutionException e) {
				ErrorLog.getInstance().logError(e.getMessage());
				preview=null;
			}
			
			Vector<ISourceImage> previewImages = new Vector<ISourceImage>();
			previewImages.add(preview);
			Vector<ISourceImage> printImages = new Vector<ISourceImage>();
			printImages.add(base);
			Vector<Vector<DropAdjust> > value = new Vector<Vector<DropAdjust> >();
			// The single job prints with the current spinner levels held in owner.newLevels.
			value.add(owner.newLevels);

			// Runs as step 2, so its result updates this substep, and the mode is restored to
			// originalLevels afterward.
			owner.printFuture = owner.executor.submit(new PrintGeneratedTask(owner,2, options,owner.originalLevels, value, previewImages, printImages));
		}
		@Override
		public ISourceImage getImage(Resolution res) {
			// The image handed out through PrintImageUser has a single "**" line.
			return owner.generateImage(res, new String[]{"**"});
		}
		@Override
		public File getImageFile() {
			return null;
		}
		@Override
		public IMode getMode() {
			return owner.mode;
		}
		@Override
		public PageSize getPageSize() {
			return owner.pageSize;
		}
		@Override
		public String getImageName() {
			return owner.getString("transition_image_name");
		}
    }
}
