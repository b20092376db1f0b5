/*
 * Builds a Swing panel where a user sets how one image is printed and shows a scaled preview of
 * the result. The panel gets page sizes and spot-colour channels from the printer mode, and reads
 * the scale, rotation, crop and label choices from its widgets. It combines these into a printed
 * size, checks that size against the page's printable area, and reports whether it fits to a
 * Listener. The panel also serves as the PrintSettings that the image producer reads to render the
 * preview. Page-size choices are shared with other panels through PageSizeUpdateManager.
 */
package onyx.mediamanager.controls;

import com.sun.media.jai.widget.DisplayJAI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.SampleModel;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import javax.media.jai.Interpolation;
import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.labels.ImageLabelUtil;
import onyx.core.labels.SourceImageLabel;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.ColorManagementPanel;
import onyx.core.source.colormanagement.FloodFillSettings;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.SourceImageUtil;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;
import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.AlignmentLayout;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.UnitConvert;
import onyx.mediamanager.process.BasicPrintSettings;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.updates.PageSizeUpdateListener;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.mediamanager.utils.DensityPoint;
import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.PageSize;

/**
 * Panel for choosing the print options of an image.
 *
 */
@LanguageResourceKey("mediamanager/controls")
public class PrintOptionsPanel extends JPanel implements ActionListener, ChangeListener, TableModelListener, PrintSettings, PageSizeUpdateListener {
    private static final long serialVersionUID = -3172842753030517387L;

    /**
     * Page whose printable area limits the printed size. It is shared with other listeners through
     * PageSizeUpdateManager.
     */
    private PageSize pageSize;
    /**
     * Printer mode that supplies the media page sizes, colour info, spot definitions and
     * ink-restriction data. Several methods return early when it is null.
     */
    private IMode mode;

    //sourceImage
    private SourceImageLabel label;
    /**
     * Renders preview images from the current print options. updateImage hands it this panel as
     * the settings source.
     */
    private ImageProducer imageProducer;
    /**
     * Latest preview image from the producer, or the image passed to the first constructor.
     * isImageValid reports whether it is set.
     */
    private ISourceImage sImage;
    /**
     * Committed scale factor, where 1.0 means 100%. It changes only when the slider or spinner
     * stops adjusting, so dragging does not recompute sizes on every tick.
     */
    private double percent;

    //label to display the printed size of the full image
    private JLabel printSizeLabel;

    JLabel                  updatePreview; //shown while the preview updates after a flood fill change
    private JSlider              sizeSlider;
    private PercentEdit          sizeSpinner;
    private JCheckBox            rotateCB;
    private JCheckBox            cropCB;
    private JCheckBox            labelCB;
    private IntegerEdit          copiesSpinner;
    private JComboBox<PageSize>  pageSizeCombo;
    private JLabel               pageSizeLabel;
    /**
     * Holds the ICC profile and colour-table choices. Its callbacks copy them into profile and
     * useColorTable.
     */
    ColorManagementPanel         colorManagementPanel;
    private Listener             listener;

    /**
     * Profile returned by getProfileData. It is kept in sync with the colour management panel and
     * reset by setEnableProfiles.
     */
    CCXData               profile;
    boolean                      useColorTable;

    /**
     * Starts false, so the first setEnableProfiles(true) from a constructor does apply the
     * on-profile and enables the colour panel.
     */
    private boolean              enableProfiles;
    /**
     * Unscaled source size in millimetre units. It is the base of every printed-size calculation,
     * and size checks fail while it is null.
     */
    private ImageDimension		 imageSize = null;
    /**
     * Preview view; updateImage replaces its contents with each newly scaled rendering.
     */
    private DisplayJAI           imagePanel;

    //our jtable info with spot colors and their flood fill settings
    private ArrayList<SpotColorDensityPair> spotColorDensityInfo;
    /**
     * Exists only when the mode has spot colours. Its rows follow the order of
     * spotColorDensityInfo.
     */
    JTable floodFillTable;

    /**
     * Panel that reports the same fixed size for preferred, minimum, maximum and current size, so
     * layouts cannot stretch or shrink the preview frame.
     */
    static class ImagePanel extends JPanel {
		private static final long serialVersionUID = 2756037125060655382L;
		private Dimension leaveMySizeAlone;
    	/**
    	 * The stored dimension is handed out only as fresh copies, so callers that modify a
    	 * returned Dimension do not change the fixed size.
    	 */
    	public ImagePanel(Dimension dim) {
    		this.leaveMySizeAlone = dim;
    	}
    	
    	@Override
		public Dimension getSize() {
			return new Dimension(leaveMySizeAlone);
    	}
    	
    	@Override
		public Dimension getPreferredSize() {
			return new Dimension(leaveMySizeAlone);
    	}
    	
    	@Override
		public Dimension getMaximumSize() {
			return new Dimension(leaveMySizeAlone);
    	}
    	
    	@Override
		public Dimension getMinimumSize() {
			return new Dimension(leaveMySizeAlone);
    	}
    }

