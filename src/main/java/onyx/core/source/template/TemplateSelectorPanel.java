package onyx.core.source.template;

import static onyx.core.source.template.TemplateManagerDialog.getString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import onyx.core.template.IImageTemplate;
import onyx.framework.controls.comboboxes.WideComboBox;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.ui.ToolPanelUI;

/**
 * The top panel of the {@link TemplateManagerDialog}.
 *
 * Contains a combo box of available templates and a series of buttons
 * used to manipulate the templates.
 *
 * To select a template, the getNames method gets a list of template names
 * from the current template provider and adds those names to the combo.
 * Then the selected name is sent to the provider to load a template from storage.
 *
 * The newTemplate, saveTemplate, copyTemplate, deleteTemplate, importTemplate
 * and exportTemplate actions all use the current template provider to update
 * the template list saved by the provider.
 *
 */
class TemplateSelectorPanel extends JPanel implements ActionListener
{
	private static final long serialVersionUID = -1824832086487396015L;

	private JComboBox<String> templateCombo;
	private JButton newTemplate;
	private JButton saveTemplate;
	private JButton copyTemplate;
	private JButton deleteTemplate;
	private JButton importTemplate;
	private JButton exportTemplate;

	/**Disables the template selection combo from user interaction while loading templates. */
	private boolean disableTemplateSelector = false;

	/**Parent panel. */
	final TemplateManagerPanel managerPanel;

	public TemplateSelectorPanel(TemplateManagerPanel managerPanel)
	{
		super();
		this.managerPanel = managerPanel;
		////////////////////////////////
		//TEMPLATE COMBO
		JLabel comboLabel = ToolPanelUI.getLabel(getString("template") + ":");
		comboLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		templateCombo = new WideComboBox();
		ToolPanelUI.sizeComboBox(templateCombo, 250);
		templateCombo.addActionListener(this);

		JPanel templateComboContainer = new JPanel(new SpringLayout());
		templateComboContainer.add(comboLabel);
		templateComboContainer.add(templateCombo);
		SpringUtilities.makeCompactGrid(templateComboContainer, 2, 1, 0, 0, 5, 5);

		////////////////////////////////
		//BUTTON PANEL
		newTemplate = ToolPanelUI.getButton(getString("new"), null);
		newTemplate.setMargin(new Insets(2, 50, 2, 50));
		newTemplate.addActionListener(this);

		saveTemplate = ToolPanelUI.getButton(getString("save"), null);
		saveTemplate.setMargin(new Insets(2, 50, 2, 50));
		saveTemplate.addActionListener(this);

		copyTemplate = ToolPanelUI.getButton(getString("copy"), null);
		copyTemplate.setMargin(new Insets(2, 50, 2, 50));
		copyTemplate.addActionListener(this);

		deleteTemplate = ToolPanelUI.getButton(getString("delete"), null);
		deleteTemplate.setMargin(new Insets(2, 50, 2, 50));
		deleteTemplate.addActionListener(this);

		importTemplate = ToolPanelUI.getButton(getString("import"), null);
		importTemplate.setMargin(new Insets(2, 50, 2, 50));
		importTemplate.addActionListener(this);

		exportTemplate = ToolPanelUI.getButton(getString("export"), null);
		exportTemplate.setMargin(new Insets(2, 50, 2, 50));
		exportTemplate.addActionListener(this);

		JPanel templateButtonConatiner = new JPanel(new SpringLayout());
		//the buttons are added row by row to fill the 2 x 3 grid
		templateButtonConatiner.add(newTemplate);
		templateButtonConatiner.add(copyTemplate);
		templateButtonConatiner.add(importTemplate);
		templateButtonConatiner.add(saveTemplate);
		templateButtonConatiner.add(deleteTemplate);
		templateButtonConatiner.add(exportTemplate);
		SpringUtilities.makeCompactGrid(templateButtonConatiner, 2, 3, 0, 0, 5, 5);

		////////////////////////////////
		//FORMAT
		ToolPanelUI.setStackedBorderPanel(this);

		this.add(templateComboContainer, BorderLayout.WEST);
		this.add(templateButtonConatiner, BorderLayout.EAST);

		loadCombo();
	}

	///////////////////////////
	//ACTIONS/////////////////////////////////
	/**
	 * Disables the selection of templates while loading.
	 */
	private void disableTemplateSelector(boolean disable)
	{
		disableTemplateSelector = disable;
		managerPanel.disableControls(disable);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Ignore combo events raised while the list is rebuilt or widgets are updated by code.
		if(managerPanel.updating.get() || disableTemplateSelector)
		{
			return;
		}

		if(e.getSource().equals(templateCombo))
		{
			String name = (String) templateCombo.getSelectedItem();
			// Reselecting the shown template does nothing, so the save prompt is not shown.
			if(!managerPanel.template.getName().equals(name))
			{
				if(checkSaveToProceed())
				{
					selectTemplate(name);
				}
			}
		}
		else if(e.getSource().equals(newTemplate))
		{
			if(checkSaveToProceed())
			{
				newTemplate();
			}
		}
		else if(e.getSource().equals(saveTemplate))
		{
			saveTemplate();
		}
		else if(e.getSource().equals(copyTemplate))
		{
			if(checkSaveToProceed())
			{
				String name;
				if((name = managerPanel.dialog.templateProvider.copyTemplate(managerPanel.template)) != null)
				{
					loadCombo();
					selectTemplate(name);
				}
			}
		}
		else if(e.getSource().equals(deleteTemplate))
		{
			ConfirmDialog dialog = new ConfirmDialog(
				true,
				TemplateManagerDialog.getString("delete_template_title"),
				TemplateManagerDialog.getString("delete_template"),
				false);
			dialog.showDialog(true);
			if(dialog.yesPressed())
			{
				// Deleting needs no save prompt; loadCombo then loads the first remaining
				// template, creating one if none are left.
				managerPanel.dialog.templateProvider.deleteTemplate(managerPanel.template.getName());
				loadCombo();
			}
		}
		else if(e.getSource().equals(importTemplate))
		{
			if(checkSaveToProceed())
			{
				String name;
				if((name = managerPanel.dialog.templateProvider.importTemplate()) != null)
				{
					loadCombo();
					selectTemplate(name);
				}
			}
		}
		else if(e.getSource().equals(exportTemplate))
		{
			if(checkSaveToProceed())
			{
				managerPanel.dialog.templateProvider.exportTemplate(managerPanel.template);
			}
		}
	}

