package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.helptopics.PageMarginsTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.PageSize;

/**
 * Allows the user to edit the four margin settings for each of the available page sizes.
 */
public class EditPageSizeMarginsStep extends BasicStep implements ChangeListener, ISubscriber
{
    /**
     * Page sizes are edited in place: the table picks the size and the four spinners edit its
     * margins, which are stored in whole millimetres.
     */
    OnyxTable table;
    boolean metric = false;
    int precision = 1;
    InchEdit leftSpinner, rightSpinner, topSpinner, bottomSpinner;
    ArrayList<PageSize> pageSizes;
    PageSize currentPageSize;
    private IMedia media;
    /**
     * The singleton keeps the first media passed in; later getInstance calls update only the
     * wizard.
     */
    @GuardedBy("EditPageSizeMarginsStep.class")
    private static EditPageSizeMarginsStep instance = null;

/*---------------------------------------------------------------------------*/

    /**
     * This is the singleton entry point to this class.
     * 
     * @param wizard The owning wizard interface to associate with this singleton instance.
     * 
     * @return Returns the one and only instance of this class for this program instance.
     */
    public synchronized static EditPageSizeMarginsStep getInstance(final IWizard wizard, 
                                                                   final IMedia media)
    {
        // The first call fixes the media that saveChanges writes to; a different media passed
        // later is ignored.
        if(instance == null)
        {
            instance = new EditPageSizeMarginsStep(wizard, media);
            instance.initUI();
        }
        else
            instance.wizard = wizard;

        return instance;
    }

/*---------------------------------------------------------------------------*/

    /**
     * Constructor for step.
     * 
     * @param wizard The owning wizard interface.
     */
    private EditPageSizeMarginsStep(IWizard wizard, IMedia media)
    {
        // Subscribes in the constructor, and since the instance is a singleton there is only ever
        // one subscription.
        super(wizard, null);
        this.media = media;

        // do subscriptions
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }

/*---------------------------------------------------------------------------*/

    /**
     * Initialize the step.
     */
    private void initUI()
    {
        // Settings must be loaded before the spinners are made, because createInchEdit reads
        // metric and precision.
        topics.clear();
        focusableComponents.clear();

        // get the settings
        setSettings();

        // initialize main panel
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 20, 15));

        // create the table
        table = new OnyxTable(new MarginsTableModel(this));
        table.setIntercellSpacing(new Dimension(4, 2));
        table.setPreferredScrollableViewportSize(new Dimension(400, 200));
        table.getTableHeader().getColumnModel().getColumn(MarginsTableModel.COL_NAME).setMinWidth(200);
        table.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
        table.setRowHeight(table.getRowHeight() + 4);
        table.addMouseListener(new MouseAdapter()
        {
            // Writes the spinner values back to the previously selected size before the selection
            // moves, then loads the new row's margins. For example, 2540 shows as 1.0 inches.
            public void mouseClicked(MouseEvent e)
            {
                if(currentPageSize != null)
                {
                    // getmmValue (hundredths of a mm) is cast to int, so fractions are dropped, for
                    // example 690.9 is stored as 690.
                    currentPageSize.setLeftInkBoundary((int)leftSpinner.getmmValue());
                    currentPageSize.setTopInkBoundary((int)topSpinner.getmmValue());
                    currentPageSize.setRightInkBoundary((int)rightSpinner.getmmValue());
                    currentPageSize.setBottomInkBoundary((int)bottomSpinner.getmmValue());
                }

                int row = table.getSelectedRow();
                // The spinners are disabled when no row is selected, so edits can only go to a
                // chosen page size.
                updateSpinners(row >= 0);

                if(row >= 0 && pageSizes != null)
                {
                    currentPageSize = pageSizes.get(row);
                    leftSpinner.setValue(UnitConvert.mm2inches(currentPageSize.getLeftInkBoundary()));
                    topSpinner.setValue(UnitConvert.mm2inches(currentPageSize.getTopInkBoundary()));
                    rightSpinner.setValue(UnitConvert.mm2inches(currentPageSize.getRightInkBoundary()));
                    bottomSpinner.setValue(UnitConvert.mm2inches(currentPageSize.getBottomInkBoundary()));
                }
            }
        });

        // this ensures a single selection
        DefaultListSelectionModel boolModel = new DefaultListSelectionModel();
        boolModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setSelectionModel(boolModel);

        stepUI.add(new JScrollPane(table), "North");

        // create the controls panel
        TransPanel spinnerPanel = new TransPanel(new GridLayout(2, 4, 10, 10));

        // create spinners
        spinnerPanel.add(new JLabel(StepUtils.getString("left_margin")));
        // Each spinner takes its unit and precision from the settings at creation time; a settings
        // change later does not update spinners that already exist.
        leftSpinner = createInchEdit();
        spinnerPanel.add(leftSpinner);

        spinnerPanel.add(new JLabel(StepUtils.getString("right_margin")));
        rightSpinner = createInchEdit();
        spinnerPanel.add(rightSpinner);

        spinnerPanel.add(new JLabel(StepUtils.getString("top_margin")));
        topSpinner = createInchEdit();
        spinnerPanel.add(topSpinner);

        spinnerPanel.add(new JLabel(StepUtils.getString("bottom_margin")));
        bottomSpinner = createInchEdit();
        spinnerPanel.add(bottomSpinner);

        // fix size of spinner panel to be equal to width of table
        spinnerPanel.setPreferredSize(new Dimension(table.getPreferredSize().width, spinnerPanel.getPreferredSize().height));

        // add spinner panel to main panel
        stepUI.add(Box.createVerticalStrut(10), "North");
        stepUI.add(spinnerPanel, "North");
        stepUI.add(Box.createVerticalStrut(40), "North");

        // add focusable components
        this.focusableComponents.add(leftSpinner);
        this.focusableComponents.add(rightSpinner);
        this.focusableComponents.add(topSpinner);
        this.focusableComponents.add(bottomSpinner);

        // init spinners
        updateSpinners(false);

        // This topic is added after topics.clear(), so it is the only help topic for this step.
        topics.add(new PageMarginsTopic());
    }