    /**
     * Constructor
     * @param listener
     * @param sImage
     * @param fullSize - size of the source image
     * @param label
     * @param pageSize
     * @param mode
     */
    public PrintOptionsPanel(Listener listener,
    		                 ISourceImage sImage,
    		                 ImageDimension fullSize,
    		                 SourceImageLabel label,
    		                 PageSize pageSize,
    		                 IMode mode) {
        // Constructor for an already loaded source image. Spot colours must be collected before
        // initUI, because the flood-fill table is built only if that list is non-empty.
        this.listener = listener;
        this.sImage = sImage;
        this.imageSize = fullSize;
        this.label = label;
        this.pageSize = pageSize;
        this.mode = mode;

        // Start at 100%, matching the default positions of the slider and spinner.
        percent = 1;

        profile = CCXData.default_AllICCsOn;
        useColorTable = false;

        spotColorDensityInfo = new ArrayList<>();
        initialSpotColorFloodFill();

        // The producer wraps the given image and renders previews with this panel's settings.
        imageProducer = new ImageProducer(sImage);

        // The label and state updates need the widgets and page size that initUI creates, so they
        // run after it.
        initUI();
        updateLabel();
        updateState();

        // Needs colorManagementPanel from initUI. Because enableProfiles starts false, this call
        // switches the profile to all-ICCs-on and enables the colour panel.
        setEnableProfiles(true);
        // From here on, page-size changes made by other senders reach processPageSizeChange.
        PageSizeUpdateManager.addListener(this);
        
        // Called with a 200 by 200 box, the same box updateImage fits the preview into.
        SourceImageUtil.scale(sImage, 200, 200, null, null);
    	//set the preview image
        updateImage(); //init the image
    }

    /**
     * Constructor using a File for the PrinterOptionsPanel
     */
    public PrintOptionsPanel(Listener listener, File file, SourceImageLabel label, PageSize pageSize, IMode mode) {
        // Creates a producer for the file and passes it to the producer-based constructor.
        this(listener, new ImageProducer(file), file, label, pageSize, mode);
    }

    /**
     * Construtor using a File for the PrinterOptionsPanel, but using an image producer that is processing file
     */
    public PrintOptionsPanel(Listener listener, ImageProducer imageProducer, File file, SourceImageLabel label, PageSize pageSize, IMode mode) {
        // Constructor for a file whose preview is still being produced. The image size is not
        // known until updateImage has loaded the preview.
        this.listener = listener;
        this.label = label;
        this.pageSize = pageSize;
        this.mode = mode;

        percent = 1;

        // Starts with ICC profiles off; setEnableProfiles(true) later switches this to all-on if
        // construction gets that far.
        profile = CCXData.default_AllICCsOff;
        useColorTable = false;

        spotColorDensityInfo = new ArrayList<>();
        initialSpotColorFloodFill();

        this.imageProducer = imageProducer;
        initUI();
        // Blocks until the producer's preview is ready, which sets sImage and, while it is null,
        // imageSize.
        updateImage(); //load the image and let us know when it is all done
        // With no preview, construction stops here: no size label, no validity report, profiles
        // left off, and no registration for page-size updates.
        if(sImage == null)
       	  return;
        updateLabel();
        updateState();
        setEnableProfiles(true);

        // Takes the size from the loaded image so printed-size calculations use the actual source.
        imageSize = sImage.getSize();
        PageSizeUpdateManager.addListener(this);
    }

