/*
 * Keeps an in-memory list of image templates that starts with one generated template and is looked
 * up by name. Saving adds a template only when the list does not already contain it, and
 * needsSaving reports that same condition. Import and export open a Swing file chooser over the
 * application's owning frame and read or write XML files through XMLTemplateUtils. The main method
 * runs an import, prints the held names and then exports "Template 0", the template the
 * constructor created.
 */
package onyx.core.source.template;

import java.awt.Dimension;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JFileChooser;

import onyx.core.template.IImageTemplate;
import onyx.core.template.ImageTemplate;
import onyx.core.template.XMLTemplateUtils;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

public class DummyTemplateProvider implements ITemplateProvider
{
	private final LinkedList<IImageTemplate> templates; 
	private int currentCount = 0;
	
	public DummyTemplateProvider()
	{
		this.templates = new LinkedList<IImageTemplate>();
		// The list must exist before this call because createNewTemplate stores its result through
		// saveTemplate.
		createNewTemplate();
	}

	@Override
	public Collection<String> getTemplateNames()
	{
		LinkedList<String> names = new LinkedList<String>();
		for (IImageTemplate template : this.templates)
		{
			names.add(template.getName());
		}
		return names;
	}

	@Override
	public IImageTemplate loadTemplate(String templateName)
	{
		// NOTE: This is inefficient: use a Hashtable eventually
		for (IImageTemplate template : this.templates)
		{
			// Names are not forced to be unique, so the first template in list order with a
			// matching name is returned; an unknown name gives null.
			if (template.getName().equals(templateName))
				return template;
		}
		
		return null;
	}

	@Override
	public String saveTemplate(IImageTemplate template)
	{
		// Membership is tested with contains, so saving a template the list already holds leaves
		// the list unchanged and only returns its name.
		if (!this.templates.contains(template))
			this.templates.add(template);
		
		return template.getName();
	}

	@Override
	public boolean needsSaving(IImageTemplate template)
	{
		if (this.templates.contains(template) == false)
			return true;
		else
			return false;
	}

	@Override
	public String createNewTemplate()
	{
		// The counter is post-incremented, so the first template is named "Template 0" and the
		// next "Template 1"; the size is 5 by 5 inches converted to millimetres.
		IImageTemplate newTemplate = new ImageTemplate("Template " + this.currentCount++,
			new Dimension(UnitConvert.inches2mm(5), UnitConvert.inches2mm(5)));
		
		 return this.saveTemplate(newTemplate);
	}

	@Override
	public String copyTemplate(IImageTemplate template)
	{
		// The given instance itself is passed to saveTemplate, so a template already in the list
		// is not added a second time.
		return saveTemplate(template);
	}

	@Override
	public String importTemplate()
	{
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(true);
		
		int retVal = fc.showOpenDialog(OnyxApp.getOwningFrame());
		if (retVal == JFileChooser.APPROVE_OPTION)
		{
			// The first template added gets selected to display by this method
			String templateToSelect = null; 
						
			// Load the XML template
			File[] selectedFiles = fc.getSelectedFiles();
			for (File file : selectedFiles)
			{
				// Files that do not yield a template (a null result) are skipped, and the loop
				// goes on with the remaining selections.
				IImageTemplate template = XMLTemplateUtils.loadXMLTemplate(file);
				if (template != null)
				{
					// Save the template in our templates
					String name = saveTemplate(template);
					
					if (name != null)
					{
						// Only the first name stored is kept, so with three files chosen the first
						// one that loads is reported; it stays null if none load.
						if (templateToSelect == null)
							templateToSelect = name;
					}
				}
			}
						
			return templateToSelect;
		}
		else
		{
			// A cancelled or failed dialog returns null, the same value as a selection where
			// nothing loaded.
			return null;
		}
	}

	@Override
	public void exportTemplate(IImageTemplate template)
	{
		JFileChooser fc = new JFileChooser();
		int userSelection = fc.showSaveDialog(OnyxApp.getOwningFrame());
		if (userSelection == JFileChooser.APPROVE_OPTION)
		{
			XMLTemplateUtils.saveXMLTemplate(template, fc.getSelectedFile());
		}
	}

	@Override
	public boolean deleteTemplate(String templateName)
	{
		// The loop walks an array snapshot of the list and returns as soon as the first matching
		// name is removed.
		for (IImageTemplate template : this.templates.toArray(new IImageTemplate[0]))
		{
			if (template.getName().equals(templateName))
				return this.templates.remove(template);
		}
		
		return false;
	}
	
	public static void main(String[] args)
	{
		ITemplateProvider provider = new DummyTemplateProvider();
		String templateToSelect = provider.importTemplate();
		System.out.println((templateToSelect != null) ? templateToSelect : "No Template Imported");
		System.out.println("");
		System.out.println("Currently Managed Templates:");
		
		for (String templateName : provider.getTemplateNames())
		{
			System.out.println(templateName);
		}
		
		provider.exportTemplate(provider.loadTemplate("Template 0"));
	}
}