/*---------------------------------------------------------------------------*/

    /**
     * Create and return a new InchEdit controls and assign it the default values for the step.
     * 
     * @return Returns a newly instantiated InchEdit control.
     */
    private InchEdit createInchEdit()
    {
        InchEdit component = new InchEdit();
        component.setDisplay(metric ? InchEdit.DISPLAY_TYPE.CENTIMETERS : InchEdit.DISPLAY_TYPE.INCHES);
        component.setPrecision(precision);
        component.addChangeListener(this);
        return component;
    }

/*---------------------------------------------------------------------------*/

    /**
     * Update the state of the margin edit spinners.
     * 
     * @param enable Set to true to enable, false to disable.
     */
    final void updateSpinners(boolean enable)
    {
        leftSpinner.setEnabled(enable);
        topSpinner.setEnabled(enable);
        rightSpinner.setEnabled(enable);
        bottomSpinner.setEnabled(enable);
    }

/*---------------------------------------------------------------------------*/

    /**
     * Populate the controls with these settings from the properties file.
     */
    private void setSettings()
    {
        // Throws NumberFormatException if the precision property is not an integer.
        precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
        metric = OnyxApp.getProperty("metric", "false").equals("true");

        if(stepUI != null)
            stepUI.validate();
    }

/*---------------------------------------------------------------------------*/

    /**
     * Get this steps headline resource string.
     */
    public String getHeadline()
    {
        return StepUtils.getString("edit_page_size_margins_step_headline");
    }

/*---------------------------------------------------------------------------*/
    
    /**
     * Get this steps main title resource string.
     */
    public String getName()
    {
        return StepUtils.getString("edit_page_size_margins_step_title");
    }

/*---------------------------------------------------------------------------*/

    /**
     * Override of BasicStep to return state of completed.
     */
    public StepState getState()
    {
        return StepState.COMPLETED;
    }

/*---------------------------------------------------------------------------*/

    /**
     * Handle incoming messages.
     */
    public void receiveMessage(Object sender, Message message)
    {
        // Admin settings changes refresh only the metric and precision fields; the table reads
        // these fields each time it renders a cell.
        if(message instanceof AdminSettingsChangedMessage)
        {
            // reload the display settings even if we are not visible at the moment
            setSettings();
        }
    }

