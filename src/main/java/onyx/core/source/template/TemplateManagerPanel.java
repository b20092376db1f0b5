package onyx.core.source.template;

import static onyx.core.source.template.TemplateManagerDialog.getIcon;
import static onyx.core.source.template.TemplateManagerDialog.getString;
import static onyx.core.source.template.TemplateManagerDialog.smallestSizeMM;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.template.IImageTemplate;
import onyx.core.template.ITemplateCell;
import onyx.core.template.ImageTemplate;
import onyx.core.template.TemplateCell;
import onyx.framework.color.colorchooser.OnxColorChooserConfigureButton;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.PlacementPanel;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * The main panel of the {@link TemplateManagerDialog}.
 *
 * Contains:
 *
 * Widgets for the selection, loading, saving and creation of templates.
 *
 * A PlacementPanel for visually adjusting the cells on the current template.
 * Items for manually changing the size and position of the selected cell on the current template.
 * Items for changing the size and color of the current template.
 */
class TemplateManagerPanel extends JPanel implements ActionListener, ChangeListener, PlacementPanel.IPlacementPanelListener
{
	/**
	 * Units throughout are millimetres scaled by 100, matching smallestSizeMM and the 2540 default
	 * cell size passed to mm2inches.
	 */
	private static final long serialVersionUID = -4372015662508617961L;

	/**Current template being modified. */
	IImageTemplate template;

	/**Index of the currently selected cell on the template. */
	private Integer selectedCellIndex;

	/**The current selected cell on the template. */
	private ITemplateCell selectedCell;

	/**Used by the UI update methods (setXUI) to indicate the state of the widget being updated. */
	AtomicBoolean updating = new AtomicBoolean(false);

	/**Disables all the controls and prevents any transformations on the template. */
	private boolean disableControls = false;

	/**Dialog containing this panel. */
	final TemplateManagerDialog dialog;

	//////////////////////////////////////////////////////
	//TEMPLATE SELECTION PANEL/////////////////////////////////////////

	/**Top panel on the {@link TemplateManagerDialog}, provides load, create, delete, copy, import and export items. */
	TemplateSelectorPanel templateSelectionPanel;

	//////////////////////////////////////////////////////
	//PLACEMENT PANEL/////////////////////////////////////////

	/**Middle panel on the {@link TemplateManagerDialog}, contains the {@link PlacementPanel}. */
	private PlacementPanel placementPanel;

	//////////////////////////////////////////////////////
	//CELL PROPERTIES PANEL/////////////////////////////////////////

	/**Spinner for selecting a cell from the current template. */
	private IntegerEdit cellCombo;

	/**Adds a new cell to the template and the {@link PlacementPanel}. */
	private JButton newCell;

	/**Copies the currently selected cell on the template on to the {@link PlacementPanel}. */
	private JButton copyCell;

	/**Deletes the current selected cell on the template and the {@link PlacementPanel}. */
	private JButton deleteCell;

	/**Sets the width of the selected cell on the current template. */
	private InchEdit cellWidth;

	/**Sets the height of the selected cell on the current template. */
	private InchEdit cellHeight;

	/**Sets the position of the left edge of the selected cell on the current template. */
	private InchEdit cellX;

	/**Sets the position of the top edge of the selected cell on the current template. */
	private InchEdit cellY;

	///////////////////////////////////////////////////
	//TEMPLATE PROPERTIES PANEL/////////////////////////////////
	
	/**Modifies the name of the current template when it loses focus. */
	FileNameTextField templateName;

	/**Used to change the outside width of the template. */
	private InchEdit templateWidth;

	/**Used to change the outside height of the template. */
	private InchEdit templateHeight;

	/**The background color of the template. */
	private OnxColorChooserConfigureButton templateColor;

	/**Sets the rotate property of the current template. */
	private JCheckBox templateRotate;
	
	/**Sets the image fit property of the current template to the size of the short side of the cell. */
	private JRadioButton templateFitShort;
	
	/**Sets the image fit property of the current template to the size of the long side of the cell. */
	private JRadioButton templateFitLong;

	//////////////////////////////////////////////////
	//////////////////////////////////////////////////////
	//CONSTRUCTION/////////////////////////////////////////