	/**
	 * Asks the user to save the current image template before proceeding if it has been modified by the user.
	 *
	 * If 'Save' is clicked, executes { @link ITemplateProvider ::saveTemplate(IImageTemplate template) }
	 *
	 * @return <code>false</code> if the user cancelled, <code>true</code> otherwise
	 */
	final boolean checkSaveToProceed()
	{
		if(managerPanel.dialog.templateProvider.needsSaving(managerPanel.template))
		{
			TemplateUnsavedDialog dialog = new TemplateUnsavedDialog(this);
			dialog.showDialog(true);
			TemplateUnsavedDialog.Pressed pressed = dialog.buttonPressed();
			// Only YES saves; NO discards changes, and any other result, such as closing the
			// prompt, cancels.
			if(pressed == TemplateUnsavedDialog.Pressed.YES)
			{
				saveTemplate();
				return true;
			}
			else if(pressed == TemplateUnsavedDialog.Pressed.NO)
			{
				return true;
			}
			return false;
		}
		return true;
	}

	///////////////////////////
	//TEMPLATE CONTROLS/////////////////////////////////

	/**
	 * Clears the template combo box.
	 * Loads the current list of template names from the current template provider.
	 */
	final void loadCombo()
	{
		disableTemplateSelector(true);

		templateCombo.removeAllItems();
		for(String name : getNames())
		{
			templateCombo.addItem(name);
		}
		// The list is never left empty: a new template is created when the provider has none.
		if(templateCombo.getItemCount() <= 0)
		{
			// newTemplate calls loadCombo again, which reruns this method with the new name
			// listed.
			newTemplate();
		}
		templateCombo.setSelectedIndex(0);

		//select the first template
		selectTemplate((String) templateCombo.getSelectedItem());

		disableTemplateSelector(false);
	}

	/**
	 * Selects the named template in the combo box and,
	 * if it is found, loads it from the current template provider.
	 */
	final void selectTemplate(String name)
	{
		if(name == null)
		{
			return;
		}
		disableTemplateSelector(true);

		templateCombo.setSelectedItem(name);
		// The combo keeps its old selection when the name is not listed, so only listed names are
		// loaded.
		if(((String) templateCombo.getSelectedItem()).equals(name))
		{
			managerPanel.setTemplate(managerPanel.dialog.templateProvider.loadTemplate(name));
		}
		disableTemplateSelector(false);
	}

	/**
	 * Checks that a name is not empty and not used by another template.
	 * Shows a message to the user if it is not valid.
	 *
	 * @param name name to check
	 * @param theTemplate template the name is meant for
	 * @return true if the name is valid
	 */
	public boolean isTemplateNameValid(String name, IImageTemplate theTemplate)
	{
		boolean invalid = false;
		boolean dup = false;

		if(name == null || name.equals(""))
		{
			invalid = true;
		}
		// A template keeping its own name is not counted as a duplicate.
		if(name != null && !name.equals(theTemplate.getName()))
		{
			for(String tempName : getNames())
			{
				if(name.equals(tempName))
				{
					dup = true;
					break;
				}
			}
		}
		if(!invalid && !dup)
		{
			return true;
		}

		// Duplicate takes precedence in the message, since an empty name cannot match an existing
		// one.
		if(dup)
		{
			new MessageDialog(
				"\"" + name + "\" " + TemplateManagerDialog.getString("name_duplicate_message"),
				TemplateManagerDialog.getString("name_duplicate_title"),
				0)
				.showDialog(true);
		}
		else
		{
			new MessageDialog(
				TemplateManagerDialog.getString("name_invalid_message"),
				TemplateManagerDialog.getString("name_invalid_title"),
				0)
				.showDialog(true);
		}
		return false;
	}

	/**
	 * Creates a template with
	 * {@link ITemplateProvider#createNewTemplate()}
	 * Then select that template and focus its name field.
	 */
	private void newTemplate()
	{
		String name;
		if((name = managerPanel.dialog.templateProvider.createNewTemplate()) != null)
		{
			loadCombo();
			selectTemplate(name);
			// Focus moves to the name field so the user can rename the new template at once.
			managerPanel.templateName.grabFocus();
			managerPanel.templateName.selectAll();
		}
	}

	/**
	 * Send current IImageTemplate to
	 * {@link ITemplateProvider#saveTemplate(IImageTemplate)}
	 * Then reload the available template list and
	 * select the current template.
	 */
	final void saveTemplate()
	{
		// The provider returns the stored name, which may differ from the template's; a null name
		// leaves the first listed template loaded.
		String name = managerPanel.dialog.templateProvider.saveTemplate(managerPanel.template);
		loadCombo();
		selectTemplate(name);
	}

	/**
	 * Gets the names of the templates from the current template provider.
	 *
	 * @return list of template names
	 */
	private Collection<String> getNames()
	{
		return managerPanel.dialog.templateProvider.getTemplateNames();
	}
}
