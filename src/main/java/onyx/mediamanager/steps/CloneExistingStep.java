package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import net.jcip.annotations.GuardedBy;

import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.SwingExecutor;
import onyx.framework.utils.UnitConvert;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.clone.InputFile;
import onyx.mediamanager.clone.PrintableMode;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.process.BasicPrintSettings;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;

/**
 * This step controls the user interface for selecting and printing clone
 * linearizations using an Onyx supplied image.
 * 
 */
@LanguageResourceKey("mediamanager/clone")
@SuppressWarnings("serial")
public final class CloneExistingStep extends BasicStep implements IPrinterUpdateListener
{
	/** Font size used by fonts within this step */
	public static final int FONTSIZE = 16;
	
	/** The font used by the menu label (ie, not the user created labels). */
	private static final Font labelFont = new Font("sanserif", Font.PLAIN, FONTSIZE);

    /** Defines the amount of space to leave between images, in inches. */
    private static final double spaceBetweenIn = 0.25;

	
//UI COMPONENTS
    /** The main panel for this step.  This contains the preview panel and the media panel */
    private JPanel mainPanel;

    /** This panel contains components that control how the tool selects medias to print on. */
    MediaPanel mediaPanel;

    /** This panel contains the components that display what the output will look
	like once completed. */
	PreviewPanel previewPanel;

	/** This will update the status of printing that is done. */
	StatusDisplayPanel statusPanel;

    /** This will produce the images to be displayed and printed. */
    ImageProducer ip;

    /** The test image used for the clone prints. */
    InputFile testFile;

//DATA MEMBERS
    /** The printer that is currently selected. */
    @GuardedBy("currentPrinterLock")
    IPrinter currentPrinter;
    /** Locks the currentPrinter. */
    private final Object currentPrinterLock = new Object();

    /** The media selected on the current printer. */
    @GuardedBy("selectedMediasLock")
    private Collection<IMode> selectedMedias;
    /** Locks the selectedMedias. */
    private final Object selectedMediasLock = new Object();
    /**
     * A list of medias and modes that will be printed. The entires in this list
     * are in the order that they should be printed.
     */
    @GuardedBy("sortedMediasLock")
    Collection<PrintableMode> sortedMedias;
    /** Locks the sortedMedias list. */
    final Object sortedMediasLock = new Object();
    /**
     * A list of medias and modes that were printed. Only medias that have
     * successfully printed should be on this list. All entries in this list
     * should be a subset of the sortedMedias list.
     */
    @GuardedBy("printedMediasLock")
    Collection<PrintableMode> printedMedias;

    /** The currently selected page size. */
    @GuardedBy("pageSizeLock")
    PageSize pageSize;
    /** Locks the pageSize */
    private final Object pageSizeLock = new Object();

    /** Printable width of the currently selected page. */
    @GuardedBy("pageWidthLock")
    private double pageWidthMM;
    /** Locks the pageWidthMM. */
    private final Object pageWidthLock = new Object();

    /**
     * Resolution used for the preview. The goal is to keep the image reasonably
     * within the bounds of the preview area.
     */
    @GuardedBy("previewUILock")
    Resolution previewUIRes;
    /** Locks the previewUIRes. */
    private final Object previewUILock = new Object();

    /** User interface for selecting images for the test cloning process. */
    ImageSelectionPanel imageSelectionPanel;

    /** Scaled image shown in the preview; set to null to have it generated again. */
    ISourceImage sourcePreviewImage = null;

    /** Full resolution image used to generate the preview. */
    private ISourceImage fullPreviewImage = null;

    /** Set during the processing stage. */
    boolean processingSuccess = false;

    /** Runs the processing and printing tasks one after another. */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    
	/** The singleton instance of the class. */
	@GuardedBy("CloneExistingStep.class")
	private static CloneExistingStep instance;
	
    /** Set to true if the UI had been initialized. */
    private AtomicBoolean initialized = new AtomicBoolean(false);

