package onyx.preflight.job.presets;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * File chooser for importing presets from and exporting them to XML files.
 */
@LanguageResourceKey("preflight/presets")
public class PresetImportExportDialog extends JFileChooser
{
	private static final long serialVersionUID = 2405315472730197712L;

	public PresetImportExportDialog()
	{
		super();
		this.setMultiSelectionEnabled(false);
		this.setFileSelectionMode(JFileChooser.FILES_ONLY);
		this.setAcceptAllFileFilterUsed(false);
		this.setFileFilter(new FileFilter()
		{
			@Override
			public boolean accept(File f)
			{
				return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
			}

			@Override
			public String getDescription()
			{
				return ResourceProvider.Factory.getInstance().getString(PresetImportExportDialog.class, "xml_files");
			}
		});
	}
}
