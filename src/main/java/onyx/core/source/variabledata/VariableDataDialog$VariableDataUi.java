package onyx.core.source.variabledata;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

import onyx.core.source.SourceRenderHint;
import onyx.core.source.variabledata.ui.PreviewPanel;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * Modal dialog; its cancel flag tells the owner whether to store the edited data.
 */
class VariableDataDialog$VariableDataUi extends BasicDialog implements BasicDialog.DialogListener {
	
	private VariableDataDialog$TableManagerPanel tablePanel;
	PreviewPanel previewPanel;
	
	private boolean cancel;
	final VariableDataDialog owner;
	
	VariableDataDialog$VariableDataUi(VariableDataDialog owner, Component comp) {
		super(comp, true);
		this.owner = owner;
		setListener(this);
		setWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosing(WindowEvent e) {
				// closing the window cancels the dialog
				VariableDataDialog$VariableDataUi.this.owner.dialog.cancel();
			}
		});
		addUi();
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Saves the size when the dialog is hidden, and show() uses it the next time the dialog
		// opens.
		if (!visible && dialog != null) {
			OnyxApp.setProperty("vd_dialog_width", Integer.toString(dialog.getWidth()));
			OnyxApp.setProperty("vd_dialog_height", Integer.toString(dialog.getHeight()));
		}
		super.setVisible(visible);
	}

	public void enableControls(boolean flipControlsOn) {
		// enables or disables all user controls in the variable data dialog consistent with flipControlsOn
		tablePanel.setEnabled(flipControlsOn);
		previewPanel.setEnabled(flipControlsOn);
	}

	private void addUi() {
		tablePanel = new VariableDataDialog$TableManagerPanel(owner);
		
		// page rendering with soft proof applied, used for the preview
		ImageDimension pageSize = owner.page.getSize();
		// Scale so the page renders about 500 pixels across each side. Example: a 210 mm wide page
		// is about 8.27 in, giving about 60.5 pixels per inch.
		double w = 500 / UnitConvert.mm2inches(pageSize.getWidthmm()); // 500 pixels/PAGE DIM inches
		double h = 500 / UnitConvert.mm2inches(pageSize.getHeightmm());
		
		Resolution pgResolution = new Resolution(w, h);
		ISourceImage rendering = owner.toolUtilities.applySoftProof(
				owner.page.createRendering(SourceRenderHint.PREVIEW, pgResolution,
						null));
		
		// preview shown at the bottom of dialog
		previewPanel = new PreviewPanel(rendering, owner.dataSet);
		previewPanel.setSelectedData(0, 0);
		
		JPanel dummy = new JPanel();
		dummy.setBackground(Color.gray);
		// A one-pixel grey strip, meant as a divider between the table and the preview.
		dummy.setPreferredSize(new Dimension(1, 1));
		
		JPanel p = ToolPanelUI.getStackedBorderPanel();
		p.add(tablePanel, BorderLayout.CENTER);
		p.add(dummy, BorderLayout.SOUTH);
		p.add(previewPanel, BorderLayout.SOUTH);
	
		setView(p);
		setTitle(VariableDataDialog.getString("source_tool_name"));
		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		setResizable(true);							// can be resized
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		// Default size, replaced in show() by any saved size.
		setSize(new Dimension(580, 640));							// intial size
	}
	
	public final void show(boolean visible) {
		String widthPref = OnyxApp.getProperty("vd_dialog_width");
		String heightPref = OnyxApp.getProperty("vd_dialog_height");
		if (widthPref != null && heightPref != null) {
			// Assumes the saved values are whole numbers; any other value makes parseInt throw.
			setSize(new Dimension(Integer.parseInt(widthPref), Integer.parseInt(heightPref)));
		}
		showDialog(visible);
	}
	
	final boolean getCancel() {
		return cancel;
	}
	
	public void accept() {
		cancel = false;
		setVisible(false);
		dispose();
	}
	
	public void cancel() {
		cancel = true;
		setVisible(false);
		dispose();
	}
	
	public void help() {}
}