    /**
     * Build the UI for this panel
     */
    public void initUI() {
        TransPanel panel1 = new TransPanel(new StackedBorderLayout(0, 2)); //the pagesize, preview size, orientation
        panel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Page sizes come from the media of the current mode.
        Collection pageSizes = mode.getMedia().getPageSizes();
        // With no page size given, the first size of the media is chosen and broadcast so other
        // listeners follow it.
        if(pageSize == null) {
            pageSize = (PageSize) pageSizes.iterator().next();
            PageSizeUpdateManager.setPageSize(this, pageSize);
        }
        //page size combo
        pageSizeCombo = new JComboBox<>();
        if (mode != null) {
            Iterator iterator = pageSizes.iterator();
            while (iterator.hasNext()) {
                PageSize size = (PageSize)iterator.next();
                pageSizeCombo.addItem(size);
            }
        }
        pageSizeCombo.setSelectedItem(pageSize);
        // The listener is added after the initial selection, so building the combo does not
        // trigger actionPerformed.
        pageSizeCombo.addActionListener(this);

        //page size label.
        Dimension dim = pageSize.getPrintableArea().getSize();
        pageSizeLabel = new JLabel(getSizeLabel(dim));

        //page size panel with combo to the right
        TransPanel pageSizePanel = new TransPanel(new StackedBorderLayout());
        pageSizePanel.add(new JLabel(getString("page_size")), "North");
        pageSizePanel.add(pageSizeCombo, "North");
        pageSizePanel.add(pageSizeLabel, "North");

        //print size
        printSizeLabel = new JLabel();

        //print size panel 
        TransPanel sizePanel = new TransPanel(new StackedBorderLayout());
        sizePanel.add(new JLabel(getString("image_print_size")), "North");
        sizePanel.add(printSizeLabel, "North");
        
        //a panel to hold the print size and the page size info
        TransPanel sizeInfoPanel = new TransPanel();
        sizeInfoPanel.setLayout(new GridLayout(1,2));
        sizeInfoPanel.add(sizePanel);
        sizeInfoPanel.add(pageSizePanel);
        
        //rotate our image
        rotateCB = new JCheckBox(getString("image_selection_rotate"));
        rotateCB.addActionListener(this);
        TransPanel rotatePanel = new TransPanel();
        rotatePanel.setLayout(new BoxLayout(rotatePanel, BoxLayout.X_AXIS));
        rotatePanel.add(rotateCB);
        rotatePanel.add(Box.createHorizontalGlue());

        //crop our image 
        cropCB = new JCheckBox(getString("image_selection_crop"));
        cropCB.addActionListener(this);
        TransPanel cropPanel = new TransPanel();
        cropPanel.setLayout(new BoxLayout(cropPanel, BoxLayout.X_AXIS));
        cropPanel.add(cropCB);
        cropPanel.add(Box.createHorizontalGlue());        
        
        //to add label to the image
        labelCB = new JCheckBox(getString("image_selection_label"));
        labelCB.addActionListener(this);
        // The label option starts from the print_image_labels application property and defaults to
        // on.
        labelCB.setSelected(Boolean.parseBoolean(OnyxApp.getProperty("print_image_labels", "true")));
        TransPanel labelPanel = new TransPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        labelPanel.add(labelCB);
        labelPanel.add(Box.createHorizontalGlue());

        //our slider for image scale
        sizeSlider = new JSlider(JSlider.HORIZONTAL, 10, 200, 100);
        sizeSlider.setFocusable(false);
        Dictionary labels = new Hashtable();
        labels.put(Integer.valueOf(10), new JLabel(getString("image_selection_small")));
        labels.put(Integer.valueOf(100), new JLabel(getString("image_selection_original")));
        labels.put(Integer.valueOf(200), new JLabel(getString("image_selection_large")));
        sizeSlider.setLabelTable(labels);
        sizeSlider.setPaintLabels(true);
        sizeSlider.addChangeListener(this);

        // The spinner covers the same 10% to 200% range in 1% steps and is shown without decimals,
        // matching the slider.
        sizeSpinner = new PercentEdit(1.0, .10, 2.0, .01);
        sizeSpinner.setPrecision(0);
        sizeSpinner.addChangeListener(this);
        //guarantee the spinner has a size large enough for percentEdit
        Dimension size = sizeSpinner.getPreferredSize();
        // Fixing the minimum and maximum to the preferred size, at least 75 pixels wide, keeps
        // BoxLayout from stretching the spinner.
        size.width = Math.max(size.width, 75);
        size.height += 2;
        sizeSpinner.setSize(size);
        sizeSpinner.setMinimumSize(size);
        sizeSpinner.setMaximumSize(size);

        TransPanel sizeResizePanel = new TransPanel();
        sizeResizePanel.setLayout(new BoxLayout(sizeResizePanel, BoxLayout.X_AXIS));
        sizeResizePanel.add(sizeSlider);
        sizeResizePanel.add(Box.createHorizontalStrut(5));
        sizeResizePanel.add(sizeSpinner);

        //to hold the preview image size
        JPanel panel6 = new ImagePanel(new Dimension(215, 215));
        // The 215 by 215 frame leaves room around the preview, which updateImage scales to fit a
        // 200 by 200 box.
        panel6.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        panel6.setLayout(new AlignmentLayout());

        imagePanel = new DisplayJAI();
        panel6.add(imagePanel, "Center");

        //preview image label
        updatePreview = new JLabel(getString("updating_preview"));
        updatePreview.setVisible(false);
        JPanel displayPanel = new JPanel(new BorderLayout());
        displayPanel.add(panel6, BorderLayout.CENTER);
        displayPanel.add(updatePreview, BorderLayout.PAGE_END);

        //Color Management and Color Table    **************************************************************
        colorManagementPanel = new ColorManagementPanel(new ColorManagementPanel.IColorManagementListener() {
            // Copies the colour-table choice from the panel into this panel's field, which
            // getUseColorTable then reports.
            public void useColorTableChanged() {
            	if(colorManagementPanel != null)
            		useColorTable = colorManagementPanel.getUseColorTable();
            }

            // A null profile from the callback falls back to whatever the panel currently shows as
            // selected.
            public void selectedProfileChanged(CCXData profile) {
            	if(profile != null)
            		PrintOptionsPanel.this.profile = profile;
            	else if(colorManagementPanel != null)
            		PrintOptionsPanel.this.profile = colorManagementPanel.getSelectedProfile();
            }
        });
        // Pushes the constructor's default profile and colour-table flag into the new panel.
        colorManagementPanel.setSelectedProfile(profile);
        colorManagementPanel.setUseColorTable(useColorTable);

        //number of copies spinner
        copiesSpinner = new IntegerEdit(1, 1, 100, 1);
        // The copies spinner allows 1 to 100 and is held at least 75 pixels wide, like the size
        // spinner.
        Dimension spinDimensions = copiesSpinner.getPreferredSize();
        spinDimensions.width = Math.max(spinDimensions.width, 75);
        copiesSpinner.setSize(spinDimensions);
        copiesSpinner.setMinimumSize(spinDimensions);
        copiesSpinner.setMaximumSize(spinDimensions);

        JPanel copiesPanel = new JPanel();
        copiesPanel.setLayout(new BoxLayout(copiesPanel, BoxLayout.X_AXIS));
        copiesPanel.add(Box.createHorizontalGlue());
        copiesPanel.add(new JLabel(getString("copies_colon")));
        copiesPanel.add(Box.createHorizontalStrut(10));
        copiesPanel.add(copiesSpinner);

        //put the panels together in the left panel
        panel1.add(sizeInfoPanel, "North");
        panel1.add(cropPanel, "North");
        panel1.add(rotatePanel, "North");
        panel1.add(labelPanel, "North");
        panel1.add(sizeResizePanel, "North");

        panel1.add(copiesPanel, "North");
        panel1.add(colorManagementPanel, "South");
        
        //Setup the table and put it up if we have spot colors
        if(spotColorDensityInfo != null && spotColorDensityInfo.size() > 0 ) {
        	// The model copies the spot names and flood-fill flags at this moment; later edits
        	// arrive through tableChanged.
        	FloodFillTable model = new FloodFillTable(this, spotColorDensityInfo);
        	floodFillTable = new JTable(model);
        	// Column 1 always holds the Boolean flood-fill flag that tableChanged reads.
        	floodFillTable.getTableHeader().setReorderingAllowed(false);
        	TableModel myTab = floodFillTable.getModel();
           	// Edits to the flood-fill checkboxes reach tableChanged through this listener.
           	myTab.addTableModelListener(this);
     	    JPanel colorPanel = new JPanel(new BorderLayout());
     	    // The header is added by hand because the table is not placed in a scroll pane, which
     	    // would normally show it.
     	    colorPanel.add(floodFillTable.getTableHeader(), BorderLayout.NORTH);
     	    colorPanel.add(floodFillTable, BorderLayout.CENTER);
            panel1.add(colorPanel, "South");
        }

        //add the options panel and the preview panel
        setBorder(BorderFactory.createTitledBorder(getString("print_options")));
        add(panel1);
        add(displayPanel);
    }

    
    //react when the flood fill settings change
    @Override
	public void tableChanged(TableModelEvent e)  {
        // Copies every Boolean flood-fill flag from the model into the matching pair. Row i
        // belongs to pair i because the model was built from the list in the same order.
        if(spotColorDensityInfo != null) {
    	   for(int i = 0; i < spotColorDensityInfo.size(); i++) {
    		   Object ob = floodFillTable.getModel().getValueAt(i, 1);
    		    if(ob instanceof Boolean) {
    		        boolean isOn = (Boolean)ob;
   		        	spotColorDensityInfo.get(i).setFloodFillOn(isOn);
    		    }
    	    }
            //refresh the preview in the background after a slight pause
            SwingWorker<Boolean, Object> worker = new SwingWorker<Boolean, Object>() {

            	@Override
            	public Boolean doInBackground() throws InterruptedException {
                    // The worker only waits 100 ms off the event thread; all of the refresh work
                    // happens in done().
                    Thread.sleep(100);
            		return true;
            	}

            	@Override
            	protected void done() {
            		// These Swing calls run on the event thread once the pause has ended.
            		Color backColor = floodFillTable.getBackground();
            		// The table is greyed out and disabled while the preview is rebuilt, and its
            		// original background is restored afterwards.
            		floodFillTable.setBackground(Color.LIGHT_GRAY);
            		updatePreview.setVisible(true);
            		floodFillTable.setEnabled(false);
            		// Renders the preview again with the new flood-fill settings, then refreshes
            		// the size label and validity.
            		updateImage();
                    update();
            		floodFillTable.setBackground(backColor);
            		floodFillTable.setEnabled(true);
            		updatePreview.setVisible(false);
            	}
            };
            worker.execute(); 
        }
    }