	/**
	 * Gets the singleton instance of the class.
	 * 
	 * @param wizard The wizard containing the step.
	 * @param nextStep The step to show after this one.
	 * @return The singleton instance which collects all relevant data.
	 */
	public static synchronized CloneExistingStep getInstance(IWizard wizard, IStep nextStep) {
		// The first call creates the step; later calls keep that instance and ignore nextStep.
		if( instance == null ) {
			instance = new CloneExistingStep(wizard, nextStep);
		} else {
			// We need to reset this so that the wizard will now know where to
			// go whenever this step tries to proceed.
			instance.wizard = wizard;
		}

		// Callers always get the same instance, so state such as the selected file and printed
		// medias carries over between uses of the wizard.
		return instance;
	}

    /**
     * Constructs an initialized step.
     * 
     * @param outerWizard    The wizard containing this step.
     * @param nextStep  The next step to display after this one.
     */
    private CloneExistingStep( IWizard outerWizard, IStep nextStep )
    {
        // The step registers for printer changes at construction, but processPrinterChange does
        // nothing until initUI has set initialized.
        super( outerWizard, nextStep );
        
		// The listener is added once, because the constructor only runs once for the singleton.
		PrinterUpdateManager.addListener(this);
    }
    
	/**
	 * Initializes the user interface of this step.
	 */
	private void initUI()
	{
		// initUI runs on every prepareForDisplay, so every collection and panel is rebuilt from
		// scratch each time the step is shown.
		this.topics.clear();

		// Initialize the data members
		selectedMedias = new LinkedList<IMode>();
        // The lists are replaced rather than cleared, so any runnable still holding the old lists
        // keeps working on those, not on the new ones.
        sortedMedias = new LinkedList<PrintableMode>();
        printedMedias = new LinkedList<PrintableMode>();
		pageSize = new PageSize();

		//Get current printer info
		initializePrinter();

		//Init the preview res (used exclusively to generate the size of images
		//showin in the preview screen).
		previewUIRes = new Resolution(40.0, 40.0);

		// Now instantiate the user interface.
		mainPanel = new JPanel(new StackedBorderLayout());
    	
		// Create media panel control
		CompoundBorder cb1 = (CompoundBorder) BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(this.getString("selection_step_title")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// MediaPanel calls back into setSelectedMedias and reads currentPrinter while it is being
		// built, so the media lists and the printer must already be set.
		mediaPanel = new MediaPanel(this);
		mediaPanel.setBorder(cb1);

		//Create a panel for the start of the process:
		TitledBorder tb = (TitledBorder) BorderFactory.createTitledBorder(this.getString("select_test_image"));
		// ImageSelectionPanel sets step.testFile in its constructor; updateTestImage and
		// getPreviewImage depend on that happening before any preview is drawn.
		imageSelectionPanel = new ImageSelectionPanel(this);
		imageSelectionPanel.setBorder(tb);

		//Then build a main panel from the two we've created:
		CompoundBorder cb2 = (CompoundBorder) BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(this.getString("preview")),
			    BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel tempPanel = new JPanel(new BorderLayout(0, 5));
		tempPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		tempPanel.add(mediaPanel);
		tempPanel.add(imageSelectionPanel, BorderLayout.SOUTH);

		// PreviewPanel creates step.statusPanel, so setPrintStatus is a no-op until this line has
		// run.
		previewPanel = new PreviewPanel(this);
		previewPanel.setBorder(cb2);
		// updateUI only refreshes the look and feel here; the preview image is built later by
		// updateTestImage.
		previewPanel.updateUI();

		// Add the main panels to the main panel
		mainPanel.add(previewPanel, BorderLayout.CENTER);
		// The media and image selection panels share the west side, with image selection at the
		// bottom and the preview filling the centre.
		mainPanel.add(tempPanel, BorderLayout.WEST);

		// Listen for the size of the container changing (used to handle resizing)
		mainPanel.addComponentListener(new ComponentAdapter() {
			// A resize changes the available width and so the preview resolution, so the cached
			// preview is dropped and rebuilt.
			public void componentResized(ComponentEvent e) {
            	// Construction alone schedules the work on the Swing thread, so the instance is
            	// not kept.
            	new SwingExecutor() {
					public void performOnSwingThread()
					{
						//Regenerate the preview image:
						sourcePreviewImage = null;
						updateTestImage();
					}
            	};
			}
		});

        // Finally make this the new abstract step panel (that is to be displayed)
		this.stepUI = new MainMenuPanel(mainPanel, this.getName(), null, this.getLargeIcon());

		// Signals that the UI has finished loading.
		initialized.set(true);
	}

	/**
	 * {@inheritDoc}
	 */
	public final void prepareForDisplay()
	{
		// The order matters: the UI must exist before updatePrinter fills the panels, and the
		// media panel is refreshed before the base class shows the step.
		initUI();
		updatePrinter();
        // Passing null keeps whatever group was selected instead of forcing one.
        mediaPanel.updatePanel(null);
		super.prepareForDisplay();
	}

	/**
	 * Returns the name of the step which is also the key to the locale-specific name.
	 * @return The name of the step
	 */
	public final String getName()
	{
		return StepUtils.getString("clone_existing");
	}

	/**
	 * Returns small icon bitmap
	 * @return small icon bitmap
	 */
	public final Icon getSmallIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/clone_existing_small.png");
	}