	/**
	 * Constructor.
	 *
	 * Builds the dialog.
	 * Loads the first template.
	 * Selects the first cell in the first template.
	 */
	public TemplateManagerPanel(final TemplateManagerDialog dialog)
	{
		super();
		this.dialog = dialog;

		ToolPanelUI.setStackedBorderPanel(this);

		// Placeholders keep the fields non-null until the selector panel loads a real template
		// below; setTemplate replaces them because equals differs.
		template = new ImageTemplate();
		selectedCellIndex = 1;
		selectedCell = new TemplateCell();

		JPanel placementPanel = createPlacementPanel();

		JPanel cellPropertiesPanel = createCellPropsPanel();

		JPanel templatePropertiesPanel = createTemplatePropsPanel();

		// Must be created after the property panels: its constructor calls loadCombo, which loads
		// a template and writes into all the cell and template widgets.
		templateSelectionPanel = new TemplateSelectorPanel(this);

		this.add(templateSelectionPanel, BorderLayout.NORTH);

		this.add(placementPanel, BorderLayout.CENTER);

		this.add(cellPropertiesPanel, BorderLayout.SOUTH);

		this.add(templatePropertiesPanel, BorderLayout.SOUTH);

		/*
		 * Set the units depending on the metric setting.
		 */
		setDisplayUnits();
	}

	/**
	 * @return GLUE panel containing the {@link PlacementPanel}
	 */
	private JPanel createPlacementPanel()
	{
		/*
		 * Create and format the placement panel
		 */
		placementPanel = new PlacementPanel(this);
		placementPanel.setFocusable(true);

		JPanel placementContainer = ToolPanelUI.getGlueCenterPanel(placementPanel);
		placementContainer.setOpaque(true);
		// Matches the 800 x 300 pixel preview area that setTemplateSizePPanel scales the template
		// into.
		placementContainer.setPreferredSize(new Dimension(800, 300));

		return placementContainer;
	}

	/**
	 * @return JPanel containing the combo box, buttons width, height, x and y spinners
	 */
	private JPanel createCellPropsPanel()
	{
		//combo box
		JLabel comboLabel = ToolPanelUI.getLabel(getString("cell") + ":");
		cellCombo = ToolPanelUI.getIntegerEdit();
		cellCombo.addChangeListener(this);
		cellCombo.setFocusable(true);

		//new, copy and delete buttons
		newCell = ToolPanelUI.getButton(getString("new"), null);
		newCell.setMargin(new Insets(2, 50, 2, 50));
		newCell.addActionListener(this);
		newCell.setFocusable(true);

		copyCell = ToolPanelUI.getButton(getString("copy"), null);
		copyCell.setMargin(new Insets(2, 50, 2, 50));
		copyCell.addActionListener(this);
		copyCell.setFocusable(true);

		deleteCell = ToolPanelUI.getButton(getString("delete"), null);
		deleteCell.setMargin(new Insets(2, 50, 2, 50));
		deleteCell.addActionListener(this);
		deleteCell.setFocusable(true);

		//new, copy and delete button panel
		JPanel cellButtonPanel = ToolPanelUI.getStackedBorderPanel();
		cellButtonPanel.add(ToolPanelUI.getGlueCenterPanel(
				comboLabel,
				cellCombo,
				10),
				BorderLayout.WEST);

		cellButtonPanel.add(ToolPanelUI.getGlueCenterPanel(
				newCell,
				ToolPanelUI.getGlueLeftPanel(copyCell, deleteCell, 5),
				5),
				BorderLayout.CENTER);

		// The spinner minimum is in inches while smallestSizeMM is in template units; with the
		// default 1270 this gives 0.5 inch.
		double smallest = UnitConvert.mm2inches(smallestSizeMM);

		//image width
		JLabel widthLabel = ToolPanelUI.getLabel(getString("width") + ":");
		cellWidth = ToolPanelUI.getInchEdit();
		cellWidth.setMinimum(smallest);
		cellWidth.addChangeListener(this);
		cellWidth.setFocusable(true);
		JPanel widthPanel = ToolPanelUI.getGluePanel(widthLabel, cellWidth);

		//image height
		JLabel heightLabel = ToolPanelUI.getLabel(getString("height") + ":");
		cellHeight = ToolPanelUI.getInchEdit();
		cellHeight.setMinimum(smallest);
		cellHeight.addChangeListener(this);
		cellHeight.setFocusable(true);
		JPanel heightPanel = ToolPanelUI.getGluePanel(heightLabel, cellHeight);

		//image X
		JLabel xLabel = ToolPanelUI.getLabel(getString("position_x") + ":", getIcon("images/x_arrow.png"));
		cellX = ToolPanelUI.getInchEdit();
		cellX.addChangeListener(this);
		cellX.setFocusable(true);
		JPanel xPanel = ToolPanelUI.getGluePanel(xLabel, cellX);

		//image Y
		JLabel yLabel = ToolPanelUI.getLabel(getString("position_y") + ":", getIcon("images/y_arrow.png"));
		cellY = ToolPanelUI.getInchEdit();
		cellY.addChangeListener(this);
		cellY.setFocusable(true);
		JPanel yPanel = ToolPanelUI.getGluePanel(yLabel, cellY);

		//cell properties panel
		JPanel cellPropertyPanel = new JPanel(new SpringLayout());
		ToolPanelUI.setTitledPanel(cellPropertyPanel, getString("cell") + " " + getString("properties") + ":");
		cellPropertyPanel.add(widthPanel);
		cellPropertyPanel.add(xPanel);
		cellPropertyPanel.add(heightPanel);
		cellPropertyPanel.add(yPanel);
		SpringUtilities.makeCompactGrid(cellPropertyPanel, 2, 2, 0, 0, 100, 5);

		//cell panel
		JPanel cellPanel = ToolPanelUI.getStackedBorderTitledPanel(getString("cell") + " " + getString("selection") + ":");
		cellPanel.add(cellButtonPanel, BorderLayout.NORTH);
		cellPanel.add(cellPropertyPanel, BorderLayout.NORTH);
		return cellPanel;
	}

