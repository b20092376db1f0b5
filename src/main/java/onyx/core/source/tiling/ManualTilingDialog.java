package onyx.core.source.tiling;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.RenderedImage;
import java.util.ArrayList;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.marks.ISourceMarkFactory;
import onyx.core.padding.Padding;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourceRenderHint;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.TitledButtonPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * Dialog that lets the user split a source page into tiles in one of three modes: manual lines,
 * fixed tile size (EQUAL) or a fixed count (EVEN). Row and column positions are fractions of the
 * page from 0.0 to 1.0, and sizes are in the page's own units as given by getWidthmm/getHeightmm.
 */
@LanguageResourceKey("core/sourcetool/tiling")
public class ManualTilingDialog extends BasicDialog implements ActionListener, ChangeListener,BasicDialog.DialogListener {

    private static final int MAX_WIDTH = 400;
    private static final int MAX_HEIGHT = 400;
    /**
     * Upper bound for the even-mode column spinner. A property value that can't be parsed falls
     * back to 20.
     */
    private final static int MAX_NUM_COLUMNS = DefaultParser.parseIntDefault(OnyxApp.getProperty("manualtiling_max_columns", "20"), 20);
    private final static int MAX_NUM_ROWS = DefaultParser.parseIntDefault(OnyxApp.getProperty("manualtiling_max_rows", "20"), 20);

    /**
     * Page size as reported by getSize().getWidthmm()/getHeightmm(). It converts the 0..1
     * fractions in rowList/columnList to real lengths for the edit fields and the range checks.
     */
    int imageWidth;
    int imageHeight;
    /**
     * Largest allowed tile, taken from the placement area of page 0 and then reduced by mark
     * padding. TileImage uses it to shade tiles that are too big.
     */
    int maxTileWidth;
    int maxTileHeight;
    /**
     * Smallest allowed tile, taken from the "smallest_image_size" property. Tiles below it are
     * shaded, and the equal-mode fields are clamped to it.
     */
    int minTileWidth;
    int minTileHeight;

    private TileImage tileImage;

    //dragging variables
    int draggingRow = 0;
    int draggingColumn = 0;

    //manual mode gui
    private TitledButtonPanel manualPanel;
    private JRadioButton manualRadio;

    /**
     * Sorted split positions as fractions of the page. They always start at 0.0 and end at 1.0
     * once cleanupTiles has run, so n entries describe n-1 rows or columns.
     */
    ArrayList<Double> rowList;
    ArrayList<Double> columnList;

    InchEdit columnPositionIE;
    InchEdit rowPositionIE;
    InchEdit columnWidthIE;
    InchEdit rowHeightIE;

    //equal mode gui
    private TitledButtonPanel equalPanel;
    private JRadioButton equalRadio;

    int equalWidth;
    int equalHeight;

    private InchEdit equalColumnsIE;
    private InchEdit equalRowsIE;

    //even mode gui
    private TitledButtonPanel evenPanel;
    private JRadioButton evenRadio;

    int evenColumns;
    int evenRows;

    private IntegerEdit evenColumnsSpinner;
    private IntegerEdit evenRowsSpinner;

    //resulting tiling mode
    TilingPolicy.TilingMode tilingMode;

    boolean acceptPressed = false;
    /**
     * Set while code writes to an edit field, so that the resulting stateChanged event does not
     * feed the value back into the lists.
     */
    boolean updating = false;

    private ISourcePage sourcePage;
    private int precision;

