/*
 * Swing tool panel that gives image templates, loaded from a templates folder under the
 * application home, to the source pages it is handed, and lets the user change rotation and fit
 * for all of those pages at once. setSourcePages moves this panel's change listener onto the new
 * pages and calls updateProxy. updateProxy reads every page's template back into the combo box,
 * tristate check box and radio buttons, or disables them when there are no pages or a page is
 * tiled. actionPerformed writes the user's choices back to the pages. Most programmatic updates
 * remove and re-add listeners around the change so they do not set off further events.
 */
package onyx.core.source.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.template.IImageTemplate;
import onyx.core.template.IImageTemplate.Fit;
import onyx.core.template.IImageTemplate.Rotation;
import onyx.core.util.ITool;
import onyx.framework.controls.WrappingEditorPane;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.comboboxes.WideComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/template")
public class TemplateTool
	extends JPanel
	implements ActionListener, ISourcePageAccepter, SourcePageChangeListener, ITool {

	private static final long serialVersionUID = 8592925383410967696L;

	/**
	 * Localized label for the first combo entry, which stands for no template; choosing it clears
	 * the template on every page.
	 */
	private static final String NO_SELECTION = getString("no_template");
	
	private WrappingEditorPane templateDisabledLabel;

	private final ITemplateProvider templateProvider;
	private final JButton templateManagerButton;
	private final TemplatePreviewPanel templatePreviewPanel;
	private final JPanel previewPanel;
	private final TitledBorder previewBorder;
	private final JComboBox<String> templateSelectionCombo;
	private final TristateCheckBox autoRotateImagesCheckBox;
	private final JRadioButton clipImageRadioButton;
	private final JRadioButton fitImageRadioButton;
	/**
	 * Third member of the radio group, never added to a panel; selecting it deselects both visible
	 * fit buttons, which shows that no single fit applies.
	 */
	private final JRadioButton dummyRadioButton;

	/**
	 * Title colors of the preview border for its enabled and disabled states, taken from the look
	 * and feel's label colors.
	 */
	private Color fg = UIManager.getDefaults().getColor("Label.foreground");
	private Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
	
	/**
	 * Pages the controls act on; while a page is in this list, this panel is registered as its
	 * change listener.
	 */
	private LinkedList<ISourcePage> sourcePages;
	
	
	
	public TemplateTool() {
		
		String appHomeDirName = OnyxApp.getProperty("app_home_dir");
		
		
		// Templates live in a templates folder under the app_home_dir property, which is created
		// here if it does not exist.
		File templateFolder = new File(appHomeDirName, "templates");
		
		if (!templateFolder.exists()) {
			ErrorLog.getInstance().logInfo(
					"TemplateTool creating the template folder at " + templateFolder.getAbsolutePath()
			);
			templateFolder.mkdir();
		}
		String templateFolderName = templateFolder.getAbsolutePath();
	    
		
		templateProvider = new XMLFileTemplateProvider(templateFolderName);
		
		sourcePages = new LinkedList<ISourcePage>();
		
		
		
		setLayout(new StackedBorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		setOpaque(false);
		
		
		
		JPanel panel = new JPanel();
		panel.setLayout(new StackedBorderLayout(5, 5));
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		

		// Red notice shown by updateProxy while any page is manually or automatically tiled.
		templateDisabledLabel = ToolPanelUI.getWrappingEditorPane(getString("template_disabled"), this);
		templateDisabledLabel.setForeground(Color.RED);
		templateDisabledLabel.setVisible(false);

		
		templateManagerButton = new JButton(getString("template_manager") + "...");
		templateManagerButton.setFocusable(false);
		templateManagerButton.addActionListener(this);
		add(templateManagerButton, "NorthCenter");
		
		
		templatePreviewPanel = new TemplatePreviewPanel();
		
		templateSelectionCombo = new WideComboBox<String>();
		templateSelectionCombo.setFocusable(false);
		templateSelectionCombo.addItem(NO_SELECTION);
		// The list is NO_SELECTION followed by the provider's names; the manager button branch of
		// actionPerformed rebuilds it in the same order.
		for (String name : templateProvider.getTemplateNames()) {
			templateSelectionCombo.addItem(name);
		}
		templateSelectionCombo.addActionListener(this);
		
		
		autoRotateImagesCheckBox = new TristateCheckBox(getString("auto_rotate_images"));
		autoRotateImagesCheckBox.setFocusable(false);
		autoRotateImagesCheckBox.addActionListener(this);
		
		clipImageRadioButton = new JRadioButton(Fit.getToolTipHint(Fit.TO_SHORT_SIDE));
		clipImageRadioButton.setFocusable(false);
		clipImageRadioButton.addActionListener(this);
		
		fitImageRadioButton = new JRadioButton(Fit.getToolTipHint(Fit.TO_LONG_SIDE));
		fitImageRadioButton.setFocusable(false);
		fitImageRadioButton.addActionListener(this);
		
		dummyRadioButton = new JRadioButton();
		dummyRadioButton.setFocusable(false);
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(clipImageRadioButton);
		bg.add(fitImageRadioButton);
		bg.add(dummyRadioButton);
		
		
		// The dummy radio button is not added here, so it never appears.
		panel.add(templateDisabledLabel, "North");
		previewPanel = new JPanel(new BorderLayout());
		previewBorder = BorderFactory.createTitledBorder(getString("preview"));
		Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 5, 5);
		previewPanel.setBorder(BorderFactory.createCompoundBorder(previewBorder, emptyBorder));
		previewPanel.add(templatePreviewPanel, "Center");
		panel.add(previewPanel, "North");
		panel.add(templateSelectionCombo, "North");
		panel.add(autoRotateImagesCheckBox, "NorthLeft");
		panel.add(clipImageRadioButton, "NorthLeft");
		panel.add(fitImageRadioButton, "NorthLeft");
		
		add(panel);
		
		// With no pages yet, this clears the preview and, through updateProxy, disables the
		// controls.
		selectTemplate(null);
	}
	
	
	
	@Override
	public String getToolName() {
		return getString("template_tool_name");
	}



	@Override
	public ImageIcon getToolIcon() {
		return ImageUtil.createImageIcon(getClass(), "images/template_icon_small.png");
	}



	@Override
	public JMenu getToolMenu() {
		// The tool contributes no menu.
		return null;
	}



	@Override
	public JComponent getComponent() {
		return this;
	}



	/**
	 * Syncs every control with the current pages; the argument is not read, and all callers here
	 * pass null. Controls are enabled only when at least one page exists and none is tiled;
	 * otherwise the red notice shows if a page is tiled, and every control is disabled.
	 */
	public void updateProxy(Object proxy) {

		boolean doclicked = false;
		for (ISourcePage sp : sourcePages) {
			if (sp.getTilingPolicy().isManuallyTiled() || sp.isAutoTiled()) {
				doclicked = true;
			}
		}
		
		templateDisabledLabel.setVisible(doclicked);

		
		if (sourcePages.isEmpty() == false && doclicked == false) {
			templatePreviewPanel.setEnabled(true);
			previewPanel.setEnabled(true);
			previewBorder.setTitleColor(fg);
			templateSelectionCombo.setEnabled(true);
			
			IImageTemplate[] templates;
			
			int i = 0;
			templates = new IImageTemplate[sourcePages.size()];
			for (ISourcePage sp : sourcePages) {
				templates[i++] = sp.getImageTemplate();
			}
			
			updateTemplateCombo(templates);
			updateRotateCheckBox(templates);
			updateRadioButtons(templates);
			
			// Index -1 means the pages hold different or missing templates, so no preview is
			// shown; a named entry is loaded from the provider by name rather than taken from a
			// page.
			if (templateSelectionCombo.getSelectedIndex() == -1) {
				templatePreviewPanel.setTemplate(null);
			} else {
				Object templateName = templateSelectionCombo.getSelectedItem();
				if (NO_SELECTION.equals(templateName)) {
					templatePreviewPanel.setTemplate(null);
				} else {
					templatePreviewPanel.setTemplate(templateProvider.loadTemplate((String)templateName));
				}
			}
			
		} else {
			templatePreviewPanel.setEnabled(false);
			previewPanel.setEnabled(false);
			previewBorder.setTitleColor(fgd);
			templateSelectionCombo.setEnabled(false);
			autoRotateImagesCheckBox.setEnabled(false);
			fitImageRadioButton.setEnabled(false);
			clipImageRadioButton.setEnabled(false);
		}
		
		
	}
	
	@Override
	public void setSourcePages(Collection<ISourcePage> sourcePages) {
		
		for (ISourcePage sp : this.sourcePages) {
			sp.removeSourcePageChangeListener(this);
		}
		
		this.sourcePages.clear();
		
		if (sourcePages != null) {
			this.sourcePages.addAll(sourcePages);
		}
		
		for (ISourcePage sp : this.sourcePages) {
			sp.addSourcePageChangeListener(this);
		}
		
		updateProxy(null);
	}

	
	
	
	/**
	 * Selects the combo entry that describes all pages: NO_SELECTION when none has a template, a
	 * blank selection (index -1) when only some do or the names differ, and the shared name
	 * otherwise. Example: names A and A select A; A and B, or A and no template, leave it blank.
	 */
	private void updateTemplateCombo(IImageTemplate[] templates) {
		
		boolean hasSomeTemplate = false;
		boolean hasAllTemplates = true;
		
		if (templates != null && templates.length > 0) {
			for (IImageTemplate it : templates) {
				if (it != null) {
					hasSomeTemplate = true;
				} else {
					hasAllTemplates = false;
				}
			}
		}
		
		
		// Without this, the selection change would fire actionPerformed and reassign a template to
		// every page.
		templateSelectionCombo.removeActionListener(this);
		
		if (hasSomeTemplate == false) {
			templateSelectionCombo.setSelectedItem(NO_SELECTION);
		} else {
			if (hasAllTemplates == false) {
				templateSelectionCombo.setSelectedIndex(-1);
			} else {
				
				String templateName = null;
				boolean allTemplateNamesEqual = true;
				
				for (IImageTemplate it : templates) {
					
					String ttn = it.getName();
					if (templateName == null) {
						templateName = ttn;
					} else {
						if (templateName.equals(ttn) == false) {
							allTemplateNamesEqual = false;
						}
					}
				}
					
				if (allTemplateNamesEqual == false) {
					templateSelectionCombo.setSelectedIndex(-1);
				} else {
					templateSelectionCombo.setSelectedItem(templateName);
				}
			}
		}
		
		
		templateSelectionCombo.addActionListener(this);
	}
	
	
	
	/**
	 * Unchecks and disables the box if no page or only some pages have a template; otherwise it
	 * shows DONT_CARE for mixed rotations, SELECTED when all are ROTATE_AUTO and NOT_SELECTED
	 * otherwise. Example: ROTATE_AUTO and ROTATE_0 give DONT_CARE.
	 */
	private void updateRotateCheckBox(IImageTemplate[] templates) {
		
		boolean hasSomeTemplate = false;
		boolean hasAllTemplates = true;
		
		if (templates != null && templates.length > 0) {
			for (IImageTemplate it : templates) {
				if (it != null) {
					hasSomeTemplate = true;
				} else {
					hasAllTemplates = false;
				}
			}
		}
		
		if (hasSomeTemplate == false || hasAllTemplates == false) {
			autoRotateImagesCheckBox.removeActionListener(this);
			autoRotateImagesCheckBox.setState(TristateCheckBox.NOT_SELECTED);
			autoRotateImagesCheckBox.setEnabled(false);
			autoRotateImagesCheckBox.addActionListener(this);
		} else {
			
			boolean allTemplatesSameRotation = true;
			Rotation rotation = null;
					
			for (IImageTemplate it : templates) {
						
				Rotation ttar = it.getRotation();
				if (rotation == null) {
					rotation = ttar;
				} else {
					if (rotation != ttar) {
						allTemplatesSameRotation = false;
					}
				}
			}
			
			autoRotateImagesCheckBox.removeActionListener(this);
			autoRotateImagesCheckBox.setEnabled(true);
			if (allTemplatesSameRotation == false) {
				autoRotateImagesCheckBox.setState(TristateCheckBox.DONT_CARE);
			} else {
				
				if (rotation == Rotation.ROTATE_AUTO) {
					autoRotateImagesCheckBox.setState(TristateCheckBox.SELECTED);
				} else {
					autoRotateImagesCheckBox.setState(TristateCheckBox.NOT_SELECTED);
				}
				
			}
			autoRotateImagesCheckBox.addActionListener(this);
		}
	}
	
	

	/**
	 * A missing template selects the hidden dummy and disables all three buttons; mixed fits
	 * select the dummy but enable the visible buttons; a shared TO_SHORT_SIDE selects clip, and
	 * any other shared fit selects fit.
	 */
	private void updateRadioButtons(IImageTemplate[] templates) {
		
		boolean hasSomeTemplate = false;
		boolean hasAllTemplates = true;
		
		if (templates != null && templates.length > 0) {
			for (IImageTemplate it : templates) {
				if (it != null) {
					hasSomeTemplate = true;
				} else {
					hasAllTemplates = false;
				}
			}
		}
		
		if (hasSomeTemplate == false || hasAllTemplates == false) {
			
			clipImageRadioButton.removeActionListener(this);
			fitImageRadioButton.removeActionListener(this);
			dummyRadioButton.removeActionListener(this);
			dummyRadioButton.setSelected(true);
			clipImageRadioButton.setEnabled(false);
			fitImageRadioButton.setEnabled(false);
			dummyRadioButton.setEnabled(false);
			clipImageRadioButton.addActionListener(this);
			fitImageRadioButton.addActionListener(this);
			dummyRadioButton.addActionListener(this);
			
		} else {
			
			boolean allTemplatesSameFit = true;
			Fit fit = null;
					
			for (IImageTemplate it : templates) {
						
				Fit ttar = it.getFit();
				if (fit == null) {
					fit = ttar;
				} else {
					if (fit != ttar) {
						allTemplatesSameFit = false;
					}
				}
			}
			
			clipImageRadioButton.removeActionListener(this);
			fitImageRadioButton.removeActionListener(this);
			dummyRadioButton.removeActionListener(this);
			if (allTemplatesSameFit == false) {
				dummyRadioButton.setSelected(true);
			} else {
				
				if (fit == Fit.TO_SHORT_SIDE) {
					clipImageRadioButton.setSelected(true);
				} else {
					fitImageRadioButton.setSelected(true);
				}
				
			}
			clipImageRadioButton.setEnabled(true);
			fitImageRadioButton.setEnabled(true);
			dummyRadioButton.setEnabled(false);
			clipImageRadioButton.addActionListener(this);
			fitImageRadioButton.addActionListener(this);
			dummyRadioButton.addActionListener(this);
		}
	}
	
	
	@Override
	public void sourcePageChanged(ISourcePage sp, boolean imageChanged, boolean attributesChanged) {
		
		if (sourcePages.contains(sp)) {
			updateProxy(null);
		}
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * Loads the named template, or uses none for null, and gives it to every page.
	 */
	private void selectTemplate(String templateName) {
		selectTemplate(templateName, null, null);
	}
	
	/**
	 * Non-null fit and rotation override the loaded values. The same object returned by
	 * loadTemplate is passed to every page, with this listener removed meanwhile so each page
	 * change does not call updateProxy; updateProxy runs once at the end.
	 */
	private void selectTemplate(String templateName, Fit fit, Rotation rotation) {
		
		IImageTemplate template = null;
		
		if (templateName != null) {
			template = templateProvider.loadTemplate(templateName);
		}
		
		if (template != null) {
			if (fit != null) {
				template.setFit(fit);
			}
			if (rotation != null) {
				template.setRotation(rotation);
			}
		}
		
		for (ISourcePage sp : sourcePages) {
			sp.removeSourcePageChangeListener(this);
			sp.setImageTemplate(template);
			sp.addSourcePageChangeListener(this);
		}
		
		templatePreviewPanel.setTemplate(template);
		updateProxy(null);
	}
	

	@Override
	public void actionPerformed(ActionEvent ae) {
		
		// Opens the template manager on the current selection, then reloads the names from the
		// provider once showDialog returns.
		if (ae.getSource() == templateManagerButton) {
			
			String selectedTemplate = (String)templateSelectionCombo.getSelectedItem();
			
			int idx = templateSelectionCombo.getSelectedIndex();
			
			TemplateManagerDialog dialog;
			
			if (selectedTemplate == NO_SELECTION) {
				dialog = new TemplateManagerDialog(null, templateProvider);
			} else {
				dialog = new TemplateManagerDialog(selectedTemplate, templateProvider);
			}
			dialog.setPosition(WindowPosition.CENTER);
			dialog.showDialog(true);
			
			templateSelectionCombo.removeActionListener(this);
			templateSelectionCombo.removeAllItems();
			
			templateSelectionCombo.addItem(NO_SELECTION);
			Collection<String> tl;
			for (String s : tl = templateProvider.getTemplateNames()) {
				templateSelectionCombo.addItem(s);
			}
			
			// Restores the previous selection: a blank one stays blank, and NO_SELECTION or a name
			// still listed is reselected without firing this listener.
			if (idx == -1) {
				templateSelectionCombo.setSelectedIndex(idx);
			} else {
				if (selectedTemplate.equals(NO_SELECTION)) {

					templateSelectionCombo.setSelectedItem(NO_SELECTION);
					templateSelectionCombo.addActionListener(this);
				} else {
					if (tl.contains(selectedTemplate)) {
						templateSelectionCombo.setSelectedItem(selectedTemplate);
						templateSelectionCombo.addActionListener(this);
					}else {
						
						// A name no longer listed is replaced by NO_SELECTION with the listener
						// already back, so the selection event reaches actionPerformed and
						// selectTemplate(null) clears every page's template.
						templateSelectionCombo.addActionListener(this);
						templateSelectionCombo.setSelectedItem(NO_SELECTION);
					}
				}
			}
			
			updateProxy(null);
		}
		
		// Choosing an entry gives that template, or none for NO_SELECTION, to every page.
		if (ae.getSource() == templateSelectionCombo) {
			Object selectedTemplate;
			if ((selectedTemplate = templateSelectionCombo.getSelectedItem()) == NO_SELECTION) {
				selectTemplate(null);
			} else {
				selectTemplate((String)selectedTemplate);
			}
			return;
		}
		
		// A click on any of these three controls applies the current state of all three to each
		// page's template in place; pages without a template are skipped.
		if (ae.getSource() == autoRotateImagesCheckBox
				|| ae.getSource() == clipImageRadioButton
				|| ae.getSource() == fitImageRadioButton) {

			for (ISourcePage sp : sourcePages) {
				
				sp.removeSourcePageChangeListener(this);
				
				IImageTemplate it = sp.getImageTemplate();
				
				if (it != null) {
					
					boolean setSourcePage = false;
					
					// Checked forces ROTATE_AUTO; unchecked turns only ROTATE_AUTO into ROTATE_0
					// and keeps any other rotation.
					if (autoRotateImagesCheckBox.isSelected() && it.getRotation() != Rotation.ROTATE_AUTO) {
						it.setRotation(Rotation.ROTATE_AUTO);
						setSourcePage = true;
					} else
					if (!autoRotateImagesCheckBox.isSelected() && it.getRotation() == Rotation.ROTATE_AUTO) {
						it.setRotation(Rotation.ROTATE_0);
						setSourcePage = true;
					}
					
					// Fit changes only when a visible button is selected; with the dummy selected
					// for mixed fits, each page keeps its own fit.
					if (clipImageRadioButton.isSelected() && it.getFit() == Fit.TO_LONG_SIDE) {
						it.setFit(Fit.TO_SHORT_SIDE);
						setSourcePage = true;
					} else
					if (fitImageRadioButton.isSelected() && it.getFit() == Fit.TO_SHORT_SIDE) {
						it.setFit(Fit.TO_LONG_SIDE);
						setSourcePage = true;
					}
					
					// Only a changed template is set back on its page, while this listener is
					// detached.
					if (setSourcePage) {
						sp.setImageTemplate(it);
					}
				}
				
				sp.addSourcePageChangeListener(this);
			}
			updateProxy(null);
		}
	}
	
	
	/**
	 * Looks up the localized string for the key, resolved against this class.
	 */
	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(TemplateTool.class, key);
	}
}