/*---------------------------------------------------------------------------*/

    /**
     * Handle change events from spinners.
     */
    public void stateChanged(ChangeEvent e)
    {
        // A spinner change is applied only when the selected row is the page size that was loaded
        // into the spinners, so setting values during a row switch does not write them to the
        // wrong size.
        int row = table.getSelectedRow();
        PageSize pageSize = null;

        if(row >= 0)
            pageSize = pageSizes.get(row);

        // update the margins data
        if(pageSize != null && pageSize == currentPageSize)
        {
            if(e.getSource() == leftSpinner)
                pageSize.setLeftInkBoundary((int)leftSpinner.getmmValue());
            else if(e.getSource() == rightSpinner)
                pageSize.setRightInkBoundary((int)rightSpinner.getmmValue());
            else if(e.getSource() == topSpinner)
                pageSize.setTopInkBoundary((int)topSpinner.getmmValue());
            else if(e.getSource() == bottomSpinner)
                pageSize.setBottomInkBoundary((int)bottomSpinner.getmmValue());
        }
    }

/*---------------------------------------------------------------------------*/

    /**
     * Override to store all the changes in the media.
     */
    public boolean saveChanges()
    {
        // Without a media there is nowhere to save, so it reports failure; the edited PageSize
        // objects stay changed in memory either way.
        if(media == null)
            return false;

        media.save();
        return true;
    }

/*---------------------------------------------------------------------------*/

    // --------------------------------
    // table model for margins listing
    // --------------------------------
    
    static class MarginsTableModel extends DefaultTableModel
    {
        private static final long serialVersionUID = -2432512472819815901L;

        /**
         * The columns are name, width and height; the margins are not shown in the table.
         */
        private static final int COL_NAME = 0, COL_WIDTH = 1, COL_HEIGHT = 2;
        private String[] columnNames = {StepUtils.getString("page_size_name"), StepUtils.getString("width"), StepUtils.getString("height")};
		final EditPageSizeMarginsStep owner;

        public MarginsTableModel(EditPageSizeMarginsStep _owner)
        {
            super();
            owner = _owner;

            // get the current page sizes from the active printer
            owner.pageSizes = new ArrayList<PageSize>(MediaManagerApp.getActivePrinter().getAllPageSizes());

            // lastly, sort for display
            Collections.sort(owner.pageSizes);
        }

        //
        // DefaultTableModel overrides
        //
        
        public String getColumnName(int column)
        {
            return (columnNames == null) ? "" : columnNames[column];
        }

        public int getColumnCount()
        {
            return (columnNames == null) ? 0 : columnNames.length;
        }

        public int getRowCount()
        {
            return (owner.pageSizes == null) ? 0 : owner.pageSizes.size();
        }

        public boolean isCellEditable(int row, int col)
        {
            return false;
        }

        public Object getValueAt(int row, int col)
        {
            PageSize pageSize;
            if((pageSize = owner.pageSizes.get(row)) == null)
                return null;

            Dimension paperSize = pageSize.getPaperSize();
            // Builds a format from the precision; with precision 1 the format is "%.01f %s", which
            // prints a value such as 8.5 as "8.5 "".
            String elementFormat = "%.0" + owner.precision + "f %s";

            Object result = null;
            switch(col)
            {
                case COL_NAME: result = pageSize.getName(); break;
                case COL_WIDTH:
                case COL_HEIGHT:
                    // get the value of this one cell in the table
                    StringBuffer sb = new StringBuffer();
                    Formatter f = new Formatter(sb);
                    double value; String units;
                    if(owner.metric)
                    {
                        // This is floating-point division, so the fraction is kept; for example
                        // a width of 215900 gives 215.9.
                        value = col == COL_WIDTH ? paperSize.width / 1000.0 : paperSize.height / 1000.0;
                        units = "cm";
                    }
                    else
                    {
                        value = UnitConvert.mm2inches(col == COL_WIDTH ? paperSize.width : paperSize.height);
                        units = "\"";
                    }
                    f.format(elementFormat, value, units);
                    f.close();
                    result = sb.toString();
                    break;

                default: result = super.getValueAt(row, col); break;
            }

            return result;
        }
    }
}