    /**
     * Fills spotColorDensityInfo with one pair per spot definition of the media, each at 100%
     * density with flood fill off. With no mode, the list stays empty and no table is built.
     */
    public void initialSpotColorFloodFill() {
        if (mode == null) {
            return;
        }

      //get the inkrestriction profile so we can build our densitypoint arraylist, default effective density to 100%
        Profile profile = null;
        IModeData model = null;
        Collection models;
        // Only the first ink-restriction mode data entry is used to build the profile.
        models = mode.getModeData(CMSType.INKRESTRICTION);
        if(models != null && models.size() > 0) {
        	model = (IModeData) models.iterator().next();
        }
        if (model != null) {
        	profile = new Profile(model, mode, false);
        }

        if (profile != null) {
        	try {
        		// The swatch must be loaded before getSwatchSpecialInfo is asked about a channel.
        		profile.loadSwatch(); //loads and sets up the actual swatch alignment
        	} catch (ColorProcessException e) {
        	}
        }
        //get the list of spot colors to enable flood fill
        ColorInfo info = mode.getMedia().getColorInfo();
        ArrayList spotDefinitions = info.getSpotDefinitions();
        for (int i = 0; i < spotDefinitions.size(); i++) {
        	String tdata = "";
        	// Spot channels follow the process channels. For example, 6 colours of which 2 are
        	// spots put the first spot on channel 4 and the second on channel 5.
        	int channel = (info.getNumColors() - info.getNumSpotColors()) + i;
        	SpotDefinition spot = (SpotDefinition) spotDefinitions.get(i);
        	try {
        		if (profile != null) {
        			//get the swatch alignment
        			tdata = profile.getSwatchSpecialInfo(channel);
        		}
        		if (tdata != null) {
        			//set up the list of colors with their allowed density
        			DensityPoint.getDensityPoints(tdata);
        		}
        		SpotColorDensityPair pair = null;
        		// Both the normal path and the ColorProcessException path add the same default
        		// pair, so each spot definition gets exactly one entry.
        		pair = new SpotColorDensityPair(this, spot, channel, 100.0, false);
        		spotColorDensityInfo.add(pair);
            } catch (ColorProcessException e) {
    			    SpotColorDensityPair pair = null;
				    pair = new SpotColorDensityPair(this, spot, channel, 100.0, false);
				    spotColorDensityInfo.add(pair);
        	}
        }
    }
        