	/**
	 * Returns large icon bitmap
	 * @return large icon bitmap
	 */
	public final Icon getLargeIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/clone_existing_large.png");
	}

	/**
	 * Changes the media that has been selected.  Also updates the
	 * sortedMedias list.
	 *
	 * @param medias The new medias selected
	 */
	final void setSelectedMedias( Collection<IMode> medias )
	{
		// Make no changes if there are none to make.
		if( selectedMedias.equals(medias) )
		{
			return;
		}

		// Update the selected media
		synchronized( selectedMediasLock )
		{
			// The list is changed in place rather than replaced, so other holders of the reference
			// see the new selection.
			selectedMedias.clear();
			selectedMedias.addAll(medias);
		}

		// Update the sorted list of media.
		synchronized (sortedMediasLock)
		{
			// The null test can never fail after initUI; an empty selection leaves sortedMedias
			// empty.
			if (selectedMedias != null && selectedMedias.size() > 0)
			{
				sortedMedias.clear();
				// PrintableMode.createPrintableModes decides the print order, which is the order
				// of the preview and of the print jobs.
				sortedMedias.addAll(PrintableMode.createPrintableModes(selectedMedias));
			}
			else
			{
				sortedMedias.clear();
			}
		}

	}

	/**
	 * Changes the page size that is currently selected.
	 *
	 * @param ps The new page size to use
	 */
	final void setPageSize( PageSize ps )
	{
		//Make no changes if there are none to make
		if( pageSize.equals(ps) )
		{
			return;
		}

		// Update the page size
		synchronized (pageSizeLock)
		{
			this.pageSize = ps;
		}

		// Now get the width of the page
		double w = this.pageSize.getPrintableArea().getWidth();

		// Only update if changed
		if( w == pageWidthMM )
		{
			return;
		}

		synchronized( pageWidthLock )
		{
			this.pageWidthMM = w;
		}
	}

	/**
	 * Updates the current printer
	 */
	private void initializePrinter()
	{
		//Get new printer
		IPrinter p =  MediaManagerApp.getActivePrinter();

		// A new printer makes the cached preview invalid, so it is dropped here before the printer
		// is replaced.
		this.sourcePreviewImage = null;
        
		//Update and refresh the view
		synchronized (currentPrinterLock) {
			this.currentPrinter = p;
		}
	}

	/**
	 * Updates the current media and page sizes.
	 */
	private void updatePrinter()
	{
        // The media selection is reset before the default page size of the new printer is applied.
        initializePrinter();

		// Update the selected media
		this.setSelectedMedias( new LinkedList<IMode>() );

		// Update the page size.
		this.setPageSize( currentPrinter.getDefaultPageSize() );

		//Update and refresh the view
		if( mediaPanel != null )
		{
			// The panels are null the first time, when updatePrinter runs before initUI has built
			// them.
			mediaPanel.updatePrinter();
		}

		//Update and refresh the view
		if( previewPanel != null )
		{
			previewPanel.updatePrinter();
		}

	}

	/**
	 * {@inheritDoc}
	 */
	public final void processPrinterChange(Object source, IPrinter newPrinter)
	{
        
        // Printer events that arrive before the UI exists are dropped; prepareForDisplay picks up
        // the active printer later.
        if( initialized.get() )
        {
            updatePrinter();
        }
	}

