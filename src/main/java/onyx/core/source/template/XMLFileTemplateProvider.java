package onyx.core.source.template;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import onyx.core.template.IImageTemplate;
import onyx.core.template.ImageTemplate;
import onyx.core.template.MonitoredImageTemplate;
import onyx.core.template.TemplateCell;
import onyx.core.template.TemplateNameParser;
import onyx.core.template.XMLTemplateUtils;
import onyx.framework.controls.dialogs.XMLFileChooser;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

/**
 * This class supports the saving and loading
 * of ImageTemplates to XML files. In addition, it
 * also has the ability to import/export ImageTemplates
 * from/to other directories.
 */
@LanguageResourceKey("core/sourcetool/template")
public class XMLFileTemplateProvider implements ITemplateProvider {

	/**
	 * Matches any name ending in "xml" regardless of case, so the listing also picks up files such
	 * as "fooxml" that have no dot.
	 */
	private static final FileFilter fileFilter = new XMLFileFilter();
	private static final TemplateNameParser nameParser = new TemplateNameParser();

	private final File templateFolder;
	
	/*
	 * Constructors
	 */
	
	public XMLFileTemplateProvider(final String folder) {
		this(new File(folder));
	}
	
	public XMLFileTemplateProvider(final File templateFolder) {
		assert (templateFolder != null);
		assert (templateFolder.exists());
		assert (templateFolder.isDirectory());
		
		this.templateFolder = templateFolder;
	}

	/*
	 * Template Provider Methods
	 */
	
	public Collection<String> getTemplateNames() {
		// listFiles returns null if the folder is missing or unreadable, and the loop below would
		// then throw.
		final File[] files = templateFolder.listFiles(fileFilter);

		final Collection<String> names = new LinkedList<String>();
		
		for (final File file : files) {
			final String name = nameParser.parse(file);
			
			// Names are compared without regard to case, so "Foo.XML" counts as matching a
			// template named "foo".
			if (!file.getName().toLowerCase().equals(name.toLowerCase()+".xml")) {
				// The file name doesn't match the template name: re-save the template
				// under its proper name, remove the old file and start over.
				saveTemplate(XMLTemplateUtils.loadXMLTemplate(file));
				file.delete();
				
				// Restarts the whole listing after renaming one file, so each mismatched file
				// costs another full scan; names collected so far are thrown away.
				return getTemplateNames();
			}
			
			names.add(name);
		}
		
		return names;
	}

	public IImageTemplate loadTemplate(final String id) {
		IImageTemplate template;
		// The id is used directly as the file name stem, so an id must not contain path
		// separators.
		final File file = new File(templateFolder,id+".xml");
		
		template = XMLTemplateUtils.loadXMLTemplate(file);
		if (template == null)
			return null;
		
		// Wrap the returned template in a MonitoredImageTemplate so that
		// changes to it can be detected when deciding whether it needs saving.
		if (!id.equals(template.getName())) {
			// The stored name doesn't match the file name; re-save it under a proper name
			file.delete();
			// Re-saves under a unique name and then loads that name; a null id from saveTemplate
			// would load "null.xml".
			return loadTemplate(saveTemplate(template));
		} else {
			// Only templates whose stored name matches their file name are wrapped, so later saves
			// go through the monitored branch.
			template = new MonitoredImageTemplate(template);
		}

		return template;
	}

	/**
	 * Monitored templates keep their name and overwrite their file; any other template is given a
	 * name not yet used in the folder.
	 */
	public String saveTemplate(IImageTemplate template) {
		if (template instanceof MonitoredImageTemplate) {
			final MonitoredImageTemplate monitoredTemplate = (MonitoredImageTemplate) template;
			if (monitoredTemplate.isDirty()) {
				// A renamed template's old file is deleted before the inner template is saved
				// under a new unique name.
				if (!monitoredTemplate.getOriginalName().equals(template.getName())) {
					deleteTemplate(monitoredTemplate.getOriginalName());
					final String id = saveTemplate(monitoredTemplate.getTemplate());
					// The dirty flag is cleared only on the rename path; plain overwrites leave it
					// set.
					monitoredTemplate.resetDirtyFlag();
					return id;
				}
			}
			final String id = template.getName();
			XMLTemplateUtils.saveXMLTemplate(template,new File(templateFolder,id+".xml"));
			return id;
		}
		// createUniqueName returns null after 1000 taken names, in which case the template is
		// saved as "null.xml".
		final String id = createUniqueName(template.getName());
		template.setName(id);
		XMLTemplateUtils.saveXMLTemplate(template,new File(templateFolder,id+".xml"));
		return id;
	}

	public boolean needsSaving(IImageTemplate template) {
		if (template instanceof MonitoredImageTemplate) {
			return ((MonitoredImageTemplate)template).isDirty();
		} else {
			// If this image template hasn't been loaded from persistent storage,
			// then it obviously needs saving.
			return true;
		}
	}
	