    @Override
	public void setEnabled(boolean enable) {
        // The crop checkbox is not set directly; updateState decides its enabled state from the
        // selection and whether the image fits.
        sizeSlider.setEnabled(enable);
        sizeSpinner.setEnabled(enable);
        rotateCB.setEnabled(enable);

        labelCB.setEnabled(enable);
        pageSizeCombo.setEnabled(enable);
        // The colour management panel is enabled only if profiles are also enabled.
        colorManagementPanel.setEnabled(enable && enableProfiles);
        copiesSpinner.setEnabled(enable);
        updateState();

        super.setEnabled(enable);
    }

    // ***** Implement PrintSettings *****

    @Override
	public boolean isRotated() {
        // The PrintSettings getters read the live widget state, so the producer sees the current
        // choices each time it asks.
        return rotateCB.isSelected();
    }

    @Override
	public boolean isCropped() {
        return cropCB.isSelected();
    }

    @Override
	public boolean isLabeled() {
        return labelCB.isSelected();
    }

    @Override
	public double getScale() {
        // Returns the committed factor, for example 1.5 for 150%, not the value of a slider that
        // is still being dragged.
        return percent;
    }

    @Override
	public CCXData getProfileData() {
        return profile;
    }

    public int getCopies() {
        return copiesSpinner.getValue();
    }

    @Override
    public boolean getUseColorTable() {
       return useColorTable;
    }

    /**
     * Set whether profiles should be enabled
     * @param enable true to enable profiles, false to turn off profiles
     */
    public void setEnableProfiles(boolean enable) {
        // Acts only when the setting changes; it resets the profile to the matching all-on or
        // all-off default and mirrors it in the panel.
        if (enableProfiles != enable) {
            enableProfiles = enable;
            if (enableProfiles) {
                profile = CCXData.default_AllICCsOn;
            } else {
                profile = CCXData.default_AllICCsOff;
            }
            colorManagementPanel.setSelectedProfile(profile);
            colorManagementPanel.setEnabled(enableProfiles);
        }
    }

    /**
     * Returns whether the image size is valid.
     * @return true if it is valid, otherwise false
     */
    public boolean isSizeValid() {
    	// Both the computed size and the printable area use the page's measurement units.
    	boolean bReturn = false;
        Rectangle printable = pageSize.getPrintableArea();
        Dimension size = null;
        // While no source size is known, size stays null and the image counts as not fitting.
        if (imageSize != null) {
            size = getImageSize();
        }
        // The image fits only if both its width and its height are within the printable area;
        // either dimension exceeding it gives false.
        if (size != null && size.width <= printable.width && size.height <= printable.height) {
        	bReturn = true;
        }
        return bReturn;
    }

    /**
     * Set the pageSize for the printer
     * @param pageSize the pageSize to be printed to
     */
    public void setPageSize(PageSize pageSize) {
    	// The identity check stops repeated updates when the same page size comes back through the
    	// combo or the manager.
    	if(this.pageSize == pageSize)
    		return;
    	this.pageSize = pageSize;
    	// A null page size is stored, but the combo and label keep showing the previous size.
    	if(pageSize != null) {
            pageSizeCombo.setSelectedItem(pageSize);
            pageSizeLabel.setText(getSizeLabel(pageSize.getPrintableArea().getSize()));
            update(); //updates the cropping checkbox knowing our new image size/printable area
    	}
    }

    /**
     * Returns a copy of the selected page size
     * @return the page size to be printed to
     */
    @Override
    public PageSize getPageSize() {
    	// Returns a clone, so callers cannot change the page this panel measures against.
    	return pageSize.clone();
    }

    private void updateState() {
        // Tells the listener whether the current printed size fits the printable area.
        boolean valid = isSizeValid();
        if (listener != null) {
            listener.setImageSizeValid(valid);
        }
        //cropping can only be toggled while it is selected or the image does not fit
        if (cropCB.isSelected() || !valid) {
            // Crop stays enabled while it is ticked so the user can clear it, and also whenever
            // the image does not fit.
            cropCB.setEnabled(true);
        } else {
        	cropCB.setEnabled(false);
        }
    }

