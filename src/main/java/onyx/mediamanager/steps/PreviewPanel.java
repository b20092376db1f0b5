package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.ImageRenderingCanvas;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.clone.PrintableMode;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.workflow.CloneExistingSelectionWorkflow;
import onyx.printer.IMode;
import onyx.printer.PageSize;

/**
 * This panel shows how the final output will look. The page size selection
 * is shown on top, the preview in the center and the print button below.
 */
class PreviewPanel extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 2916079830090511759L;

	/** Print size combo box */
	private JPanel pageSizeComboPanel;
	JComboBox<PageSize> pageSizeCombo;

	// File selection controls accessed by parent:
	/** Display of the preview */
	JScrollPane previewPane;
	/** the button to control printing. */
	private JButton printButton;
	/** The panel that holds either the print button or the status panel. */
	JPanel printButtonStatusPanel;

    final CloneExistingStep step;

    /**
     * Creates the new panel.
     *
     * @param parent The step that uses this object.
     */
	public PreviewPanel( CloneExistingStep parent )
	{
        super();
        this.step = parent;
		this.setLayout(new BorderLayout(5, 5));

		//Loop through the various pagesizes to show
		Vector<PageSize> v = new Vector<PageSize>();
		for (PageSize ps : getPageSizes())
		{
			v.add(ps);
		}

		// Create the combo box
		pageSizeCombo = new JComboBox<PageSize>(v);
		pageSizeCombo.setOpaque( false );
		pageSizeCombo.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
		pageSizeCombo.addActionListener(this);


		// Keep the combo box from being stetched
		this.pageSizeComboPanel = new JPanel();
        pageSizeComboPanel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 10, 0 ) );
		pageSizeComboPanel.setOpaque(false);
		pageSizeComboPanel.setLayout( new BoxLayout(pageSizeComboPanel, BoxLayout.X_AXIS ) );
		pageSizeComboPanel.add( new JLabel(step.getString("page_size_colon")) );
		pageSizeComboPanel.add( Box.createHorizontalGlue() );
		pageSizeComboPanel.add(pageSizeCombo);

		// Add the preview area
		previewPane = new JScrollPane( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
						  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );

		// The button to print the image
		printButton = new JButton(step.getString("print"), ImageUtil.createImageIcon(step.getStream("images/print_small.png")));
		printButton.setOpaque(false);
		printButton.setFocusable(false);
		printButton.setMargin(new Insets(2, 3, 2, 3));
		printButton.setEnabled(false);
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// With nothing selected, the click is ignored.
				if( !step.sortedMedias.isEmpty() )
				{
					//Make source image exists check
					if( step.testFile.getFile().exists() ) {
						//Make status panel visible
						printButtonStatusPanel.removeAll();

                        //Set the number of jobs to print
                        step.statusPanel.setNumberOfJobs(step.sortedMedias.size());

						//Make the status panel indetermiante since we don't know how much time pre-processin will take.
                        step.setPrintStatus(1, 0, StatusDisplayPanel.DisplayStatus.PROCESSING, "Processing", -1);
						// The bar stays indeterminate until the first progress update turns it
						// off.
						step.statusPanel.setIndeterminate(true);
						printButtonStatusPanel.add(step.statusPanel, BorderLayout.CENTER);
						// The three stages are queued on one single-thread executor, so
						// processing, printing and the cleanup always run one after another, never
						// at the same time.
						updateUI();
						
						//Disable other controls
						prePrint();
						
						//Process and print image
						processImages();
						startPrint();
						
						//Re-enable controls after print
						postPrint();
					} else {
						// Source image doesn't exist, tell user and abort function
						MessageDialog md = new MessageDialog(
								StepUtils.getString("test_image_load_failed"),
								StepUtils.getString("image_load_failed"),
								MessageDialog.ERROR_MESSAGE,
								true);
						md.showDialog(true);
					}
				}
			}
		});

		// The status panel
		printButtonStatusPanel = new JPanel();
		printButtonStatusPanel.setLayout(new BorderLayout());
		printButtonStatusPanel.setOpaque(false);
		printButtonStatusPanel.add(printButton, BorderLayout.EAST);
        
		//Create the status panel
        step.statusPanel = new StatusDisplayPanel( null );

		// Add to this panel
		this.add( pageSizeComboPanel, BorderLayout.NORTH );
		this.add(previewPane, BorderLayout.CENTER);
		this.add(printButtonStatusPanel, BorderLayout.SOUTH);
	}

	/**
	 * Disables all the components before printing occurs.
	 */
	final void prePrint() {
		step.mediaPanel.enableComponents( false );
		step.imageSelectionPanel.enableComponents( false );
		pageSizeCombo.setEnabled( false );
	}

	/**
	 * Processes all of the selected images.
	 */
	final void processImages() {
		//Run the processing of the images on another thread.
        Runnable ipr = new ImageProcessorRunnable( this.step );
        step.executor.execute( ipr );
	}


	/**
	 *
	 * Sends the collect print images to the printer.
	 */
	final void startPrint()
	{
		// Print all of the files
		//Run the printing on another thread
        Runnable pr = new ImagePrinterRunnable( this.step, step.sortedMedias );
        step.executor.execute( pr );
	}


	/**
	 * Re-enables all components that we disabled before we started
	 * printing.
	 */
	final void postPrint() 
	{
		// Run the post print step after the printing has finished
        step.executor.execute(new Runnable() {
        	
        	public void run()
        	{
				SwingUtilities.invokeLater(new Runnable() { public void run() {
				//Re-enable items after printing finished
				step.mediaPanel.enableComponents(true);
				step.imageSelectionPanel.enableComponents(true);
				pageSizeCombo.setEnabled(true);
		
				//Transition to the next workflow only if something was printed
				if (step.printedMedias == null || step.printedMedias.size() == 0) return;
				
				//Transition to the next workflow to display results
				CloneExistingSelectionWorkflow workflow = new CloneExistingSelectionWorkflow(
						step.wizard,
						step.printedMedias);
				// The UI stays locked while the workflow is open, and printedMedias is cleared
				// after it, ready for the next run.
				MediaManagerApp.setUILocked(true);
				workflow.displayUI();
				MediaManagerApp.setCurrentWorkflow(null);
				MediaManagerApp.setUILocked(false);
		
				//Clear out saved printedMedias
				step.printedMedias.clear();
				}});
        		
        	}
        	
        });
		
	}


	/**
	 * Updates the current printer and the UI the user sees to reflect
	 * that.
	 */
	final void updatePrinter()
	{
		//Remove listeners
		pageSizeCombo.removeActionListener(this);

		//Clear all items
		pageSizeCombo.removeAllItems();

		//Loop through the various pagesizes to show
		for (PageSize ps : getPageSizes()) 
		{
			pageSizeCombo.addItem(ps);
			// The printer's default page size is preselected when it is among the enabled sizes.
			if (ps.equals(step.currentPrinter.getDefaultPageSize())) {
				pageSizeCombo.setSelectedItem(ps);
			}
		}

		
		//Re-add listeners
		pageSizeCombo.addActionListener(this);

		//Set Default Page Size
		setCurrentPageSize();

		//Update layout for changes
		updateLayout();
	}

	/**
	 * Handles user actions done within this UI.
	 * @param ae The event to process.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == pageSizeCombo) {
			setCurrentPageSize();
		}
	}

	/**
	 * Returns the list of page sizes available as reported by the printer.
	 *
	 * @return The pages sizes that can be used by the printer.
	 */
	private Collection<PageSize> getPageSizes()
	{
		//Create a list
		Collection<PageSize> list = step.currentPrinter.getEnabledPageSizes();
		if( list == null )
		{
			list = new LinkedList<PageSize>();
		}

		return list;
	}

	/**
	 * Changes the current page size used by the system.
	 */
	private void setCurrentPageSize()
	{
		Object o = pageSizeCombo.getSelectedItem();
		if( o instanceof PageSize )
		{
			PageSize ps = (PageSize) o;

			//Update page size
			step.setPageSize( ps );

			// Update the page size used
			if(previewPane != null)
			{
				// A new page width changes the preview resolution and the label cropping, so the
				// preview is rebuilt.
				step.sourcePreviewImage = null;
				step.updateTestImage();
			}
		}
	}

	/**
	 * Lays out the labeled images of all sorted medias one below the other.
	 *
	 * @param startNum The number given to the first image.
	 * @param r The resolution of the produced image.
	 * @param testIm The image to use for every mode.  If <code>null</code>,
	 *      the print image of each mode is used.
	 *
	 * @return The combined image, or <code>null</code> if there are no medias.
	 */
	private PlanarImage layoutNest(int startNum, Resolution r, PlanarImage testIm)
	{
		// Determine if we're using test mode. We're in test mode if an image has been specified.
        boolean test_mode = testIm != null;

		// Given a collection of source images and a series of target modes, we
		// lay out the modes on the page so that they can be clearly seen by the
		// user.

		Collection<PrintableMode> cm;
		
		// Take a copy of the medias to lay out.
		synchronized(step.sortedMediasLock)
		{
			if(step.sortedMedias == null) return null;
			// The list is copied under the lock, so laying it out does not hold up changes to the
			// selection.
			cm = new ArrayList<PrintableMode>( step.sortedMedias  );
		}

        // Create the math we use to create the final image with possibly many
		// objects on it.
        ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");

		// Create a list to store the placements:
		Point[] pts = new Point[cm.size()];

		// The images will be spaced 0.25 inches from each other:
        // These will be the coordinates that will be placed on the "paper".
		int x = r.inches2PixelsX(0.25);
        int y = 0;

        // Used to track the height of the previous image.
        int lastHeight = 0;

        // Used to track the number of images.
		int count = 0;
		PlanarImage img;
		
		for (PrintableMode m : cm)
		{
            // Get the image to process.  This will either be the common image
            // or use the image provided by the mode.
            img = testIm;

            // Skip entries without an image or without a mode.
            IMode pm;
			// In test mode every entry uses the shared image; otherwise each mode's own print
			// image is scaled to r. Entries without a mode are skipped.
			if( (!test_mode && (img = JAISourceImage.createScaled(m.printImage, r).getPlanarImage()) == null) ||	(pm = m.getMode()) == null )//Planar image
			{
				continue;
			}

            // Set the number used for the image
            m.printNum = count + startNum;

			//Make a label over top of the image
			img = step.labelImage(img, m.printNum, pm.getMedia().getName(), 
                    pm.getName(), r );

			//Add to sequence of images:
			pb.setSource(img, count);

			//Set placement
            y += lastHeight + x;
            
			pts[count] = new Point(0,y);
			
            // Update for the next image to process
            int iw = img.getWidth();
            // ph is always 0, so lastHeight is just the height of the labelled image.
            int ph = 0;
            int ih = img.getHeight();
            
            lastHeight = Math.max(ph, ih);
			count++;
		}

		// When entries are skipped, the placement array ends in null slots.
		pb.setParameter("sourcePlacements", pts);
		return (PlanarImage) JAI.create("Annotator", pb, CacheManager.getCacheHint("DEFAULT_CACHE"));
	}


	/**
	 * Rebuilds the preview from the current preview image and the
	 * selected medias, or shows an empty preview if there is nothing
	 * to display.
	 */
	final void updateLayout()
	{

		// Next, we'll create the image that we need to display from the
		// preview image at the preview resolution.
        JScrollPane jsp;
		PlanarImage img;

		// Building the layout under sortedMediasLock keeps the selection from changing while the
		// preview is assembled.
		synchronized(step.sortedMediasLock)
		{
			//Show an empty preview if there is no preview image.
			if( step.sourcePreviewImage == null )
			{
				// Display an empty resource
				step.previewPanel.removeAll();

				//Update the print button
				printButton.setEnabled(false);

				// Readd the panels
				step.previewPanel.add( pageSizeComboPanel, BorderLayout.NORTH );
				step.previewPanel.add( new JScrollPane( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
													   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER ), 
											   BorderLayout.CENTER);
				step.previewPanel.add(printButtonStatusPanel, BorderLayout.SOUTH);
				step.previewPanel.updateUI();

				return;
			}
			else if(step.sortedMedias.isEmpty() )
			{
				// Display an empty resource
				step.previewPanel.removeAll();

				//Update the print button
				printButton.setEnabled(false);

				// Readd the panels
				step.previewPanel.add( pageSizeComboPanel, BorderLayout.NORTH );
				step.previewPanel.add( new JScrollPane( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
													   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER ), 
											   BorderLayout.CENTER);
				step.previewPanel.add(printButtonStatusPanel, BorderLayout.SOUTH);
				step.previewPanel.updateUI();

				return;
			}
			
			// The preview is numbered from 1, and that numbering is written to printNum and reused
			// on the prints.
			img = layoutNest(1, this.step.previewUIRes, step.sourcePreviewImage.getPlanarImage() );
			jsp = new JScrollPane(getImagePanel(img),
						  ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
						  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
			jsp.setBorder( BorderFactory.createLineBorder( Color.GRAY) );
		}


		// Use the new scroll pane to hold the preview image
		this.previewPane = jsp;

		//Update the print button
		printButton.setEnabled(true);

		//Add new components
		step.previewPanel.removeAll();
		step.previewPanel.add( pageSizeComboPanel, BorderLayout.NORTH );
		step.previewPanel.add(previewPane, BorderLayout.CENTER);
		step.previewPanel.add(printButtonStatusPanel, BorderLayout.SOUTH);
		step.previewPanel.updateUI();
	}

	private JPanel getImagePanel(PlanarImage image) 
	{
		// Wrap the image in a panel, set the color to white and align it on the left
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		p.setBackground(Color.WHITE);
		
		// Draw the image
		ImageRenderingCanvas canvas = new ImageRenderingCanvas("Clone Tool Preview");
		canvas.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		canvas.setImage(image);
		p.add(canvas);
		return p;
	}

	/**
	 * Enables or disables the Print Button
	 * @param enable If true, the print button will be
	 * 		added to the display otherwise the status panel
	 * 		is added first.
	 */
	public void enablePrintButton(boolean enable)
	{
		// First remove all components that we will change
        printButtonStatusPanel.removeAll();
        // The print button and the status panel take turns in the same place.
        if(enable)
        {
            printButtonStatusPanel.add( printButton, BorderLayout.EAST);
        }
		else //Add the status panel
        {
            printButtonStatusPanel.add( step.statusPanel );
        }

        //Update the display
		this.updateUI();
	}
}
