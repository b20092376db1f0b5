/*
 * Shows and edits the placement rectangle of one column of an IVariableDataSet with x, y, width
 * and height spinners plus an anchor selector. Placements are stored as top-left rectangles inside
 * imageSize. updateControls turns the copy held in placementRect into offsets measured from the
 * chosen anchor. setPlacementRect turns edited offsets back into a top-left rectangle, clamps it
 * into the image and writes it to the data set. The data set's change callback reloads
 * placementRect, so the controls are refreshed from what was stored.
 */
package onyx.core.source.variabledata.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.source.variabledata.VariableDataTool;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.UnitConvert;

public class PlacementAdjustmentUI extends JPanel implements ChangeListener,
		IVariableDataSet.ChangeListener, AnchorPositionSelector.Listener {

	private static final long serialVersionUID = 4588751639776830160L;

	private final IVariableDataSet dataSet;
	/**
	 * Bounds of the image: they set the spinner ranges and the area that placements are clamped
	 * into.
	 */
	private final Dimension imageSize;

	/**
	 * Column whose placement is shown; a negative value means none, and setPlacementRect then
	 * writes nothing.
	 */
	private int selectedColumn;
	/**
	 * Private copy of the column's placement in top-left coordinates; while it is null,
	 * updateControls does nothing.
	 */
	private Rectangle placementRect;

	private InchEdit xEdit;
	private InchEdit yEdit;
	private InchEdit widthEdit;
	private InchEdit heightEdit;
	private AnchorPositionSelector anchorPositionSelector;

	public PlacementAdjustmentUI(IVariableDataSet dataSet, Dimension imageSize) {
		this.dataSet = dataSet;
		this.imageSize = imageSize;
		initializeUI();
		// Registered after initializeUI so that no data set callback can reach updateControls
		// before the controls exist.
		this.dataSet.addChangeListener(this);
	}

	/**
	 * The row is not used. A negative column leaves the previous placementRect and control values
	 * in place. A copy is taken so the data set's own rectangle is never changed through this
	 * panel.
	 */
	public void setSelectedData(int row, int column) {
		selectedColumn = column;
		if (selectedColumn >= 0) {
			placementRect = new Rectangle(dataSet.getPlacement(selectedColumn));
			updateControls();
		}
	}

	/**
	 * Call when the panel is discarded; otherwise the data set keeps this listener registered and
	 * keeps sending it changes.
	 */
	public void cleanup() {
		dataSet.removeChangeListener(this);
	}

	private void updateControls() {
		if (placementRect == null) {
			return;
		}

		int xVal;
		int yVal;
		
		// Left and top anchors keep the edge offset. Center anchors give the offset of the
		// placement's center from the image's center. Right and bottom anchors give the gap
		// between the far edges. Example: image 200 wide, placement x 50, width 40. TOP_CENTER
		// gives 50 + 20 - 100 = -30, and TOP_RIGHT gives 200 - 90 = 110.
		switch (anchorPositionSelector.getAnchorPosition()) {
		case TOP_LEFT:
			xVal = placementRect.x;
			yVal = placementRect.y;
			break;
		case TOP_CENTER:
			xVal = (placementRect.x + (placementRect.width / 2)) - (imageSize.width / 2);
			yVal = placementRect.y;
			break;
		case TOP_RIGHT:
			xVal = imageSize.width - (placementRect.x + placementRect.width);
			yVal = placementRect.y;
			break;
		case MIDDLE_LEFT:
			xVal = placementRect.x;
			yVal = (placementRect.y + (placementRect.height / 2)) - (imageSize.height / 2);
			break;
		case MIDDLE_CENTER:
			xVal = (placementRect.x + (placementRect.width / 2)) - (imageSize.width / 2);
			yVal = (placementRect.y + (placementRect.height / 2)) - (imageSize.height / 2);
			break;
		case MIDDLE_RIGHT:
			xVal = imageSize.width - (placementRect.x + placementRect.width);
			yVal = (placementRect.y + (placementRect.height / 2)) - (imageSize.height / 2);
			break;
		case BOTTOM_LEFT:
			xVal = placementRect.x;
			yVal = imageSize.height - (placementRect.y + placementRect.height);
			break;
		case BOTTOM_CENTER:
			xVal = (placementRect.x + (placementRect.width / 2)) - (imageSize.width / 2);
			yVal = imageSize.height - (placementRect.y + placementRect.height);
			break;
		case BOTTOM_RIGHT:
			xVal = imageSize.width - (placementRect.x + placementRect.width);
			yVal = imageSize.height - (placementRect.y + placementRect.height);
			break;
		default:
			xVal = placementRect.x;
			yVal = placementRect.y;
			break;
		}

		// Listeners come off while the four values are set, so these programmatic changes never
		// reach stateChanged. Otherwise stateChanged would write a half-updated rectangle back to
		// the data set and start another round of updates.
		xEdit.removeChangeListener(this);
		yEdit.removeChangeListener(this);
		widthEdit.removeChangeListener(this);
		heightEdit.removeChangeListener(this);

		xEdit.setmmValue(xVal);
		yEdit.setmmValue(yVal);
		widthEdit.setmmValue(placementRect.width);
		heightEdit.setmmValue(placementRect.height);

		xEdit.addChangeListener(this);
		yEdit.addChangeListener(this);
		widthEdit.addChangeListener(this);
		heightEdit.addChangeListener(this);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// The child controls follow the panel; the anchor selector ignores mouse presses while
		// disabled.
		super.setEnabled(enabled);
		
		xEdit.setEnabled(enabled);
		yEdit.setEnabled(enabled);
		widthEdit.setEnabled(enabled);
		heightEdit.setEnabled(enabled);
		anchorPositionSelector.setEnabled(enabled);
	}
	
	private void initializeUI() {
		setLayout(new StackedBorderLayout(5, 5));
		setOpaque(false);

		// Anchor Selection
		anchorPositionSelector = new AnchorPositionSelector();
		JPanel anchorPanel = ToolPanelUI.getStackedBorderPanel();
		anchorPanel.add(new JLabel(getString("anchor")),
				BorderLayout.NORTH);
		anchorPanel.add(anchorPositionSelector, BorderLayout.CENTER);

		// X postion control
		JLabel xLabel = ToolPanelUI.getLabel(getString("x"));
		// The position range runs from minus to plus the image size, because offsets from center,
		// right or bottom anchors can be negative.
		xEdit = ToolPanelUI.getInchEdit(0 - imageSize.width, imageSize.width,
				0.1);
		ToolPanelUI.sizeSpinner(xEdit, 80);
		xEdit.setValue(0.0);

		// Y postion control
		JLabel yLabel = ToolPanelUI.getLabel(getString("y"));
		yEdit = ToolPanelUI.getInchEdit(0 - imageSize.height, imageSize.height,
				0.1);
		ToolPanelUI.sizeSpinner(yEdit, 80);
		yEdit.setValue(0.0);

		// coordinates panel
		JPanel coordinatesPanel = ToolPanelUI.getStackedBorderPanel();
		coordinatesPanel.add(ToolPanelUI.getGlueLeftPanel(xLabel, xEdit, 10),
				BorderLayout.NORTH);
		coordinatesPanel.add(ToolPanelUI.getGlueLeftPanel(yLabel, yEdit, 10),
				BorderLayout.NORTH);

		// position panel
		JPanel positionPanel = ToolPanelUI
				.getStackedBorderTitledPanel(getString("position"));
		positionPanel.add(anchorPanel, BorderLayout.WEST);
		positionPanel.add(coordinatesPanel, BorderLayout.EAST);

		// Width size control
		JLabel widthLabel = new JLabel(getString("width"));
		widthEdit = ToolPanelUI.getInchEdit(0.5,
				UnitConvert.mm2inches(imageSize.width), 0.1);
		ToolPanelUI.sizeSpinner(widthEdit, 80);
		widthEdit.setValue(0.0);

		// Height size control
		JLabel heightLabel = new JLabel(getString("height"));
		heightEdit = ToolPanelUI.getInchEdit(0.5,
				UnitConvert.mm2inches(imageSize.height), 0.1);
		ToolPanelUI.sizeSpinner(heightEdit, 80);
		heightEdit.setValue(0.0);

		// size panel
		JPanel sizePanel = ToolPanelUI.getStackedBorderTitledPanel(getString("size"));
		sizePanel.add(ToolPanelUI.getGluePanel(widthLabel, widthEdit),
				BorderLayout.NORTH);
		sizePanel.add(ToolPanelUI.getGluePanel(heightLabel, heightEdit),
				BorderLayout.NORTH);

		// Boolean.parseBoolean is true only for "true", ignoring case, so a missing property
		// selects inches.
		if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) {
			xEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			yEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			widthEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			heightEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
		} else {
			xEdit.setDisplay(DISPLAY_TYPE.INCHES);
			yEdit.setDisplay(DISPLAY_TYPE.INCHES);
			widthEdit.setDisplay(DISPLAY_TYPE.INCHES);
			heightEdit.setDisplay(DISPLAY_TYPE.INCHES);
		}

		// A precision property that is not an integer makes parseInt throw NumberFormatException,
		// and the panel is not built.
		int precision = Integer.parseInt(OnyxApp
				.getProperty("precision", "1"));
		xEdit.setPrecision(precision);
		yEdit.setPrecision(precision);
		widthEdit.setPrecision(precision);
		heightEdit.setPrecision(precision);

		add(positionPanel, BorderLayout.NORTH);
		add(sizePanel, BorderLayout.NORTH);

		// placementRect is still null here, so this returns at once, and the spinners keep 0.0
		// until a column is chosen.
		updateControls();

		// Listeners are added last so the setup calls above cannot trigger stateChanged or
		// selectionChanged.
		anchorPositionSelector.addListener(this);
		xEdit.addChangeListener(this);
		yEdit.addChangeListener(this);
		widthEdit.addChangeListener(this);
		heightEdit.addChangeListener(this);
	}
	
	/**
	 * placementRect is not changed here. It is reloaded only in dataSetChanged, so the clamped
	 * result appears in the controls only when the data set reports the change.
	 */
	private void setPlacementRect(int xVal, int yVal, int width, int height) {
		if (selectedColumn < 0) {
			return;
		}
		// convert the anchor-relative values back to top-left coordinates
		int x = xVal;
		int y = yVal;
		switch (anchorPositionSelector.getAnchorPosition()) {
		case TOP_LEFT:
			// no changes
			break;
		case TOP_CENTER:
			x = (x - (width / 2)) + (imageSize.width / 2);
			break;
		case TOP_RIGHT:
			x = imageSize.width - (x + width);
			break;
		case MIDDLE_LEFT:
			y = (y - (height / 2)) + (imageSize.height / 2);
			break;
		case MIDDLE_CENTER:
			x = (x - (width / 2)) + (imageSize.width / 2);
			y = (y - (height / 2)) + (imageSize.height / 2);
			break;
		case MIDDLE_RIGHT:
			x = imageSize.width - (x + width);
			y = (y - (height / 2)) + (imageSize.height / 2);
			break;
		case BOTTOM_LEFT:
			y = imageSize.height - (y + height);
			break;
		case BOTTOM_CENTER:
			x = (x - (width / 2)) + (imageSize.width / 2);
			y = imageSize.height - (y + height);
			break;
		case BOTTOM_RIGHT:
			x = imageSize.width - (x + width);
			y = imageSize.height - (y + height);
			break;
		}

		// check the bounds
		Rectangle runoffRect = new Rectangle(x, y, width, height);
		Rectangle originRect = new Rectangle(new Point(0, 0), imageSize);

		// A placement larger than the image cannot fit, so the controls are reset from the
		// unchanged placementRect and nothing is written. Otherwise the rectangle is pushed inside
		// the image: for image width 200 and width 40, x -10 becomes 0 and x 180 becomes 160.
		if (!originRect.contains(runoffRect)) {
			if (width > imageSize.width || height > imageSize.height) {
				updateControls();
				return;
			}

			x = Math.max(0, x);
			y = Math.max(0, y);

			x = Math.min(x, imageSize.width - width);
			y = Math.min(y, imageSize.height - height);
		}

		// set the datasets placement
		dataSet.setPlacement(selectedColumn, new Rectangle(x, y, width, height), true);
	}

	/**
	 * Delegate method to get the appropriate bundle string.
	 * 
	 * @param key the string key
	 */
	private static String getString(String key) {
		return VariableDataTool.getString(key);
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		// Every edit reads all four current values, truncated to int by the casts, so a change to
		// any one field rewrites the whole rectangle. Nothing is written while the source edit
		// reports isChanging.
		if (e.getSource() == xEdit) {
			if (!xEdit.isChanging()) {
				setPlacementRect((int) xEdit.getmmValue(), (int) yEdit.getmmValue(), (int) widthEdit.getmmValue(), (int) heightEdit.getmmValue());
			}
		}
		else if (e.getSource() == yEdit) {
			if (!yEdit.isChanging()) {
				setPlacementRect((int) xEdit.getmmValue(), (int) yEdit.getmmValue(), (int) widthEdit.getmmValue(), (int) heightEdit.getmmValue());
			}
		}
		else if (e.getSource() == widthEdit) {
			if (!widthEdit.isChanging()) {
				setPlacementRect((int) xEdit.getmmValue(), (int) yEdit.getmmValue(), (int) widthEdit.getmmValue(), (int) heightEdit.getmmValue());
			}
		}
		else if (e.getSource() == heightEdit) {
			if (!heightEdit.isChanging()) {
				setPlacementRect((int) xEdit.getmmValue(), (int) yEdit.getmmValue(), (int) widthEdit.getmmValue(), (int) heightEdit.getmmValue());
			}
		}
	}

	/*
	 * IVariableDataSet.ChangeListener Implementation
	 * 
	 * (non-Javadoc)
	 * @see onyx.core.source.variabledata.IVariableDataSet.ChangeListener#dataSetChanged(onyx.core.source.variabledata.IVariableDataSet)
	 */
	public void dataSetChanged(IVariableDataSet modifiedDataSet) {
		// A column whose placement has become null is deselected. updateControls then returns
		// early, leaving the last values on screen.
		if (selectedColumn >= 0) {
			if (modifiedDataSet.getPlacement(selectedColumn) == null) {
				placementRect = null;
				selectedColumn = -1;
			} else {
				placementRect = new Rectangle(modifiedDataSet.getPlacement(selectedColumn));
			}
			
			updateControls();
		}
	}

	/*
	 * AnchorPositionSelector.Listener Implementation
	 * 
	 * (non-Javadoc)
	 * @see onyx.core.source.variabledata.ui.AnchorPositionSelector.Listener#selectionChanged(onyx.core.source.variabledata.ui.AnchorPositionSelector)
	 */
	public void selectionChanged(AnchorPositionSelector selector) {
		// A new anchor only re-expresses the same placement in the controls; nothing is written to
		// the data set.
		updateControls();
	}
	
}