    final void update() {
        updateLabel();
        updateState();
    }

    /**
     * Renders a new preview with the current settings and scales it to fit within 200 by 200
     * pixels, keeping the image's aspect ratio.
     */
    final void updateImage() {
    	if(mode == null)
    		return;
    	// BasicPrintSettings is built from this panel, so rotation, scale, label and flood-fill
    	// settings all reach the producer.
    	imageProducer.setPrintOptions(new PrintOptions(mode), new BasicPrintSettings(this));
        try {
        	 // Blocks the calling thread until the producer's preview finishes; when called after
        	 // a flood fill change this runs on the event thread.
        	 sImage = (ISourceImage) imageProducer.getPreviewImage().get();
          	 if(sImage == null) {
          		ErrorLog.getInstance().logInfo("PrintOptionsPanel: The Rip did not produce an image that could be loaded.");
          		String message = getString("no_image_error");
          		MessageDialog errorDialog = new MessageDialog(message, null, MessageDialog.ERROR_MESSAGE, true, false);
          		errorDialog.showDialog(true);
          		return;
          	 }

          	 // The first loaded image also supplies the source size when none was given.
          	 ImageDimension sid = sImage.getSize();
          	 if(imageSize == null) {
          		 imageSize = sid;
          	 }
          	 Dimension dim = new Dimension(200, 200);
          	 // The longer side fills the 200-pixel box. For example, 300 x 150 mm gives an aspect
          	 // of 2 and a preview of 200 x 100; 100 x 200 mm gives 0.5 and a preview of 100 x 200.
          	 double aspect = (double)sid.getWidthmm()/(double)sid.getHeightmm();
          	 if(aspect > 1.0) {
          		 dim.height /= aspect;
          	 }
          	 else  {
          		 dim.width *= aspect;
          	 }
          	 // Very thin images would truncate to zero pixels. For example, an aspect of 500 gives
          	 // 200/500 = 0.4, which becomes 0, so the side is raised to 1.
          	 if(dim.width == 0)
         	     dim.width = 1;
          	 if(dim.height == 0)
          	     dim.height = 1;
             RenderedOp op = JAICreator.createScaleOp(
                    sImage.getPlanarImage(),                //image
                    dim.width,                              //new width
                    dim.height,                             //new height
                    Interpolation.getInstance(Interpolation.INTERP_BICUBIC),//interpolation scheme
                    null);                                  //color model
            ColorModel colorModel = op.getColorModel();
            Object im = op.getColorModel().getColorSpace();
            // Spot colour spaces are reformatted into a component colour model over
            // getColorSpace(). The original alpha, transparency and transfer type are kept, with
            // 64 by 64 tiles.
            if(im instanceof SpotColorSpace) {
               	ColorSpace cs = getColorSpace();
               	colorModel = new ComponentColorModel(cs, colorModel.hasAlpha(),
           		                                         colorModel.isAlphaPremultiplied(),
           		                                         colorModel.getTransparency(),
           		                                         colorModel.getTransferType());
                SampleModel sampleModel = colorModel.createCompatibleSampleModel(64, 64);
                op = JAICreator.doFormat(op, colorModel,
                                                   sampleModel, null);
            }
            // Replaces the displayed preview; on any failure path the previous preview stays
            // shown.
            imagePanel.set(op);
        } catch (ExecutionException e) {
        	// Both failure paths only log and return, leaving sImage and the preview unchanged.
        	ErrorLog.getInstance().logInfo("PrintOptionsPanel: ExecutionException while getting sourceImage.");
        	return;
        } catch (InterruptedException e) {
        	ErrorLog.getInstance().logInfo("PrintOptionsPanel: InterruptedException while getting sourceImage.");
        	return;
        }
    }

    private void updateLabel() {
        String sizeLabel = getSizeLabel(getImageSize());
        printSizeLabel.setText(sizeLabel);
    }

    private String getSizeLabel(Dimension dimension) {
        // The unit and number of fraction digits come from the metric and precision properties,
        // defaulting to inches and 2 digits.
        boolean metric = Boolean.parseBoolean(OnyxApp.getProperty("metric", "false"));
        int precision = Integer.parseInt(OnyxApp.getProperty("precision", "2"));
        NumberFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(precision);
        // The dimension is in hundredths of a millimetre: divided by 100 for mm, while mm2inches
        // converts hundredths directly.
        String printWidth = metric ? format.format(dimension.getWidth()/100.00) : format.format(UnitConvert.mm2inches((int) dimension.getWidth()));
        String printHeight = metric ? format.format(dimension.getHeight()/100.00) : format.format(UnitConvert.mm2inches((int) dimension.getHeight()));

        String measurement = " " + (metric ? getString("mm") : getString("inches"));
        // For example, 21000 x 29700 in metric mode reads "210 x 297 mm".
        String sizeLabel = printWidth + " x " + printHeight + measurement;
        return sizeLabel;
    }