	public String createNewTemplate() {
		final String defaultName = ResourceProvider.Factory.getInstance().getString(XMLFileTemplateProvider.class,"default");
		// A 5 by 5 inch page, expressed in the millimetre units that the template dimensions use.
		final Dimension size = new Dimension(UnitConvert.inches2mm(5.0),UnitConvert.inches2mm(5.0));
		final Dimension defaultCellSize = new Dimension(UnitConvert.inches2mm(1.0), UnitConvert.inches2mm(1.0));
		
		final ImageTemplate template = new ImageTemplate(defaultName, size);
		// One 1 by 1 inch cell in the top-left corner, so a new template is never empty.
		final Rectangle rectangle = new Rectangle(0, 0, defaultCellSize.width, defaultCellSize.height);
		template.addCell(new TemplateCell(rectangle));
		
		return saveTemplate(template);
	}
	
	public String copyTemplate(IImageTemplate template) {
		if (template instanceof MonitoredImageTemplate) {
			// Unwraps the template so that saveTemplate takes the unique-name path instead of
			// overwriting the source file.
			final IImageTemplate source = ((MonitoredImageTemplate)template).getTemplate();
			final String originalName = source.getName();
			source.setName(createUniqueName(originalName));
			final String id = saveTemplate(source);
			// The source keeps its own name once the copy has been written.
			source.setName(originalName);
			return id;
		}
		
		// The name is made unique here and again inside saveTemplate; the second check finds the
		// name free and keeps it.
		template.setName(createUniqueName(template.getName()));
		
		return saveTemplate(template);
	}

	public boolean deleteTemplate(String id) {
		return (new File(templateFolder,id+".xml").delete());
	}

	private String getDialogString(String key) {
		return ResourceProvider.Factory.getInstance().getString(XMLFileChooser.class,key);
	}
	
	public String importTemplate() {
		
		// The chooser labels are set globally through UIManager, so they stay in effect for every
		// later file chooser.
		UIManager.put("FileChooser.lookInLabelText",getDialogString("look_in"));
		UIManager.put("FileChooser.fileNameLabelText",getDialogString("file_name"));
		UIManager.put("FileChooser.filesOfTypeLabelText",getDialogString("file_type"));
		UIManager.put("FileChooser.openButtonText",getDialogString("open"));
		UIManager.put("FileChooser.cancelButtonText",getDialogString("cancel"));
		UIManager.put("FileChooser.openDialogTitleText",getDialogString("open"));

		// Construct file dialog for choosing XML files to import
		final XMLFileChooser chooser = new XMLFileChooser();
		chooser.setMultiSelectionEnabled(true);
		final int returnVal = chooser.showOpenDialog(OnyxApp.getOwningFrame());
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			final File[] files = chooser.getSelectedFiles();
			String id = null;
			// Files that fail to load are skipped; every loaded file is saved under a unique name.
			for (File file : files) {
				IImageTemplate template = XMLTemplateUtils.loadXMLTemplate(file);
				if (template != null) {
					String idTmp = saveTemplate(template);
					// Only return the first template ID to be used by default
					if (idTmp != null && id == null)
						id = idTmp;
				}
			}
			return id;
		} else {
			return null;
		}
	}
	
	public void exportTemplate(final IImageTemplate template) {
		
		UIManager.put("FileChooser.saveInLabelText",getDialogString("save_in"));
		UIManager.put("FileChooser.fileNameLabelText",getDialogString("file_name"));
		UIManager.put("FileChooser.filesOfTypeLabelText",getDialogString("file_type"));
		UIManager.put("FileChooser.saveButtonText",getDialogString("save"));
		UIManager.put("FileChooser.cancelButtonText",getDialogString("cancel"));
		UIManager.put("FileChooser.saveDialogTitleText",getDialogString("save"));

		// Construct file dialog for choosing where to export the template
		final XMLFileChooser chooser = new XMLFileChooser();
		final int returnVal = chooser.showSaveDialog(OnyxApp.getOwningFrame());
		
		// Track what a valid file path would be
		final File file;
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			// See if the save location is ok
			final File temp = chooser.getSelectedFile();
			// Takes the text after the last dot as the extension; a name with no dot, or an
			// extension other than xml, gets ".xml" appended.
			final String parts[] = temp.getName().split("\\.");
			String target = null;
			if (parts.length > 1){
				if(!parts[parts.length - 1].equalsIgnoreCase("xml"))
					target = temp.getPath() + ".xml";
			}
			else target = temp.getPath() + ".xml";
			// If the .xml extension was missing, use the extended name
			if (target != null) file = new File(target);
			// Otherwise, we will save to the chosen location
			else file = temp;
		}
		// The dialog was cancelled
		else return;
		// There is a possibility that we will attempt to save over another file.
		XMLTemplateUtils.saveXMLTemplate(template, file);
	}

	private String createUniqueName(final String name) {
		return createUniqueName(name,null);
	}
	
	/**
	 * Tries the bare name first, then the name followed by 1 to 1000; for example "Tpl" becomes
	 * "Tpl1" when "Tpl.xml" exists.
	 */
	private String createUniqueName(final String name, Integer integer) {
		// Tries the plain name first, then appends 1 to 1000; gives up with null after that.
		while (integer == null || integer <= 1000) {
			String col = "";
			if (integer != null) col = integer.toString();
			if (!(new File(templateFolder,name+col+".xml").exists())) {
				return name+col; 
			}
			if (integer == null) integer = 1;
			else integer++;
		}
		return null;
	}

}