// PRINTING
	/**
	 * Changes the status that is to be shown to the user by the status
	 * panel.  This is not to reference pages but rather the current job
     * being done.
	 *
     * @param n The number of the job to display.  Use a value of <code>-1</code> to use the current value.
	 * @param p The percentage completed on this job.
	 * @param ds The current status to display to the user.
     * @param msg The message to be display to the user if an error occurs.
     * @param seconds An estimate on how much time is remaining to completed all jobs.  A value of <code>-1</code> is to use the current value.
	 */
	final void setPrintStatus(int n, float p, DisplayStatus ds, String msg, int seconds)
	{
		// Calls made before PreviewPanel has created the status panel are ignored.
		if( statusPanel == null )
		{
			return;
		}

        // Updated the current job
        if( n != -1 )
        {
            // A value of -1 keeps the current job number unchanged.
            statusPanel.setCurrentJobNumber(n);
        }

		// Updated the percentage completed
		statusPanel.setJobPercentageCompleted(p);

        // Update the time remaining in seconds
        statusPanel.setTotalTimeRemaining(seconds);

		// Updated the currently displayed status
		if( statusPanel.isIndeterminate() )
		{
			// Any real progress turns off the indeterminate bar that the print button switches on.
			statusPanel.setIndeterminate(false);
		}
		statusPanel.setStatus(ds);

		// Check if we need to update the message
		if( ds.equals(DisplayStatus.ERROR) )
		{
			// The message is only shown for ERROR; for any other status msg is ignored.
			statusPanel.setMessage(msg);
		}

	}

	/**
	 * Creates the preview image to use.  If null is returned, then an
	 * error will have been already reported to the user.
	 * @param picked The mode used to render the preview.
	 *
	 * @return The image to use in the preview or null if an error occurred.
	 */
    private ISourceImage getPreviewImage(IMode picked) {

        // The image to return
        ISourceImage retVal = null;

        // Create the image if the test image is valid
        if( testFile.getFile().exists() ) {
            
            // Try to load image
            ip = new ImageProducer(testFile.getFile());
            // These settings match those in ImageProcessorRunnable, so the preview is produced
            // with the same rotation, size, profile and colour table as the prints.
            BasicPrintSettings bps = new BasicPrintSettings(pageSize,
                                            testFile.getRotate90(),
                                            false,
                                            false,
                                            testFile.getSizePercentage(),
                                            testFile.getProfileData(),
                                            testFile.getUseColorTable(),
                                            null,
                                            null);
            PrintOptions opt = new PrintOptions((IMode)picked);
            // The preview is ripped at most 1024 by 1024 pixels so it stays cheap to build.
            ip.setRipSize( new Dimension(1024, 1024) );

            // ip is replaced here, so each preview creates a new ImageProducer, and it is the one
            // the processing runnable uses later.
            ip.setPrintOptions(opt, bps);
            Future<ISourceImage> preview = ip.getPreviewImage();
            
            try {
				// This blocks the calling thread, often the Swing thread, until the preview is
				// rendered.
				retVal = preview.get();
			}
            catch (InterruptedException ie)
            {
            	// The interrupt flag is set again so that callers further up can still see it.
            	Thread.currentThread().interrupt();
            	if ( preview != null)
            	{
            		preview.cancel(true);
            	}
            	ErrorLog.getInstance().logError("CloneExistingStep: InterruptedException while getting preview image.");
			}
            catch(CancellationException ce)
            {
            	// This puts the interrupt flag back, as the InterruptedException case does.
            	Thread.currentThread().interrupt();
            	if ( preview != null)
            	{
            		preview.cancel(true);
            	}
            	ErrorLog.getInstance().logError("CloneExistingStep: CancellationException while getting preview image.");
			}
            catch(ExecutionException ee)
            {
            	// An execution failure is only logged and null is returned; no dialog is shown on
            	// this path.
            	ErrorLog.getInstance().logError("CloneExistingStep: ExecutionException while getting preview image.");
            }

        } else {
			// A missing test file is reported to the user, so a null return from this path has
			// already been explained.
			MessageDialog md = new MessageDialog(
					StepUtils.getString("test_image_load_failed"),
					StepUtils.getString("image_load_failed"),
					MessageDialog.ERROR_MESSAGE,
					true);
			md.showDialog(true);
        }

        // Return image
        return retVal;
    }

    /**
	 * Updates the preview image to reflect the currently selected picture
	 * and mode.
	 */
	final void updateTestImage()
	{
		// Set wait cursor: We might be taking a while
		Cursor initialCursor = mainPanel.getCursor();
		// The wait cursor is put back at the end, but an exception thrown in between leaves it
		// showing.
		mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		//Check if we can use the current preview image:
		if( sourcePreviewImage == null ) {
			fullPreviewImage = null;
		}
		if( testFile.getFile() != null && !selectedMedias.isEmpty() && fullPreviewImage == null ) {
            // Only the first selected mode is used to render the preview image; every mode in the
            // layout shares it.
            fullPreviewImage = getPreviewImage(selectedMedias.iterator().next());
		}

		//Convert it to the target resolution:
		if( fullPreviewImage != null )
		{
			// The preview resolution is worked out from the current pane width before scaling.
			this.setPreviewUISize( previewPanel.previewPane.getSize() );
		    // The scaled copy is always made from the cached full resolution image.
		    sourcePreviewImage = JAISourceImage.createScaled(
                                    fullPreviewImage, previewUIRes);
			// This is reached only with a preview image; the layout code shows an empty pane if
			// the image is still null.
			previewPanel.updateLayout();
		}

		// Restore cursor:
		mainPanel.setCursor(initialCursor);
	}

	/**
	 * Places the information about the picture on the label.
	 * @param img The image to draw the label on.
	 * The PlanarImage must have a valid Color Model.
	 * @param labelNumber This is the number to display
	 * @param mediaName This is the name of the media.
	 * @param modeName This is the name of the mode.
	 * @param sourceRes The resolution of the mode.
	 * @return The new image with the label on it.
	 */
	final PlanarImage labelImage( PlanarImage img, int labelNumber,
			String mediaName, String modeName, Resolution sourceRes )
	{
		// Labels should be displayed within the *printer's* limits, not the
		// limits of their respective images:
		double w = sourceRes.pixels2mmX(img.getWidth());
		// Example: with a 40 dpi image 300 pixels wide, w is about 190.5 mm, so with a 180 mm page
		// the image is cropped to the page width.
		if(pageWidthMM < w)
		{
			// The page width is cut to whole millimetres before it is turned into pixels.
			img = JAICreator.createCropOp(img, 0, 0, sourceRes.mm2PixelsX((int) pageWidthMM),
					img.getHeight(), null);
		}

        // Create a color model that allows the labels to be properly rendered.
        ImageLayout il = new ImageLayout();
        il.setColorModel( img.getColorModel() );
        // A 64 by 64 sample model is used as the tile layout for the annotated result.
        il.setSampleModel( img.getColorModel().createCompatibleSampleModel(64, 64) );
        RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);

        // Now annotate the image:
		LinkedList<Annotation> anns = new LinkedList<Annotation>();


		// The first will be the number identifying the unique mode used
		Font f1 = FontUtil.getFont(labelFont.deriveFont(Font.BOLD), 32, sourceRes);
		// Labels start at img.getHeight(), so they sit just below the image.
		Annotation numberAnn = new TextAnnotation(labelNumber+". ", 0,
				img.getHeight(), 0, 0, f1, Color.BLACK, null, hints);
		anns.add(numberAnn);
		// The media and mode names are indented by the width of the number so they line up after
		// it.
		int textWidth = numberAnn.getPlacement().width;

		// The second will be the name of the media
		f1 = FontUtil.getFont(labelFont,
				16, sourceRes);
		Annotation an = new TextAnnotation(mediaName, textWidth, img.getHeight(),
				0, 0, f1, Color.BLACK, null, hints);
		anns.add(an);
		// The mode name goes on the line after the media name, one media-name height lower.
		int h = an.getPlacement().height;

		// The third be the name of the mode
		an = new TextAnnotation(modeName, textWidth, img.getHeight()+h, 0, 0, f1,
				Color.BLACK, null, hints);
		anns.add(an);

		// And produce the labeled image:

        // This hint allows us to put this image into cache, not delete it until we
        // clear the cache as a whole.
        hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));

		ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
		pb.setSource(img, 0);
		pb.setParameter("annotations", anns);
		// RGB images get a fill of 255 (white paper); other colour spaces keep the operator's
		// default fill.
		if (img.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_RGB)
			pb.setParameter("fillcolor", new Number[] { 255 });
		// The result keeps the DEFAULT_CACHE hint, so its tiles stay cached until that cache is
		// cleared.
		img = JAI.create("Annotator", pb, hints);
		return img;
	}

	/**
	 * Sets the preview user interface size.  This size should be able to
	 * denote how big the containers used to display images are.
	 *
	 * @param size The size of the container in pixels.
	 */
	public final void setPreviewUISize( Dimension size )
	{
		if( size == null )
		{
			// Nothing changes and the previous previewUIRes stays in place.
			return;
		}

		//Get the space that will be available in prev. panel.
		// Note we have a static buffer on the width so that we don't lose
		// width to scrollbars.
		int space = size.width-16;

		// Example: a 16 pixel wide pane leaves 0 pixels of space, and the previous resolution is
		// kept.
		if( space <= 0 )
		{
			return;
		}

		// Check for no page width
		if( this.pageWidthMM < 1 )
		{
			// A page narrower than 1 mm is taken to mean no page width, which also avoids dividing
			// by zero.
			return;
		}

		// Calculate the resolution to use
		int width = (int) pageWidthMM;
		double pixels = space;
        // Example: 800 pixels of space over a 203 mm (about 7.99 inch) page gives roughly 100 dpi.
        double dpi = pixels / UnitConvert.mm2inches(width);
        Resolution res = new Resolution(dpi, dpi);

        // Update our preview resolution
        synchronized( previewUILock )
        {
            this.previewUIRes = res;
        }

	}
	
	/**
	 * Gets the appropriate string.
	 * @param key
	 * @return The string value.
	 */
	final String getString(String key)
	{
		// Strings are looked up with CloneExistingStep as the key, so every helper class shares
		// this step's resources.
		return ResourceProvider.Factory.getInstance().getString( CloneExistingStep.class, key );
	}
	
	/**
	 * Gets the appropriate input stream.
	 * @param key
	 * @return The input stream.
	 */
	final InputStream getStream(String key)
	{
		return ResourceProvider.Factory.getInstance().getStream( CloneExistingStep.class, key );
	}
}