    //printed size from the scale, rotation, label and crop settings
    private Dimension getImageSize() {
        // Computes the printed size in the order scale, rotate, label, crop, so cropping clamps
        // the final labelled size.
        Rectangle printable = pageSize.getPrintableArea();
        ImageDimension size = imageSize;
       	// Scales the source size. For example, at 0.5 a 20000 x 10000 source gives 10000 x 5000,
       	// truncated to whole units.
       	int width = (int) (percent * size.getWidthmm());
   		int height = (int) (percent * size.getHeightmm());
   		Dimension desired = new Dimension(width, height);
   		ImageDimension newSize = ImageDimension.calculateAdjustedSize(size, desired);
   		// Rotation swaps width and height; 10000 x 5000 becomes 5000 x 10000.
   		if (isRotated()) {
   			int tmp = width;
   			width = height;
   			height = tmp;
   			newSize = ImageDimension.calculateRotated90ImageDimension(newSize);
   		}
        // Labelling replaces width and height with the labelled size of newSize. Without a label,
        // the scaled and possibly swapped values are kept.
        if (isLabeled()) {
   			newSize = ImageLabelUtil.getLabeledSize(newSize, label);
   			width = newSize.getWidthmm();
   			height = newSize.getHeightmm();
   		}
   		// Cropping limits each side to the printable area independently, so only the side that
   		// overflows is cut.
   		if (isCropped()) {
   			if (width > printable.width) {
   				width = printable.width;
   			}
   			if (height > printable.height) {
   				height = printable.height;
   			}
   			ImageDimension.calculateCropSize(newSize, width, height);
   		}
    	return new Dimension(width, height);
    }

    @Override
	public void actionPerformed(ActionEvent event) {
        // Only the page-size combo changes the page; checkbox events skip this block and just
        // refresh the label and state.
        if (event.getSource().equals(pageSizeCombo) && pageSizeCombo.getSelectedItem() != null) {
        	// The listener is removed while broadcasting and while setPageSize sets the combo, so
        	// that selection does not trigger this method again.
        	pageSizeCombo.removeActionListener(this);
        	PageSize selected = (PageSize) pageSizeCombo.getSelectedItem();
        	PageSizeUpdateManager.setPageSize(this, selected);
            setPageSize(selected);
            pageSizeCombo.addActionListener(this);
        }
        // Rotate, crop and label toggles change the printed size, so the label and validity are
        // recomputed for every action.
        update();
    }

    @Override
	public void stateChanged(ChangeEvent event) {
        // The slider and spinner mirror each other. The other control's listener is removed during
        // mirroring so the two do not keep updating each other.
        if (event.getSource() == sizeSlider) {
            sizeSpinner.removeChangeListener(this);
            double v = sizeSlider.getValue() / 100.0;
            sizeSpinner.setValue(v);
            // The scale is committed and sizes are recomputed only once dragging ends; during a
            // drag only the spinner follows.
            if (!sizeSlider.getValueIsAdjusting()) {
                percent = v;
                update();
            }
            sizeSpinner.addChangeListener(this);
        }
        else if (event.getSource() == sizeSpinner) {
            sizeSlider.removeChangeListener(this);
            double v = sizeSpinner.getPercentValue();
            // Converts back to a slider position, truncating. For example, a spinner value of
            // 0.755 puts the slider at 75.
            sizeSlider.setValue((int) (v * 100));
            if (!sizeSpinner.isChanging()) {
                percent = v;
                update();
            }
            sizeSlider.addChangeListener(this);
        }
    }