	private JPanel createTemplatePropsPanel()
	{
		//template name
		JLabel tempNameLabel = ToolPanelUI.getLabel(getString("name") + ":");
		templateName = new FileNameTextField();
		templateName.setColumns(6);
		templateName.addActionListener(this);
		templateName.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				String name;
				// trim never returns null, so the null test always passes; the name is also
				// skipped when it equals the current one, avoiding a needless save.
				if((name = templateName.getText().trim()) != null
						&& templateSelectionPanel.isTemplateNameValid(name, template)
						&& !(template.getName().compareTo(name) == 0))
				{
					setTemplateNameTemplate(name);
				}
			}

			@Override
			public void focusGained(FocusEvent e)
			{
			}
		});
		JPanel nameProps = ToolPanelUI.getGlueLeftPanel(tempNameLabel, templateName, 100);

		//template size
		double smallest = UnitConvert.mm2inches(smallestSizeMM);

		//image width
		JLabel widthLabel = ToolPanelUI.getLabel(getString("width") + ":");
		templateWidth = ToolPanelUI.getInchEdit();
		templateWidth.setMinimum(smallest);
		templateWidth.addChangeListener(this);
		templateWidth.setFocusable(true);
		JPanel widthPanel = ToolPanelUI.getGluePanel(widthLabel, templateWidth);

		//image height
		JLabel heightLabel = ToolPanelUI.getLabel(getString("height") + ":");
		templateHeight = ToolPanelUI.getInchEdit();
		templateHeight.setMinimum(smallest);
		templateHeight.addChangeListener(this);
		templateHeight.setFocusable(true);
		JPanel heightPanel = ToolPanelUI.getGluePanel(heightLabel, templateHeight);

		//template color
		JLabel colorLabel = ToolPanelUI.getLabel(getString("color") + ":");
		templateColor = new OnxColorChooserConfigureButton(null, false);
		templateColor.setText(getString("color_edit"));
		templateColor.addActionListener(this);
		templateColor.setFocusable(true);
		JPanel colorPanel = ToolPanelUI.getGluePanel(colorLabel, templateColor);

		//rotate images
		templateRotate = new JCheckBox(getString("auto_rotate_images"));
		templateRotate.addActionListener(this);

		//fit images
		templateFitShort = new JRadioButton(IImageTemplate.Fit.getToolTipHint(IImageTemplate.Fit.TO_SHORT_SIDE));
		templateFitShort.addActionListener(this);
		templateFitShort.setFocusable(true);
		templateFitLong = new JRadioButton(IImageTemplate.Fit.getToolTipHint(IImageTemplate.Fit.TO_LONG_SIDE));
		templateFitLong.addActionListener(this);
		templateFitLong.setFocusable(true);
		ButtonGroup fitGroup = new ButtonGroup();
		fitGroup.add(templateFitShort);
		fitGroup.add(templateFitLong);

		//template properties panel
		JPanel templatePropertyPanel = new JPanel(new SpringLayout());
		ToolPanelUI.setTitledPanel(templatePropertyPanel, getString("template") + " " + getString("properties") + ":");
		templatePropertyPanel.add(nameProps);
		templatePropertyPanel.add(new JPanel());
		templatePropertyPanel.add(widthPanel);
		templatePropertyPanel.add(templateRotate);
		templatePropertyPanel.add(heightPanel);
		templatePropertyPanel.add(templateFitShort);
		templatePropertyPanel.add(colorPanel);
		templatePropertyPanel.add(templateFitLong);

		SpringUtilities.makeCompactGrid(templatePropertyPanel, 4, 2, 0, 0, 100, 5);
		return templatePropertyPanel;
	}

	///////////////////////////////////////////////////
	//ACCESSIBILITY/////////////////////////////////////////

	final void disableControls(boolean disabled)
	{
		disableControls = disabled;
	}

	/**
	 * Sets the units depending on the metric setting.
	 */
	private void setDisplayUnits()
	{
		if(Boolean.parseBoolean(OnyxApp.getProperty("metric", "false")))
		{
			//metric
			cellWidth.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			cellHeight.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			cellX.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			cellY.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			templateWidth.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			templateHeight.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
		}
		else
		{
			//imperial
			cellWidth.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			cellHeight.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			cellX.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			cellY.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			templateWidth.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			templateHeight.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
		}

		//set number of decimals
		int precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
		cellWidth.setPrecision(precision);
		cellHeight.setPrecision(precision);
		cellX.setPrecision(precision);
		cellY.setPrecision(precision);
		templateWidth.setPrecision(precision);
		templateHeight.setPrecision(precision);
	}

	///////////////////////////////////////////////////
	//USER INTERACTION/////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Events raised by programmatic updates or while templates load are not user edits and
		// must not modify the template.
		if(updating.get() || disableControls)
		{
			return;
		}

		if(e.getSource().equals(newCell))
		{
			newCell(false);
		}
		else if(e.getSource().equals(copyCell))
		{
			copyCell();
		}
		else if(e.getSource().equals(deleteCell))
		{
			deleteCell();
		}
		else if(e.getSource().equals(templateName))
		{
			String name;
			// Unlike focusLost, pressing Enter renames even when the name is unchanged, which
			// still saves and reloads the template.
			if((name = e.getActionCommand().trim()) != null
					&& templateSelectionPanel.isTemplateNameValid(name, template))
			{
				setTemplateNameTemplate(name);
			}
		}
		else if(e.getSource().equals(templateColor))
		{
			OnxColor color = templateColor.getSelectedColor();
			setTemplateColorTemplate(color);
			setTemplateColorPPanel(color);
		}
		else if(e.getSource().equals(templateRotate))
		{
			setTemplateRotateTemplate(templateRotate.isSelected());
		}
		else if(e.getSource().equals(templateFitShort))
		{
			setTemplateFitTemplate(IImageTemplate.Fit.TO_SHORT_SIDE);
		}
		else if(e.getSource().equals(templateFitLong))
		{
			setTemplateFitTemplate(IImageTemplate.Fit.TO_LONG_SIDE);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		if(updating.get() || disableControls)
		{
			return;
		}

		if(e.getSource().equals(cellCombo))
		{
			// Wait until the spinner settles so intermediate values do not select cells or move
			// placements.
			if(cellCombo.isChanging())
			{
				return;
			}
			// The spinner shows 1-based numbers; cell indexes are 0-based.
			Integer action = cellCombo.getValue().intValue() - 1;
			// Compares Integer references, so values outside the small-integer cache can look
			// different even when equal; setCellSelection tolerates that.
			if(selectedCellIndex != action)
			{
				setCellSelection(action);
				setCellSelectionPPanel();
				// setCellSelection clamps the index; when it was clamped, rewrite the spinner to
				// show the valid cell number.
				if(!selectedCellIndex.equals(action))
				{
					setCellSeletionUI();
				}
			}
		}
		else if(e.getSource().equals(cellWidth))
		{
			if(cellWidth.isChanging())
			{
				return;
			}

			// The rectangle is edited in place and then pushed to the template, the panel and the
			// spinners, whose maximums depend on it.
			Rectangle rect = selectedCell.getPlacement();
			// Fractions of a template unit are truncated.
			int width = (int) cellWidth.getmmValue();
			if(rect.width != width)
			{
				rect.width = width;
				setCellPlacementTemplate(rect);
				setCellPlacementPPanel(rect);
				setCellPlacementUI(rect);
			}
		}
		else if(e.getSource().equals(cellHeight))
		{
			if(cellHeight.isChanging())
			{
				return;
			}

			Rectangle rect = selectedCell.getPlacement();
			int height = (int) cellHeight.getmmValue();
			if(rect.height != height)
			{
				rect.height = height;
				setCellPlacementTemplate(rect);
				setCellPlacementPPanel(rect);
				setCellPlacementUI(rect);
			}
		}
		else if(e.getSource().equals(cellX))
		{
			if(cellX.isChanging())
			{
				return;
			}

			Rectangle rect = selectedCell.getPlacement();
			int x = (int) cellX.getmmValue();
			if(rect.x != x)
			{
				rect.x = x;
				setCellPlacementTemplate(rect);
				setCellPlacementPPanel(rect);
				setCellPlacementUI(rect);
			}
		}
		else if(e.getSource().equals(cellY))
		{
			if(cellY.isChanging())
			{
				return;
			}

			Rectangle rect = selectedCell.getPlacement();
			int y = (int) cellY.getmmValue();
			if(rect.y != y)
			{
				rect.y = y;
				setCellPlacementTemplate(rect);
				setCellPlacementPPanel(rect);
				setCellPlacementUI(rect);
			}
		}
		else if(e.getSource().equals(templateWidth))
		{
			if(templateWidth.isChanging())
			{
				return;
			}

			Dimension dim = template.getSize();
			int width = (int) templateWidth.getmmValue();
			if(dim.width != width)
			{
				dim.width = width;
				setTemplateSizeTemplate(dim);
				setTemplateSizePPanel(dim);
				//Scale changed, reset the selected cell's size
				setCellPlacementUI(selectedCell.getPlacement());
			}
		}
		else if(e.getSource().equals(templateHeight))
		{
			if(templateHeight.isChanging())
			{
				return;
			}

			Dimension dim = template.getSize();
			int height = (int) templateHeight.getmmValue();
			if(dim.height != height)
			{
				dim.height = height;
				setTemplateSizeTemplate(dim);
				setTemplateSizePPanel(dim);
				//Scale changed, reset the selected cell's size
				setCellPlacementUI(selectedCell.getPlacement());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.framework.ui.PlacementPanel.IPlacementPanelListener#select(java.lang.Object)
	 */
	@Override
	public void select(Integer placementID)
	{
		// Called by the placement panel when the user clicks a cell; the index is clamped before
		// the spinner is updated.
		setCellSelection(placementID);
		setCellSeletionUI();
		if(!selectedCellIndex.equals(placementID))
		{
			setCellSelectionPPanel();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.framework.ui.PlacementPanel.IPlacementPanelListener#set(java.lang.Object, java.awt.Rectangle)
	 */
	@Override
	public void set(Integer placementID, Rectangle rectangle)
	{
		// The placement panel may report no placement or rectangle; ignore such events.
		if(placementID == null || rectangle == null)
		{
			return;
		}

		//If the selected cell on the panel, set from panel to the selected cell on the template
		if(placementID.equals(selectedCellIndex))
		{
			setCellPlacementTemplate(rectangle);
			setCellPlacementUI(rectangle);
		}
		//Otherwise, adjust an existing cell
		else
		{
			ITemplateCell cell;
			if((cell = template.getCell(placementID)) == null)
			{
				return;
			}
			cell.setPlacement(rectangle);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.framework.ui.PlacementPanel.IPlacementPanelListener#addNew()
	 */
	@Override
	public void addNew()
	{
		newCell(true);
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.framework.ui.PlacementPanel.IPlacementPanelListener#remove(java.lang.Object)
	 */
	@Override
	public void remove(Integer placementID)
	{
		// The panel's ID is ignored: the currently selected cell is always the one removed.
		deleteCell();
	}

	/////////////////////////////////////////
	//UPDATE //////////////////////////////////////////////
	/**
	 * Loads a template to modify.
	 *
	 * Removes the current template.
	 * Loads the provided template.
	 */
	public void setTemplate(IImageTemplate template)
	{
		if(template == null)
		{
			return;
		}

		// Reloading the same template is skipped, so the widgets are not reset.
		if(!this.template.equals(template))
		{
			this.template = template;
			// The chooser button holds its own selected color apart from setTemplateColorUI.
			templateColor.setSelectedColor(template.getBackgroundColor());
			loadPlacements();
			// The first cell, index 0, is selected on every load; with no cells the controls are
			// disabled.
			setCellSelection(0);

			updateCellSelection();
			updateCellPlacement();
			updateTemplateName();
			updateTemplateSize();
			updateTemplateColor();
			updateTemplateRotate();
			updateTemplateFit();
		}
	}

	/**
	 * Draws the cells of the template onto the placement panel.
	 */
	private void loadPlacements()
	{
		// Panel placement IDs are the cell's position in getCells(), so they must be rebuilt
		// whenever a cell is removed.
		HashMap<Integer, Rectangle> placements = new HashMap<Integer, Rectangle>();
		int i = 0;
		for(ITemplateCell cell : template.getCells())
		{
			placements.put(i, cell.getPlacement());
			i++;
		}
		placementPanel.setPlacements(placements);
	}

	/**
	 * Calls the two cell selection update methods below.
	 */
	private void updateCellSelection()
	{
		setCellSelectionPPanel();
		setCellSeletionUI();
	}

	/**
	 * Sets all cell selection values to match the {@link TemplateManagerPanel#selectedCell}.
	 *
	 * Sets width and height to a minimum if placement is smaller
	 * than the smallest size allowed {@link TemplateManagerDialog#smallestSizeMM}.
	 */
	private void updateCellPlacement()
	{
		boolean goodSize = true;
		Rectangle placement = selectedCell.getPlacement();
		// Placements smaller than smallestSizeMM are enlarged, and written back to the template
		// only when changed.
		if(placement.width < TemplateManagerDialog.smallestSizeMM)
		{
			placement.width = TemplateManagerDialog.smallestSizeMM;
			goodSize = false;
		}
		if(placement.height < TemplateManagerDialog.smallestSizeMM)
		{
			placement.height = TemplateManagerDialog.smallestSizeMM;
			goodSize = false;
		}
		if(!goodSize)
		{
			setCellPlacementTemplate(placement);
		}
		setCellPlacementPPanel(placement);
		setCellPlacementUI(placement);
	}

	/**
	 * Sets the text of the name field to match the template name when loaded/if changed.
	 */
	private void updateTemplateName()
	{
		setTemplateNameUI(template.getName());
	}

	/**
	 * Sets width and height to a minimum if the template is
	 * smaller than the smallest size allowed {@link TemplateManagerDialog#smallestSizeMM}.
	 *
	 * Calls the three size set methods below.
	 */
	private void updateTemplateSize()
	{
		boolean goodSize = true;
		Dimension dimension = template.getSize();
		// Templates below the minimum size are enlarged and the corrected size is stored on the
		// template.
		if(dimension.width < TemplateManagerDialog.smallestSizeMM)
		{
			dimension.width = TemplateManagerDialog.smallestSizeMM;
			goodSize = false;
		}
		if(dimension.height < TemplateManagerDialog.smallestSizeMM)
		{
			dimension.height = TemplateManagerDialog.smallestSizeMM;
			goodSize = false;
		}
		if(!goodSize)
		{
			setTemplateSizeTemplate(dimension);
		}

		setTemplateSizePPanel(dimension);
		setTemplateSizeUI(dimension);
	}

	/**
	 * Calls the two color UI set methods below.
	 */
	private void updateTemplateColor()
	{
		Color color = template.getBackgroundColor();
		setTemplateColorPPanel(color);
		setTemplateColorUI(color);
	}

	/**
	 * Updates rotate UI.
	 *
	 * Calls the rotate UI set method below.
	 */
	private void updateTemplateRotate()
	{
		setTemplateRotateUI(IImageTemplate.Rotation.ROTATE_AUTO == template.getRotation());
	}

	/**
	 * Updates fit UI.
	 *
	 * Calls the fit UI set method below.
	 */
	private void updateTemplateFit()
	{
		setTemplateFitUI(template.getFit());
	}

	///////////////////////////////////////////////////
	//ADD, COPY, DELETE CELL/////////////////////////////////////////

	/**
	 * Adds a cell to the template.
	 *
	 * @param placedInPanel true if the new placement is already on the panel
	 * false if the new placement needs to be added to the panel
	 */
	private void addCell(boolean placedInPanel, ITemplateCell cell)
	{
		if(cell == null)
		{
			return;
		}
		// A cell the template refuses is not added to the panel or selected.
		if(!template.addCell(cell))
		{
			return;
		}

		// The new cell is assumed to be appended last, so its ID is the last index.
		Integer cellId = template.getNumberOfCells() - 1;
		if(!placedInPanel)
		{
			placementPanel.addPlacement(cellId, cell.getPlacement());
		}

		setCellSelection(cellId);
		updateCellSelection();
	}

	/**
	 * Adds a new cell with the default size to the template.
	 *
	 * @param placedInPanel true if the new placement is already on the panel
	 * false if the new placement needs to be added to the panel
	 */
	private void newCell(boolean placedInPanel)
	{
		// The default cell is 2540 units square at the top-left corner, one inch with the scale
		// used by mm2inches.
		Rectangle rect = new Rectangle(0, 0, 2540, 2540);
		addCell(placedInPanel, new TemplateCell(rect));
	}

	/**
	 * Copies the current cell to the upper left corner in the template.
	 */
	private void copyCell()
	{
		// The copy is placed at 0,0 so it stays inside the template regardless of the original's
		// position.
		Rectangle placement = selectedCell.getPlacement();
		ITemplateCell cell = new TemplateCell(selectedCell);
		placement.x = 0;
		placement.y = 0;
		cell.setPlacement(placement);

		addCell(false, cell);
	}

	/**
	 * Sets selected cell to previous cell.
	 * Removes current cell from template.
	 */
	private void deleteCell()
	{
		if(!template.removeCell(selectedCellIndex))
		{
			return;
		}
		// Removing a cell shifts later indexes, so all placements are reloaded with fresh IDs.
		loadPlacements();
		// Selects the previous cell; deleting cell 0 clamps to 0, the new first cell.
		setCellSelection(selectedCellIndex - 1);
		updateCellSelection();
	}

	///////////////////////////////////////////////////
	//SET CELL OPTIONS/////////////////////////////////////////

	/**
	 * Selected a cell.
	 * Makes sure the selection is in the valid range for the number of cells.
	 */
	private void setCellSelection(Integer selectedNumber)
	{
		if(selectedNumber == null)
		{
			selectedNumber = 1;
		}
		// Checked before the lower bound so an empty template, where the upper limit is -1, ends
		// at index 0.
		if(selectedNumber >= template.getNumberOfCells())
		{
			selectedNumber = template.getNumberOfCells() - 1;
		}
		if(selectedNumber < 0)
		{
			selectedNumber = 0;
		}
		selectedCellIndex = selectedNumber;
		boolean enabled = true;
		selectedCell = template.getCell(selectedCellIndex);
		// With no cell at the index, a detached blank cell stands in and editing controls are
		// disabled.
		if(selectedCell == null)
		{
			selectedCell = new TemplateCell();
			enabled = false;
		}

		updateCellPlacement();

		copyCell.setEnabled(enabled);
		deleteCell.setEnabled(enabled);
		cellCombo.setEnabled(enabled);
		cellWidth.setEnabled(enabled);
		cellHeight.setEnabled(enabled);
		cellX.setEnabled(enabled);
		cellY.setEnabled(enabled);
	}

	/**
	 * Sets the selected cell in the placementPanel.
	 */
	private void setCellSelectionPPanel()
	{
		placementPanel.selectPlacement(selectedCellIndex);
	}

	/**
	 * Sets the selected cell's number in the combo box.
	 */
	private void setCellSeletionUI()
	{
		updating.set(true);
		// The spinner is 1-based, so index 0 shows as 1.
		cellCombo.setValue(selectedCellIndex + 1);
		updating.set(false);
	}

	/**
	 * Sets the placement of the selected cell on the template.
	 */
	private void setCellPlacementTemplate(Rectangle placement)
	{
		selectedCell.setPlacement(placement);
	}

	/**
	 * Sets the placement of the selected cell on the placement panel.
	 */
	private void setCellPlacementPPanel(Rectangle placement)
	{
		placementPanel.setPlacement(selectedCellIndex, placement);
	}

	/**
	 * Sets cell width, height, x and y.
	 */
	private void setCellPlacementUI(Rectangle placement)
	{
		updating.set(true);
		cellWidth.setmmValue(placement.getWidth());
		cellHeight.setmmValue(placement.getHeight());
		cellX.setmmValue(placement.getX());
		cellY.setmmValue(placement.getY());
		updating.set(false);
		// Called after the flag is cleared, but setSpinnerMaximums sets it again itself.
		setSpinnerMaximums(placement);
	}

	/**
	 * Sets the maximum width, height, x and y of the spinners.
	 * Maximum values depend on the size of the template.
	 *
	 * Limits the width and height so that a cell can't acquire a placement larger than the template.
	 * Limits the x and y so that a cell can't acquire a placement that sits outside the template.
	 */
	private void setSpinnerMaximums(Rectangle placement)
	{
		this.updating.set(true);
		Dimension dimension = template.getSize();
		// Width is limited so the cell's right edge stays within the template; the x limit does
		// the same for the cell's current width.
		double maxWidth = dimension.getWidth() - placement.getX();
		double maxHeight = dimension.getHeight() - placement.getY();
		double xLimit = dimension.getWidth() - placement.getWidth();
		double yLimit = dimension.getHeight() - placement.getHeight();

		cellWidth.setmmMaximum(maxWidth);
		cellHeight.setmmMaximum(maxHeight);
		cellX.setmmMaximum(xLimit);
		cellY.setmmMaximum(yLimit);
		this.updating.set(false);
	}

	///////////////////////////////////////////////////
	//SET TEMPLATE OPTIONS/////////////////////////////////////////

	/**
	 * Renames the template, saves it and reselects it.
	 */
	final void setTemplateNameTemplate(String name)
	{
		template.setName(name);
		// A rename is saved at once, and the combo is rebuilt so the new name is listed and
		// selected.
		dialog.templateProvider.saveTemplate(template);
		templateSelectionPanel.loadCombo();
		templateSelectionPanel.selectTemplate(name);
	}

	/**
	 * Sets the template name text field.
	 */
	private void setTemplateNameUI(String name)
	{
		updating.set(true);
		templateName.setText(name);
		updating.set(false);
	}

	/**
	 * Sets the size of the template.
	 */
	private void setTemplateSizeTemplate(Dimension size)
	{
		template.setSize(size);
	}

	/**
	 * Sets the size of the placement panel and the zoom for drawing purposes.
	 */
	private void setTemplateSizePPanel(Dimension size)
	{
		//scale to fit the 800 x 300 pixel preview area
		double hScale = 800.0 / UnitConvert.mm2inches(template.getSize().width);
		double vScale = 300.0 / UnitConvert.mm2inches(template.getSize().height);
		double scale = Math.min(hScale, vScale);
		Resolution resolution = new Resolution(scale, scale);
		placementPanel.setResolution(resolution);
		// The panel cannot shrink a placement below the pixel size of smallestSizeMM at the
		// current scale.
		Dimension minPanelSize = new Dimension(
				resolution.mm2PixelsX(TemplateManagerDialog.smallestSizeMM),
				resolution.mm2PixelsY(TemplateManagerDialog.smallestSizeMM));
		placementPanel.setMinPlacementSize(minPanelSize);
		placementPanel.setPreviewSize(resolution.mm2Pixels(template.getSize()));
	}

	/**
	 * Sets width and height fields.
	 */
	private void setTemplateSizeUI(Dimension dim)
	{
		updating.set(true);
		templateWidth.setmmValue(dim.getWidth());
		templateHeight.setmmValue(dim.getHeight());
		updating.set(false);
	}

	/**
	 * Sets the color of the template.
	 */
	private void setTemplateColorTemplate(Color color)
	{
		template.setBackgroundColor(color);
	}

	/**
	 * Sets the background color of the placement panel.
	 */
	private void setTemplateColorPPanel(Color color)
	{
		placementPanel.setBackground(color);
		placementPanel.repaint();
	}

	/**
	 * Sets the template color {@link OnxColorChooserConfigureButton}.
	 */
	private void setTemplateColorUI(Color color)
	{
		updating.set(true);
		templateColor.setColor(color);
		updating.set(false);
	}

	/**
	 * Sets a template's rotate property.
	 * {@link IImageTemplate.Rotation#ROTATE_AUTO}
	 * or {@link IImageTemplate.Rotation#ROTATE_0}
	 */
	private void setTemplateRotateTemplate(boolean auto)
	{
		if(auto)
		{
			template.setRotation(IImageTemplate.Rotation.ROTATE_AUTO);
		}
		else
		{
			template.setRotation(IImageTemplate.Rotation.ROTATE_0);
		}
	}

	/**
	 * Sets the rotate UI.
	 */
	private void setTemplateRotateUI(boolean auto)
	{
		updating.set(true);
		templateRotate.setSelected(auto);
		updating.set(false);
	}

	/**
	 * Sets a template's fit property.
	 * 
	 * {@link IImageTemplate.Fit#TO_SHORT_SIDE}
	 * or {@link IImageTemplate.Fit#TO_LONG_SIDE}
	 */
	private void setTemplateFitTemplate(IImageTemplate.Fit fitTo)
	{
		template.setFit(fitTo);
	}

	/**
	 * Sets the fit UI. 
	 */
	private void setTemplateFitUI(IImageTemplate.Fit fitTo)
	{
		updating.set(true);
		if(fitTo == IImageTemplate.Fit.TO_LONG_SIDE)
		{
			templateFitLong.setSelected(true);
		}
		else
		{
			templateFitShort.setSelected(true);
		}
		updating.set(false);
	}
}