    public ManualTilingDialog(ISourcePage sourcePage, ISourceToolUtilities utilities, boolean modal) {
        super(modal);

        this.sourcePage=sourcePage;

        ISourceImage image;

        // The preview rendering is used when the page has one and the thumbnail otherwise. Either
        // way the image is only shown on screen.
        if (this.sourcePage.hasPreviewImage())
            image = sourcePage.createRendering(SourceRenderHint.PREVIEW, null, null);
        else
            image = sourcePage.createRendering(SourceRenderHint.THUMBNAIL, null, null);
        
        ImageDimension dimension = image.getSize();
        
        ImageIcon temp = null;
        
        RenderedImage src;
        
        if (( src = image.getPlanarImage()) != null) {
            int newTempWidth;
            int newTempHeight;

            // Scaling by the display scale keeps the on-screen aspect ratio, so non-square source
            // pixels are not distorted.
            double scaledImageWidth =
                src.getWidth() * dimension.getDisplayScaleX();
            
            double scaledImageHeight =
                src.getHeight() * dimension.getDisplayScaleY();

            // The longer side is fitted to 400. For example, a 1000x500 scaled image becomes
            // 400x200.
            if(scaledImageWidth>scaledImageHeight)
            {
                newTempWidth=MAX_WIDTH;
                newTempHeight=(int)(scaledImageHeight*MAX_HEIGHT/scaledImageWidth);
            }
            else
            {
                newTempWidth=(int)(scaledImageWidth*MAX_WIDTH/scaledImageHeight);
                newTempHeight=MAX_HEIGHT;
            }

            // Soft proofing is applied after scaling, so it only has to run on the small preview.
            RenderedImage scaledImage = utilities.applySoftProof(JAICreator.createScaleOp(src, newTempWidth, newTempHeight, null, null));
            temp = new ImageIcon(ImageUtil.planarToBufferedImage(PlanarImage.wrapRenderedImage(scaledImage)));
        }

        imageWidth = sourcePage.getSize().getWidthmm();
        imageHeight = sourcePage.getSize().getHeightmm();

        // The largest tile is the size of the area one tile can be placed into.
        Rectangle rect=this.sourcePage.getSource().getPlacementTarget().getPlacementAreaForPage(0);
        maxTileWidth=rect.width;
        maxTileHeight=rect.height;

        double smallestImageWidth= Double.valueOf(OnyxApp.getProperty("smallest_image_size", "1270"));
        // Now set the minTileWidth/Height from the smallest image size. When 1270, 
        // it is exactly .5".
        this.minTileWidth=(int)smallestImageWidth;
        minTileHeight=(int)smallestImageWidth;

        ArrayList marks = this.sourcePage.getSource().getSourceMarks();
        // Marks take up room on the placement area, so their padding is taken off the usable tile
        // size. The padding is measured at screen resolution scaled by the placement zoom.
        if(marks != null)
        {
            double zoom = this.sourcePage.getSource().getPlacementTarget().getZoom();
            Resolution res = Resolution.getScreenResolution();
            res=res.getScaledInstance(zoom, zoom);
            Padding padding=ISourceMarkFactory.Factory.getPadding(marks,res,false);

            maxTileWidth-=padding.getXPad();
            maxTileHeight-=padding.getYPad();
        }

        //dialog setup and layout
        setTitle(getString("manual_tiling"));
        setAcceptVisible(true);
        setCancelVisible(true);
        setListener(this);

        setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));

        //initializing values
        rowList = new ArrayList<Double>();
        columnList = new ArrayList<Double>();

        // Start with a single tile covering the whole page.
        rowList.add(0.0);
        rowList.add(1.0);
        columnList.add(0.0);
        columnList.add(1.0);

        equalWidth = imageWidth;
        equalHeight = imageHeight;

        evenColumns = 1;
        evenRows = 1;

        //creating gui
        columnPositionIE = new InchEdit();
        columnPositionIE.setmmMaximum(imageWidth);
        columnPositionIE.addChangeListener(this);
        columnPositionIE.setEnabled(false);

        rowPositionIE = new InchEdit();
        rowPositionIE.setmmMaximum(imageHeight);
        rowPositionIE.addChangeListener(this);
        rowPositionIE.setEnabled(false);

        columnWidthIE = new InchEdit();
        columnWidthIE.setmmMaximum(imageWidth);
        columnWidthIE.addChangeListener(this);
        columnWidthIE.setEnabled(false);

        rowHeightIE = new InchEdit();
        rowHeightIE.setmmMaximum(imageHeight);
        rowHeightIE.addChangeListener(this);
        rowHeightIE.setEnabled(false);

        equalColumnsIE = new InchEdit();
        // setMinimum takes inches. Dividing by 2540 suggests the size units are 1/100 mm, which
        // would make the default of 1270 half an inch. Keep that in mind if the size units ever
        // change.
        equalColumnsIE.setMinimum(minTileWidth/2540.0);
        equalColumnsIE.setmmMaximum(imageWidth);
        equalColumnsIE.setmmValue(imageWidth);
        equalColumnsIE.addChangeListener(this);
        equalColumnsIE.setEnabled(false);

        equalRowsIE = new InchEdit();
        equalRowsIE.setMinimum(minTileHeight/2540.0);
        equalRowsIE.setmmMaximum(imageHeight);
        equalRowsIE.setmmValue(imageHeight);
        equalRowsIE.addChangeListener(this);
        equalRowsIE.setEnabled(false);

        // The even-mode spinner maximum is the count at which a tile would still be at least the
        // minimum size, capped by MAX_NUM_COLUMNS/ROWS. For example, a width of 25400 with a
        // minimum of 1270 gives 20. The cap is floor(imageWidth/minTileWidth), which is 0 when the
        // page is smaller than the minimum tile.
        int maxColumns=(int)Math.floor((double)imageWidth/(double)minTileWidth);
        int maxRows=(int)Math.floor((double)imageHeight/(double)minTileHeight);

        evenColumnsSpinner = new IntegerEdit();
        evenColumnsSpinner.setMinimum(1);
        evenColumnsSpinner.setMaximum(maxColumns>MAX_NUM_COLUMNS ? MAX_NUM_COLUMNS:maxColumns);
        evenColumnsSpinner.setValue(evenColumns);
        evenColumnsSpinner.addChangeListener(this);
        evenColumnsSpinner.setEnabled(false);
        
        evenRowsSpinner = new IntegerEdit();
        evenRowsSpinner.setMinimum(1);
        evenRowsSpinner.setMaximum(maxRows>MAX_NUM_ROWS ? MAX_NUM_ROWS:maxRows);
        evenRowsSpinner.setValue(evenRows);
        evenRowsSpinner.addChangeListener(this);
        evenRowsSpinner.setEnabled(false);

        // All edit fields and spinners get the same fixed size so the three mode panels line up.
        Dimension d=columnPositionIE.getPreferredSize();

        setComponentSize(columnPositionIE, d);
        setComponentSize(rowPositionIE, d);
        setComponentSize(columnWidthIE, d);
        setComponentSize(rowHeightIE, d);
        setComponentSize(equalColumnsIE, d);
        setComponentSize(equalRowsIE, d);
        setComponentSize(evenColumnsSpinner, d);
        setComponentSize(evenRowsSpinner, d);

        JLabel manualColumnLabel = new JLabel(getString("column_position") + ":");
        JLabel manualRowLabel = new JLabel(getString("row_position") + ":");
        JLabel manualColumnWidthLabel = new JLabel(getString("column_width") + ":");
        JLabel manualRowHeightLabel = new JLabel(getString("row_height") + ":");
        JLabel equalColumnLabel = new JLabel(getString("columns") + ":");
        JLabel equalRowLabel = new JLabel(getString("rows") + ":");
        JLabel evenColumnLabel = new JLabel(getString("columns") + ":");
        JLabel evenRowLabel = new JLabel(getString("rows") + ":");

        // Every label gets the width of the widest label so the fields line up in a column.
        Dimension l = new Dimension(manualColumnLabel.getPreferredSize());

        l.width = Math.max(l.width, manualRowLabel.getPreferredSize().width);
        l.width = Math.max(l.width, manualColumnWidthLabel.getPreferredSize().width);
        l.width = Math.max(l.width, manualRowHeightLabel.getPreferredSize().width);
        l.width = Math.max(l.width, equalColumnLabel.getPreferredSize().width);
        l.width = Math.max(l.width, equalRowLabel.getPreferredSize().width);
        l.width = Math.max(l.width, evenColumnLabel.getPreferredSize().width);
        l.width = Math.max(l.width, evenRowLabel.getPreferredSize().width);

        setComponentSize(manualColumnLabel, l);
        setComponentSize(manualRowLabel, l);
        setComponentSize(manualColumnWidthLabel, l);
        setComponentSize(manualRowHeightLabel, l);
        setComponentSize(equalColumnLabel, l);
        setComponentSize(equalRowLabel, l);
        setComponentSize(evenColumnLabel, l);
        setComponentSize(evenRowLabel, l);

        JPanel displayPanel;

        displayPanel = new JPanel();

        displayPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        displayPanel.setLayout(new StackedBorderLayout(5, 5));

        // Must be built before setManualMode below, which calls tileImage.cleanupTiles().
        tileImage = new TileImage(this,temp);

        displayPanel.add(tileImage, "Center");

        //manual mode
        manualRadio = new JRadioButton(getString("manual_tiling"));
        manualRadio.setFocusable(false);
        manualRadio.addActionListener(this);
        manualPanel = new TitledButtonPanel(manualRadio);

        JPanel manualPanelView;
        (manualPanelView = new JPanel()).setLayout(new BoxLayout(manualPanelView, BoxLayout.X_AXIS));

        JPanel mColumnRowPanel;
        (mColumnRowPanel = new JPanel()).setLayout(new BoxLayout(mColumnRowPanel, BoxLayout.Y_AXIS));
        
        JPanel mWidthHeightPanel;
        (mWidthHeightPanel = new JPanel()).setLayout(new BoxLayout(mWidthHeightPanel, BoxLayout.Y_AXIS));

        JPanel c;
        (c = new JPanel()).setLayout(new BoxLayout(c, BoxLayout.X_AXIS));
        c.add(manualColumnLabel);
        c.add(Box.createHorizontalStrut(5));
        c.add(columnPositionIE);
        mColumnRowPanel.add(c);

        mColumnRowPanel.add(Box.createVerticalStrut(5));

        (c = new JPanel()).setLayout(new BoxLayout(c, BoxLayout.X_AXIS));
        c.add(manualRowLabel);
        c.add(Box.createHorizontalStrut(5));
        c.add(rowPositionIE);
        mColumnRowPanel.add(c);

        mColumnRowPanel.add(Box.createVerticalStrut(5));

        (c = new JPanel()).setLayout(new BoxLayout(c, BoxLayout.X_AXIS));
        c.add(manualColumnWidthLabel);
        c.add(Box.createHorizontalStrut(5));
        c.add(columnWidthIE);
        mWidthHeightPanel.add(c);

        mWidthHeightPanel.add(Box.createVerticalStrut(5));

        (c = new JPanel()).setLayout(new BoxLayout(c, BoxLayout.X_AXIS));
        c.add(manualRowHeightLabel);
        c.add(Box.createHorizontalStrut(5));
        c.add(rowHeightIE);
        mWidthHeightPanel.add(c);

        mWidthHeightPanel.add(Box.createVerticalStrut(5));

        manualPanelView.add(mColumnRowPanel);
        manualPanelView.add(mWidthHeightPanel);

        manualPanel.setView(manualPanelView);

        displayPanel.add(manualPanel, "South");

        //equal mode
        equalRadio = new JRadioButton(getString("tiling_by_size"));
        equalRadio.setFocusable(false);
        equalRadio.addActionListener(this);
        equalPanel = new TitledButtonPanel(equalRadio);

        JPanel equalPanelView;
        (equalPanelView = new JPanel()).setLayout(new BoxLayout(equalPanelView, BoxLayout.X_AXIS));

        JPanel eColumnsPanel;
        (eColumnsPanel = new JPanel()).setLayout(new BoxLayout(eColumnsPanel, BoxLayout.Y_AXIS));

        JPanel eRowsPanel;
        (eRowsPanel = new JPanel()).setLayout(new BoxLayout(eRowsPanel, BoxLayout.Y_AXIS));

        (c = new JPanel()).setLayout(new BoxLayout(c, BoxLayout.X_AXIS));
        c.add(equalColumnLabel);
        c.add(Box.createHorizontalStrut(5));
        c.add(equalColumnsIE);
        eColumnsPanel.add(c);

        eColumnsPanel.add(Box.createVerticalStrut(5));

        (c = new JPanel()).setLayout(new BoxLayout(c, BoxLayout.X_AXIS));
        c.add(equalRowLabel);
        c.add(Box.createHorizontalStrut(5));
        c.add(equalRowsIE);
        eRowsPanel.add(c);

        eRowsPanel.add(Box.createVerticalStrut(5));

        equalPanelView.add(eColumnsPanel);
        equalPanelView.add(eRowsPanel);

        equalPanel.setView(equalPanelView);

        displayPanel.add(equalPanel, "South");

        //even mode
        evenRadio = new JRadioButton(getString("tiling_by_tile"));
        evenRadio.setFocusable(false);
        evenRadio.addActionListener(this);
        evenPanel = new TitledButtonPanel(evenRadio);

        JPanel evenPanelView;
        (evenPanelView = new JPanel()).setLayout(new BoxLayout(evenPanelView, BoxLayout.X_AXIS));

        JPanel oColumnsPanel;
        (oColumnsPanel = new JPanel()).setLayout(new BoxLayout(oColumnsPanel, BoxLayout.Y_AXIS));

        JPanel oRowsPanel;
        (oRowsPanel = new JPanel()).setLayout(new BoxLayout(oRowsPanel, BoxLayout.Y_AXIS));

        (c = new JPanel()).setLayout(new BoxLayout(c, BoxLayout.X_AXIS));
        c.add(evenColumnLabel);
        c.add(Box.createHorizontalStrut(5));
        c.add(evenColumnsSpinner);
        oColumnsPanel.add(c);

        oColumnsPanel.add(Box.createVerticalStrut(5));

        (c = new JPanel()).setLayout(new BoxLayout(c, BoxLayout.X_AXIS));
        c.add(evenRowLabel);
        c.add(Box.createHorizontalStrut(5));
        c.add(evenRowsSpinner);
        oRowsPanel.add(c);

        oRowsPanel.add(Box.createVerticalStrut(5));

        evenPanelView.add(oColumnsPanel);
        evenPanelView.add(oRowsPanel);

        evenPanel.setView(evenPanelView);

        displayPanel.add(evenPanel, "South");

        //Displays a warning, if the desired tile falls outside the size range
        JLabel warnings = new JLabel(getString("invalid_tile_message"));
        displayPanel.add(warnings, "South");

        //end gui

        setView(displayPanel);

        //default mode
        setManualMode(rowList, columnList);

        //setting up display units
        setDisplayUnits();
    }

    /**
     * Pins min, preferred and max size so BoxLayout neither stretches nor shrinks the component.
     */
    private void setComponentSize(Component c, Dimension d)
    {
        c.setSize(d);
        c.setPreferredSize(d);
        c.setMaximumSize(d);
        c.setMinimumSize(d);
    }

    public TilingPolicy.TilingMode getTilingMode()
    {
        return tilingMode;
    }

    /**
     * Returns row fractions for the chosen mode, converted from the on-screen orientation back to
     * the page orientation by normalizeColRow. normalizeColRow takes both lists, so the columns
     * are built here too and then thrown away. Returns null if the mode is none of MANUAL, EQUAL
     * or EVEN.
     */
    public ArrayList<Double> getRowList()
    {
        ArrayList<Double> rows = null;
        
        if(tilingMode == TilingPolicy.TilingMode.MANUAL)
        {
            // Copies are made so that normalizing does not change the lists the dialog is still
            // showing.
            ArrayList<Double> columns = new ArrayList<Double>(columnList);
            rows = new ArrayList<Double>(rowList);
                
            sourcePage.getRotateFlip().normalizeColRow(columns,rows);
        }
        else if(tilingMode == TilingPolicy.TilingMode.EQUAL)
        {
            ArrayList<Double> columns = new ArrayList<Double>();
            rows = new ArrayList<Double>();
            
            calculatePercentagesEqualMode(columns, equalWidth, imageWidth);
            calculatePercentagesEqualMode(rows, equalHeight, imageHeight);
            
            sourcePage.getRotateFlip().normalizeColRow(columns,rows);
        }
        else if(tilingMode == TilingPolicy.TilingMode.EVEN)
        {
            ArrayList<Double> columns = new ArrayList<Double>();
            rows = new ArrayList<Double>();
            
            calculatePercentagesEvenMode(columns, evenColumns, imageWidth);
            calculatePercentagesEvenMode(rows, evenRows, imageHeight);
            
            sourcePage.getRotateFlip().normalizeColRow(columns,rows);
        }
        
        return rows;
    }

    /**
     * The counterpart of getRowList; it builds both lists and returns the columns.
     */
    public ArrayList<Double> getColumnList()
    {
        ArrayList<Double> columns = null;
        
        if(tilingMode == TilingPolicy.TilingMode.MANUAL)
        {
            columns = new ArrayList<Double>(columnList);
            ArrayList<Double> rows = new ArrayList<Double>(rowList);
            sourcePage.getRotateFlip().normalizeColRow(columns, rows);
        }
        else if(tilingMode == TilingPolicy.TilingMode.EQUAL)
        {
            columns = new ArrayList<Double>();
            ArrayList<Double> rows = new ArrayList<Double>();
            calculatePercentagesEqualMode(columns, equalWidth, imageWidth);
            calculatePercentagesEqualMode(rows, equalHeight, imageHeight);
            sourcePage.getRotateFlip().normalizeColRow(columns, rows);
        }
        else if(tilingMode == TilingPolicy.TilingMode.EVEN)
        {
            columns = new ArrayList<Double>();
            ArrayList<Double> rows = new ArrayList<Double>();
            calculatePercentagesEvenMode(columns, evenColumns, imageWidth);
            calculatePercentagesEvenMode(rows, evenRows, imageHeight);
            sourcePage.getRotateFlip().normalizeColRow(columns,rows);
        }
        
        return columns;
    }

    /**
     * Splits total into steps of frames, with the last tile keeping the remainder. For example,
     * total=10 and frames=4 gives i=3 and the list {0, 0.4, 0.8, 1.0}. frames must be above 0, or
     * the counting loop never ends.
     */
    private void calculatePercentagesEqualMode(ArrayList<Double> percentageList, double frames, double total)
    {
        int i = 0;
        double counter = total;
        // This loop is ceil(total/frames). A total of 0 or less gives only {0.0, 1.0}.
        while (counter > 0)
        {
            i += 1;
            counter -= frames;
        }
        percentageList.add(0.0);
        for (int start = 1; start < i; start++)
            percentageList.add(frames * start / total);
        percentageList.add(1.0);
    }

    /**
     * Splits total into frames equal parts. For example, frames=4 gives {0, .25, .5, .75, 1.0}.
     * frames must be 1 or more; with 0 the loop is skipped and only {0.0, 1.0} is added.
     */
    private void calculatePercentagesEvenMode(ArrayList<Double> percentageList, int frames, double total)
    {
        int i = frames;
        double frameSize = total / i;
        percentageList.add(0.0);
        for (int start = 1; start < i; start++)
            percentageList.add(frameSize * start / total);
        percentageList.add(1.0);
    }

    public Dimension getColumnRowSize()
    {
        return new Dimension(equalWidth, equalHeight);
    }

    //sets this dialog to previously used settings, if it exists
    public void setMode(TilingPolicy tp, ArrayList<Double> c, ArrayList<Double> r)
    {
        TilingPolicy.TilingMode mode = tp.mode;

        ArrayList<Double> columnList = new ArrayList<Double>(c);
        ArrayList<Double> rowList = new ArrayList<Double>(r);
        sourcePage.getRotateFlip().adjustColRow(columnList,rowList);

        //sends the mode variables back to display the tiles
        if(mode == TilingPolicy.TilingMode.MANUAL || mode == TilingPolicy.TilingMode.MANUAL_OVERLAP)
        {
            setManualMode(columnList,rowList);
        }
        else if(mode == TilingPolicy.TilingMode.EQUAL || mode == TilingPolicy.TilingMode.EQUAL_OVERLAP)
        {
            // With a 90 or 270 degree rotation, width and height swap on screen.
            if(sourcePage.getRotateFlip().isRotated90_270())
                setEqualMode(tp.rowHeight, tp.columnWidth);
            else
                setEqualMode(tp.columnWidth, tp.rowHeight);
        }
        else if(mode == TilingPolicy.TilingMode.EVEN || mode == TilingPolicy.TilingMode.EVEN_OVERLAP)
        {
            // The count of columns and rows is the number of boundaries minus one.
            setEvenMode(columnList.size() - 1,rowList.size() - 1);
        }
        else
        {
            // An unknown mode falls back to a single manual tile.
            setManualMode(null,null);
        }
    }

    //sets the interface into manual mode with the given column and row lists
    private void setManualMode(ArrayList<Double> c, ArrayList<Double> r)
    {
        // Set the tiling mode to MANUAL and enable manual mode components
        tilingMode = TilingPolicy.TilingMode.MANUAL;

        // If the column and row lists are not provided, initialize them to default values
        if(c == null || r == null)
        {
            c = new ArrayList<Double>();
            c.add(0.0);
            c.add(1.0);
            r = new ArrayList<Double>();
            r.add(0.0);
            r.add(1.0);
        }

        // Update the row and column lists
        rowList = r;
        columnList = c;

        // Enable the manual panel and disable other panels
        manualPanel.setEnabled(true);
        columnPositionIE.setEnabled(false);
        rowPositionIE.setEnabled(false);
        columnWidthIE.setEnabled(false);
        rowHeightIE.setEnabled(false);
        equalPanel.setEnabled(false);
        evenPanel.setEnabled(false);
        equalRadio.setSelected(false);
        manualRadio.setSelected(true);
        evenRadio.setSelected(false);

        // Redraw the panels
        repaintPanels();

        // Clean up the tiles
        tileImage.cleanupTiles();

        // If only a row line or only a column line is selected, enable the corresponding element
        if(((draggingRow >= 0 ? 1 : 0) ^ (draggingColumn >= 0 ? 1 : 0)) != 0)
        {
            if(draggingRow >= 0)//row element enabled
            {
                columnPositionIE.setEnabled(false);
                rowPositionIE.setEnabled(true);
                columnWidthIE.setEnabled(false);
                rowHeightIE.setEnabled(false);
                rowPositionIE.setmmValue(rowList.get(draggingRow) * imageHeight);
            }
            else if(draggingColumn >= 0)//column element enabled
            {
                columnPositionIE.setEnabled(true);
                rowPositionIE.setEnabled(false);
                columnWidthIE.setEnabled(false);
                rowHeightIE.setEnabled(false);
                columnPositionIE.setmmValue(columnList.get(draggingColumn) * imageWidth);
            }
        }
        else if(draggingRow >= 0 && draggingColumn >= 0) // If a tile is selected, enable column width and row height elements
        {
            columnPositionIE.setEnabled(false);
            rowPositionIE.setEnabled(false);
            columnWidthIE.setEnabled(true);
            rowHeightIE.setEnabled(true);
            // Uses index+1, which relies on cleanupTiles keeping 1.0 as the last entry.
            rowHeightIE.setmmValue((rowList.get(draggingRow + 1) - rowList.get(draggingRow)) * imageHeight);
            columnWidthIE.setmmValue((columnList.get(draggingColumn + 1) - columnList.get(draggingColumn)) * imageWidth);
        }

        // Redraw the tile image
        tileImage.repaint();
    }

    //sets the interface into equal mode with the given tile size
    private void setEqualMode(int w, int h)
    {
        // Set the tiling mode to equal mode and enable equal mode components
        tilingMode = TilingPolicy.TilingMode.EQUAL;
        equalWidth = w;
        equalHeight = h;
        equalColumnsIE.setmmValue(equalWidth);
        equalRowsIE.setmmValue(equalHeight);

        // Enable equal mode panel and disable manual mode and even mode panels
        manualPanel.setEnabled(false);
        equalPanel.setEnabled(true);
        evenPanel.setEnabled(false);
        manualRadio.setSelected(false);
        equalRadio.setSelected(true);
        evenRadio.setSelected(false);

        // Redraw the panels
        repaintPanels();

        // Redraw the tile image
        tileImage.repaint();
    }

    //sets the interface into even mode with the given column and row counts
    private void setEvenMode(int c, int r)
    {
        // Set the tiling mode to even mode and enable even mode components
        tilingMode = TilingPolicy.TilingMode.EVEN;

        // Validate and update the number of columns and rows
        if(c <= 0) c = 1;
        if(r <= 0) r = 1;
        evenColumns = c;
        evenRows = r;
        evenColumnsSpinner.setValue(evenColumns);
        evenRowsSpinner.setValue(evenRows);

        // Enable even mode panel and disable equal mode and manual mode panels
        manualPanel.setEnabled(false);
        equalPanel.setEnabled(false);
        evenPanel.setEnabled(true);
        manualRadio.setSelected(false);
        equalRadio.setSelected(false);
        evenRadio.setSelected(true);

        // Redraw the panels
        repaintPanels();

        // Redraw the tile image
        tileImage.repaint();
    }

    //responds to the radio buttons
    @Override
    public void actionPerformed(ActionEvent event)
    {
        //enables appropriate panel
        if(event.getSource() == manualRadio)
        {
            // When switching to manual mode, the grid from the mode that was active is turned into
            // manual lines first. The radios are still in the old state at this point, so
            // setColumnsRows can tell which mode that was.
            setColumnsRows();
            setManualMode(columnList,rowList);
            return;
        }
        else if(event.getSource() == equalRadio)
        {
            setEqualMode(equalWidth,equalHeight);
            return;
        }
        else if(event.getSource() == evenRadio)
        {
            setEvenMode(evenColumns,evenRows);
            return;
        }

        super.actionPerformed(event);
    }

    //repaints the panels, for sync with enabling/disabling them
    private void repaintPanels()
    {
        // Repaint the manual panel
        manualPanel.repaint();

        // Repaint the even panel
        evenPanel.repaint();

        // Repaint the equal panel
        equalPanel.repaint();
    }

    //changes, if possible, the column/row info to match equal or even mode values
    private void setColumnsRows()
    {
        // Manual lines stay as they are when neither equal nor even mode was active
        if(!equalRadio.isSelected() && !evenRadio.isSelected())
            return;

        // Clear the existing column and row lists
        columnList.clear();
        rowList.clear();

        // If "Equal Size" mode is selected
        if(equalRadio.isSelected())
        {
            // Calculate the column positions and add them to the column list
            for(int i = 0; i < imageWidth; i += equalWidth)
                columnList.add((double) i / imageWidth);
            columnList.add(1.0);

            // Calculate the row positions and add them to the row list
            for(int i = 0; i < imageHeight; i += equalHeight)
                rowList.add((double) i / imageHeight);
            rowList.add(1.0);
        }

        // If "Even" mode is selected
        else if(evenRadio.isSelected())
        {
            // Calculate the average widths of the tiles in each column and row
            double averageWidth = ((double) imageWidth) / evenColumns;
            double averageHeight = ((double) imageHeight) / evenRows;

            // Calculate the column positions and add them to the column list
            for(double i = 0; i < imageWidth; i += averageWidth)
                columnList.add(i / imageWidth);
            columnList.add(1.0);

            // Calculate the row positions and add them to the row list
            for(double i = 0; i < imageHeight; i += averageHeight)
                rowList.add(i / imageHeight);
            rowList.add(1.0);
        }
    }

    //processes user interface changes
    @Override
    public void stateChanged(ChangeEvent event)
    {
        // Check if the dialog is currently being updated to prevent recursion
        if(updating) return;

        // Handle changes to the column position input field
        if(event.getSource() == columnPositionIE)
        {
            // While dragging, mouseDragged writes the position itself. Ignoring the event here
            // stops the field from writing the same value back.
            if(tileImage.isDragging()) return;
            if(draggingColumn >= 0)
            {
                columnList.set(draggingColumn, columnPositionIE.getmmValue() / imageWidth);
                tileImage.update();
                return;
            }
        }

        // Handle changes to the row position input field
        else if(event.getSource() == rowPositionIE)
        {
            if(tileImage.isDragging()) return;
            if(draggingRow >= 0)
            {
                rowList.set(draggingRow, rowPositionIE.getmmValue() / imageHeight);
                tileImage.update();
                return;
            }
        }

        // Handle changes to the column width input field
        else if(event.getSource() == columnWidthIE)
        {
            // Return if the dialog is currently being updated or if no column is selected
            if(updating) return;
            if(draggingColumn == -1) return;

            // Calculate the delta between the new column width and the old column width
            int nextColumn = draggingColumn + 1;
            // Positions are fractions, so the new size in page units is divided by imageWidth
            // first.
            double delta = columnList.get(draggingColumn) + (columnWidthIE.getmmValue() / imageWidth) - columnList.get(nextColumn);

            // If the next column is the last one, add the delta to its position
            if(nextColumn == columnList.size() - 1)
                columnList.set(nextColumn, columnList.get(nextColumn) + delta);

            // If the next column is not the last one, add the delta to all subsequent columns
            else
                for(; nextColumn < columnList.size() - 1; nextColumn++)
                    columnList.set(nextColumn, columnList.get(nextColumn) + delta);

            // Remove any values in the column list that exceed the width of the image
            ArrayList<Double> toDel = new ArrayList<Double>();
            for(Double d : columnList)
                if(d > 1.0)
                    toDel.add(d);
            for(Double d : toDel)
                columnList.remove(d);

            // Update the tile image
            tileImage.update();

            // Update the width input field
            updating = true;
            columnWidthIE.setmmValue((columnList.get(draggingColumn + 1) - columnList.get(draggingColumn)) * imageWidth);
            updating = false;

            return;
        }

        // Handle changes to the row height input field
        else if(event.getSource() == rowHeightIE)
        {
            // Return if the dialog is currently being updated or if no row is selected
            if(updating) return;
            if(draggingRow == -1) return;

            // Calculate the delta between the new row height and the old row height
            int nextRow = draggingRow + 1;
            double delta = rowList.get(draggingRow) + (rowHeightIE.getmmValue() / imageHeight) - rowList.get(nextRow);

            // If the next row is the last one, add the delta to its position
            if(nextRow == rowList.size() - 1)
                rowList.set(nextRow, rowList.get(nextRow) + delta);

            // If the next row is not the last one, add the delta to all subsequent rows
            else
                for(; nextRow < rowList.size() - 1; nextRow++)
                    rowList.set(nextRow, rowList.get(nextRow) + delta);

            // Remove any values in the row list that exceed the height of the image
            ArrayList<Double> toDel = new ArrayList<Double>();
            for(Double d : rowList)
                if(d > 1.0)
                    toDel.add(d);
            for(Double d : toDel)
                rowList.remove(d);

            // Update the tile image
            tileImage.update();

            // Update the height input field
            updating = true;
            rowHeightIE.setmmValue((rowList.get(draggingRow + 1) - rowList.get(draggingRow)) * imageHeight);
            updating = false;

            return;
        }

        //handles the column and row inputs for the equal mode
        else if(event.getSource() == equalColumnsIE)
        {
            // Values below the minimum are raised to it. This also keeps the step above 0 for the
            // loops in setColumnsRows and paint.
            equalWidth=(int)equalColumnsIE.getmmValue();
            if (equalWidth < minTileWidth)
                equalWidth = minTileWidth;
            tileImage.update();
            return;
        }
        else if(event.getSource() == equalRowsIE)
        {
            equalHeight=(int)equalRowsIE.getmmValue();
            if (equalHeight < minTileHeight)
                equalHeight = minTileHeight;
            tileImage.update();
            return;
        }

        // if even mode is selected
        else if(event.getSource() == evenColumnsSpinner)
        {
            // Update the number of tiles in the even column direction
            evenColumns = evenColumnsSpinner.getValue();
            tileImage.update();

            // Return after processing the even column spinner event
            return;
        }

        // if even mode is selected
        else if(event.getSource() == evenRowsSpinner)
        {
            // Update the number of tiles in the even row direction
            evenRows = evenRowsSpinner.getValue();
            tileImage.update();
        }
    }

    /**
     * True only after accept; cancel and closing leave it false.
     */
    public boolean acceptPressed()
    {
        return acceptPressed;
    }

    //accept action
    public void accept()
    {
        // Set the flag to indicate that the user has accepted the changes
        acceptPressed = true;

        // Close the dialog
        dispose();
    }

    //cancel action
    public void cancel()
    {
        // Release the source page reference
        sourcePage = null;

        // Close the dialog
        dispose();
    }

    //frees up resources
    public void cleanup()
    {
        // Release the source page reference
        sourcePage = null;
    }

    //help action
    public void help()
    {

    }


    private void setDisplayUnits()
    {
        // Set the display unit based on the application property "metric"
        String property = OnyxApp.getProperty("metric");

        if (Boolean.parseBoolean(property))
        {
            // If metric is true, set units to CENTIMETERS for all fields
            columnPositionIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            rowPositionIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            columnWidthIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            rowHeightIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            equalColumnsIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            equalRowsIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
        }
        else
        {
            // If metric is false, set units to INCHES for all fields
            columnPositionIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            rowPositionIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            columnWidthIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            rowHeightIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            equalColumnsIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            equalRowsIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
        }

        // Set the precision based on the application property "precision"
        property = OnyxApp.getProperty("precision");
        // A missing precision property defaults to 1 and is saved back to the application. A value
        // that is not a number throws NumberFormatException.
        if(property != null)
        {
            precision = Integer.parseInt(property);
        }
        else
        {
            // If precision property not found, store and use the default of 1
            OnyxApp.setProperty("precision", "1");
            precision = 1;
        }

        // Set precision for each field
        columnPositionIE.setPrecision(precision);
        rowPositionIE.setPrecision(precision);
        columnWidthIE.setPrecision(precision);
        rowHeightIE.setPrecision(precision);
        equalColumnsIE.setPrecision(precision);
        equalRowsIE.setPrecision(precision);
    }





    public static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(ManualTilingDialog.class, key);
    }
}