    /**
     * Looks up localized text for this class under the mediamanager/controls resource key.
     */
    private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }

    @Override
	public SourceImageLabel getSourceImageLabel() {
        return label;
    }

    /**
     * Page sizes that this panel broadcast itself are ignored, which stops them from being applied
     * a second time.
     */
    @Override
	public void processPageSizeChange(Object sender, PageSize pageSize) {
    	//update the size based upon another page sizes update
    	if(!sender.equals(this))
    		setPageSize(pageSize);
    }

    /**
     * This class holds a spot color channel, its density and its flood fill setting
     */
    static class SpotColorDensityPair {
   	   /**
   	    * Spot definition whose name appears in the flood-fill table.
   	    */
   	   private SpotDefinition spot;
   	   private double density;
   	   private int channelNum;
   	   private boolean floodFill;

   	   /**
   	    * Default pair with no spot, channel 0, full density and flood fill off.
   	    */
   	   public SpotColorDensityPair(PrintOptionsPanel enclosingPanel) {
   	      	spot = null;
   	      	channelNum = 0;
   	      	density = 100.0; //max density
   	      	floodFill = false; //default flood fill off
   	   }
   	   public SpotColorDensityPair(PrintOptionsPanel enclosingPanel, SpotDefinition spot, int channelNum, double density, boolean floodFill) {
   	      	this.spot = spot;
   	    	this.density = density;
   	     	this.channelNum = channelNum;
   	        this.floodFill = floodFill;
   	        // Density is clamped to 0 to 100. For example, 120 is stored as 100 and -5 as 0.
   	        if(this.density < 0.0) {
   	        	this.density = 0.0;
   	        }
   	        else if(this.density > 100.0) {
   	        	this.density = 100.0;
   	        }
     	}
   	   public SpotDefinition getSpot() {
   	      	return spot;
   	   }
   	   public double getDensity() {
   	       	return this.density;
   	   }
   	   public int getChannelNum() {
     	    return channelNum;
   	   }

    	public boolean isFloodFillOn() {
    	    return floodFill;
    	}
   	   public void setFloodFillOn(boolean floodFillOn) {
   	      	this.floodFill  = floodFillOn;
   	   }
    }

    /**
     * This class consists of the JTable structure to hold the spot colors and the Check Boxes.
     */
    @LanguageResourceKey("mediamanager/controls")
    static class FloodFillTable extends AbstractTableModel {
        /**
         * Column 0 holds spot names and column 1 holds the Boolean flood-fill flags.
         */
        private String[] columnNames;
        private Object[][] rowData;
		private static final long serialVersionUID = -2723346020501296003L;

        public FloodFillTable(PrintOptionsPanel enclosingPanel, ArrayList<SpotColorDensityPair> info) {
            //fill our column names from the properties
            columnNames = new String[2];
            // The flag column has an empty header.
            columnNames[0] = getString("spot_channel_flood_fill");
            columnNames[1] = "";
            // An empty list leaves rowData null, which getRowCount reports as zero rows and
            // getValueAt as null.
            if (info.size() > 0) {
            	rowData = new Object[info.size()][2];
            }
            else {
            	rowData = null;
            }
            for (int i = 0; i < info.size(); i++) {
            	// Rows follow the list order, which tableChanged relies on to match rows to pairs.
            	rowData[i][0] = info.get(i).getSpot().getName();
            	if (info.get(i).isFloodFillOn()) {
            		rowData[i][1] = Boolean.TRUE;
            	}
            	else {
                	rowData[i][1] = Boolean.FALSE;
            	}
            }
        }

        private String getString(String key) {
            return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
        }

        @Override
		public int getColumnCount() {
            return columnNames.length;
        }

        @Override
		public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
		public int getRowCount() {
        	if (rowData == null) {
 		        return 0;
            }
        	return rowData.length;
        }

        @Override
		public Object getValueAt(int row, int col) {
        	if (rowData == null) {
        		return null;
        	}
    	 	return rowData[row][col];
        }

        @Override
        public Class<?> getColumnClass(int col) {
        	// Reporting Boolean for column 1 makes JTable draw and edit that column as checkboxes.
        	if (col == 1) {
        		return Boolean.class;
        	}
        	else {
        		return String.class;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
        	// Firing the update notifies listeners, which sends each checkbox change to the
        	// panel's tableChanged.
        	rowData[row][col] = value;
	        fireTableCellUpdated(row, col);
        } 	   
    	
        @Override
        public boolean isCellEditable(int row, int col) {
        	//only the flood fill column is editable
	        if (col == 1) {
        		return true;
        	}
        	else {
        		return false;
        	}
        }

    }

    /**
     * Retrieve the flood fill for each of the spot colors and set them in the FloodFillSettings
     * @return the FloodFillSettings with enabled flood fill (channelNum, density)
     */
    @Override
	public FloodFillSettings getFloodFillSettings() {
       // Returns an empty settings object when there are no spot colours or none has flood fill
       // on.
       FloodFillSettings floodfillSettings= new FloodFillSettings();
    	//only if we have spot colors
    	if (spotColorDensityInfo != null && spotColorDensityInfo.size() > 0) {
    		for (int i = 0; i < spotColorDensityInfo.size(); i++) {
    			// Only channels with flood fill on are added, each with its channel number and
    			// density.
    			if (spotColorDensityInfo.get(i).isFloodFillOn()) {
    				//add channelnum and density to our floodfill settings
    				floodfillSettings.addFloodFillPair(spotColorDensityInfo.get(i).getChannelNum(), spotColorDensityInfo.get(i).getDensity());
    			}
    		}
    	}
    	return floodfillSettings;
    }

    public ColorSpace getColorSpace() {
        ColorSpace ret_cs;
        ColorInfo colorInfo;
        // Prefers the media's colour info, falls back to the mode's ink configuration, and uses a
        // fixed instance when there is no mode.
        if (mode != null) {
            if((colorInfo = mode.getMedia().getColorInfo())!= null) {
                ret_cs = colorInfo.getCompatibleColorSpace();
            }
            else {
                ret_cs = mode.getInkConfig().getCompatibleColorSpace();
            }
        }
        else {
            ret_cs = OnxColorSpace.getInstance(3000);
        }
        return ret_cs;
    }

    /**
     * Returns whether the image is a valid
     * image.
     * @return true if the image is valid, false otherwise.
     */
    public boolean isImageValid() {
    	// True once a preview has been loaded or a source image was passed to the first
    	// constructor.
    	if(sImage != null)
    		return true;
    	return false;
    }

    /**
     * Listener interface
     */
    public interface Listener {
        /**
         * Changes whether the image size is valid.
         * @param valid true if the image size is valid,
         * false otherwise
         */
        void setImageSizeValid(boolean valid);
    }
}
