package onyx.core.source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import onyx.core.source.colormanagement.ColorManagementTool;
import onyx.core.source.copies.CopiesTool;
import onyx.core.source.cutting.CutPathTool;
import onyx.core.source.postscript.PostscriptTool;
import onyx.core.source.sizecrop.SizeCropTool;
import onyx.core.source.sourcebleed.SourceBleedTool;
import onyx.core.source.sourcelabel.SourceLabelTool;
import onyx.core.source.sourcemark.SourceMarkTool;
import onyx.core.source.template.TemplateTool;
import onyx.core.source.tiling.TilingTool;
import onyx.core.source.undomanager.UndoTool;
import onyx.core.source.variabledata.VariableDataTool;
import onyx.core.util.ITool;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.VisualProxyManager;

/**
 * SourceToolManager is responsible for storing and managing
 * the tools that will be provided to the user.  
 * SourceToolManager updates and allows access to the ToolProxy objects 
 * for the tools
 */
public class SourceToolManager {
	/* Tool List */
	private Collection<ITool> toolList = Collections.synchronizedCollection(new ArrayList<ITool>());
	
	/* Tool Proxy Manager */
	private VisualProxyManager toolProxyManager = new VisualProxyManager();
	
	/**
	 * Create SourceToolManager object and initialize
	 * @param util utilities handed to the tools that need them
	 */
	public SourceToolManager(ISourceToolUtilities util) {
		// Which tools exist is decided once, here; updateTools only refreshes these same tools.
		createTools(util);
	}
	
	/**
	 * Return total number of tools created
	 * @return the number of tools
	 */
	public int getToolCount() {
		return toolList.size();
	}
	
	/**
	 * Return collection of source tools
	 * @return the source tools
	 */
	public Collection<ITool> getSourceTools() {
		return toolList;
	}
	
	/**
	 * Create the tool objects for this layout template
	 */
	private void createTools(ISourceToolUtilities utilities) {
		
		/* SIZE CROP */
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_TOOL_SIZE_CROP))
            addTool(new SizeCropTool(utilities));
        
		/* TILING */
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_TOOL_TILING_BASIC)
		 || OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_TOOL_TILING_ADVANCED))
			addTool(new TilingTool(utilities));
		
		/* COLOR MANAGEMENT */
		addTool(new ColorManagementTool(utilities));
		
		/* CUT PATH CREATION */
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_TOOL_CUT_PATH_CREATION))
			addTool(new CutPathTool());
		
		/* LABELS */
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_TOOL_LABELS))
			addTool(new SourceLabelTool());

		/* MARKS */
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_TOOL_MARKS_BASIC))
			addTool(new SourceMarkTool());
	
		/* IMAGE BLEED */
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_TOOL_IMAGE_BLEEDING))
			addTool(new SourceBleedTool());
		
		/* COPIES */
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_TOOL_COPIES) 
           && !OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_JOB_LIST))
            addTool(new CopiesTool());
        
        /* POSTSCRIPT */
        if (OnyxApp.testMode() && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_POSTSCRIPT_IMAGES) 
           && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_MULTI_PAGE_IMAGES))
            addTool(new PostscriptTool());
        
        /* VARIABLE DATA */
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_TOOL_VARIABLE_DATA))
            addTool(new VariableDataTool(utilities));
        
        /* TEMPLATE */
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_TOOL_IMAGE_TEMPLATES))
            addTool(new TemplateTool());
        
        /* UNDO */
        if (OnyxApp.testMode() && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_UNDO))
            addTool(new UndoTool());
        
	}
	
	/**
	 * Update tool objects
	 */
	public void updateTools() {
		// Calling addTool again on tools already in the list adds no duplicates; it only renews
		// each tool's proxy before all proxies are updated.
		for (ITool tool:toolList)
			addTool(tool);
		
		toolProxyManager.updateProxies();
	}
	
	/**
	 * Add tool to tool list and update corresponding tool proxy if it exists
	 * @param tool the tool to add
	 */
	private void addTool(ITool tool) {
		
		if (tool != null) {
			// The tool list is a synchronized collection, but the contains-then-add pair is not
			// atomic.
			if (!toolList.contains(tool))
				toolList.add(tool);
			
			toolProxyManager.addProxy(tool);
		}
	}

	/**
	 * Set the active sources, source pages and source tiles in the tools that accept them
	 * @param sources The active sources
	 * @param sourcePages The active source pages
	 * @param sourceTiles The active source tiles
	 */
	public void setActiveEntities(Collection<ISource> sources, Collection<ISourcePage> sourcePages, Collection<ISourceTile> sourceTiles) {
		// A tool may implement several accepter interfaces and then gets every matching
		// collection.
		for (ITool tool:toolList) {
			if (tool instanceof ISourceAccepter) ((ISourceAccepter)tool).setSources(sources);
			if (tool instanceof ISourcePageAccepter) ((ISourcePageAccepter)tool).setSourcePages(sourcePages);
			if (tool instanceof ISourceTileAccepter) ((ISourceTileAccepter)tool).setSourceTiles(sourceTiles);
		}
	}
	
}
