package onyx.core.source.template;

import java.util.Collection;

import onyx.core.template.IImageTemplate;

/**
 * Keeps image templates by name: lists, loads, saves, creates, copies, deletes, imports and
 * exports them.
 */
public interface ITemplateProvider {

	/**
	 * @return the names of all templates
	 */
	public Collection<String> getTemplateNames();

	/**
	 * @param id the name of the template
	 * @return the template, or null when there is none
	 */
	public IImageTemplate loadTemplate(String id);

	/**
	 * Save the template.
	 * 
	 * @return the name it was saved under
	 */
	public String saveTemplate(IImageTemplate template);

	/**
	 * @return true when the template has changes that are not saved
	 */
	public boolean needsSaving(IImageTemplate template);

	/**
	 * Create and save a new default template.
	 * 
	 * @return its name
	 */
	public String createNewTemplate();

	/**
	 * Save a copy of the template under a new name.
	 * 
	 * @return the name of the copy
	 */
	public String copyTemplate(IImageTemplate template);

	/**
	 * @return true when the template was deleted
	 */
	public boolean deleteTemplate(String id);

	/**
	 * Let the user pick template files and add them.
	 * 
	 * @return the name of the first template added, or null
	 */
	public String importTemplate();

	/**
	 * Let the user pick a file and write the template to it.
	 */
	public void exportTemplate(IImageTemplate template);
}
