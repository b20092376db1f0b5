package onyx.core.source.variabledata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import onyx.framework.barcode.BarcodeCreator;
import onyx.framework.ui.ImageFit;
import onyx.framework.ui.ToolPanelUI;

class BarcodeEditDialog$BarcodeEditPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = -5949999382919466124L;

	BarcodeAnnotationProperties myProperties;
	private ImageFit.ImageFitButton fitButton;
	private JComboBox<BarcodeCreator.BarcodeStandards> barcodeType;
	
	BarcodeEditDialog$BarcodeEditPanel$PreviewPanel previewPanel;
	String previewString;
	
	private boolean updating;

	/**
	 * Works on a copy of the properties so edits only reach the caller through the dialog's
	 * accept.
	 */
	public BarcodeEditDialog$BarcodeEditPanel(BarcodeAnnotationProperties properties, String previewString) {
		myProperties = new BarcodeAnnotationProperties(properties);
		// A missing sample falls back to a localized sample text so the preview is never empty.
		this.previewString = previewString == null ? getString( "barcode_sample" ) : previewString;
		previewPanel = new BarcodeEditDialog$BarcodeEditPanel$PreviewPanel(this);

		// Suppresses preview updates from listener events fired while the controls are built and
		// selected.
		updating = true;
		ToolPanelUI.setStackedBorderPanel(this);
		add(createToolsPanel(), BorderLayout.NORTH);
		add(previewPanel, BorderLayout.SOUTH);
		updating = false;
	}

	public BarcodeAnnotationProperties getProperties() {
		return myProperties;
	}

	
	private  String getString( String key )
	{
		return VariableDataTool.getString(key);
	}
	
	private JPanel createToolsPanel() {
		fitButton = new ImageFit.ImageFitButton(myProperties.getFit(), true, false,
				true);
		fitButton.addActionListener(this);
		fitButton.setNotifyOnSelectionChange(true);
		fitButton.setCloseOnSelectionChange(true);

		barcodeType = ToolPanelUI.getGenericComboBox();
		barcodeType.addActionListener(this);

		for (BarcodeCreator.BarcodeStandards option : BarcodeCreator.BarcodeStandards.values()) {
			barcodeType.addItem(option);
		}

		// Selecting the current standard fires an action event; the updating flag keeps it from
		// reaching the preview.
		barcodeType.setSelectedItem(myProperties.getBarcodeStandard());
		ToolPanelUI.sizeComboBox(barcodeType);

		JPanel toolsPanel = new JPanel();
		toolsPanel.setLayout(new BoxLayout(toolsPanel, BoxLayout.X_AXIS));
		toolsPanel.setBorder(BorderFactory.createEtchedBorder());

		toolsPanel.add(fitButton);
		toolsPanel.add(Box.createHorizontalGlue());
		toolsPanel.add(barcodeType);
		toolsPanel.add(Box.createHorizontalGlue());

		return toolsPanel;

	}

	public void actionPerformed(ActionEvent event) {
		if(updating) return;
		BarcodeCreator.BarcodeStandards barcodeStandard;
		ImageFit fit;
		Object source = event.getSource();
		if (source == fitButton) {
			// A fit button event with no selection leaves the fit as it was but still refreshes
			// the preview.
			if ((fit = (ImageFit) fitButton.getSelectedIdentifier()) != null) {
				myProperties.setFit(fit);
			}
		} else if (source == barcodeType) {
			source = barcodeType.getSelectedItem();
			// Guards against a null or foreign combo selection before storing it.
			if (source instanceof BarcodeCreator.BarcodeStandards) {
				barcodeStandard = (BarcodeCreator.BarcodeStandards) source;
				myProperties.setBarcodeStandard(barcodeStandard);
			}
		} 
		updatePreviewPanel();

	}

	private void updatePreviewPanel() {
		if(updating) return;
		previewPanel.updatePreview();
		
	}

	
}
