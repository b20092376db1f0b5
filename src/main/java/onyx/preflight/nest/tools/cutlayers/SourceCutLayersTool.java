/*
 * Provides the cut-layers tool for a source page. It builds on the shared CutLayersTool and gives
 * it a localized name, an icon and no menu. It is created either from an existing CutJob or from a
 * PageManager; in the second case a SourceCutJob is built around that manager.
 */
package onyx.preflight.nest.tools.cutlayers;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

import onyx.core.util.ITool;
import onyx.cutserver.CutJob;
import onyx.cutserver.CutLayersTool;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.PageManager;
import onyx.preflight.nest.tools.cuttermarks.CutterMarksTool;

@LanguageResourceKey("preflight/cutlayers")
public class SourceCutLayersTool extends CutLayersTool implements ITool
{

	private static final long serialVersionUID = 2776164025191317633L;

	/**
	 * Stays null when the tool is built through the CutJob constructor; only the PageManager
	 * constructor sets it.
	 */
	PageManager pageManager = null;
	
	public SourceCutLayersTool(CutJob job)
	{
		super(job);
	}
	
	public SourceCutLayersTool(PageManager pageManager)
	{
		super(new SourceCutJob(pageManager));
		this.pageManager = pageManager;
	}

	@Override public String getToolName() { return getString("cut_layer_tools"); }
	@Override public JMenu getToolMenu()
	{
		return null;
	}
	
	@Override
	public ImageIcon getToolIcon()
	{
		// The icon is resolved relative to CutterMarksTool, so both tools use the same cut image.
		return ImageUtil.createImageIcon(CutterMarksTool.class,"images/cut_small.png"); 
	}

	private String getString(String key)
	{
		// Keys are looked up for the runtime class, so a subclass would read its own resource
		// bundle rather than this one.
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}
}
