package onyx.preflight.nest;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import onyx.core.util.ITool;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.VisualProxyManager;
import onyx.preflight.job.PageManager;
import onyx.preflight.nest.tools.INestTool;
import onyx.preflight.nest.tools.cutlayers.SourceCutLayersTool;
import onyx.preflight.nest.tools.cuttermarks.CutterMarksTool;
import onyx.preflight.nest.tools.layout.LayoutTool;
import onyx.preflight.nest.tools.settings.SettingsTool;

/**
 * This class is responsible for managing the tools needed for all nesting operations using its 'updateTools'
 * operation.
 */
public class NestToolManager
{
  /**
   * The manager of all abstract visual ui proxies.
   */
  private VisualProxyManager proxyManager = new VisualProxyManager();
  
  /**
   * The manager which handles all page based operations.
   */
  private PageManager pageManager;
  
  /**
   * The collection of nest tools.
   */
  private Collection<ITool> pageTools;
  
  /**
   * Creates a new instance.
   */
  private NestToolManager()
  {
    // Synchronized so single add or iterate calls are guarded; iterating in updateTools does not
    // take the collection's own lock.
    pageTools = Collections.synchronizedCollection(new LinkedList<ITool>());
  }
  
  /**
   * Creates a new instance.
   * 
   * @param pageManager The manager which handles all page based operations.
   */
  public NestToolManager(PageManager pageManager)
  {
    this();
    
    this.pageManager = pageManager;
    
    createTools();
  }
  
  /**
   * Creates all nest tools.
   */
  private void createTools()
  {
    pageTools.add(new SettingsTool(pageManager));
    pageTools.add(new LayoutTool(pageManager));

    // The cutter marks tool exists only when the security provider allows the flatbed layout
    // feature.
    if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_FLATBED))
      pageTools.add(new CutterMarksTool(pageManager));
    
    // The source cut layers tool also needs test mode; it takes the page manager's cut job instead
    // of the page manager.
    if (OnyxApp.testMode() && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_FLATBED))
      pageTools.add(new SourceCutLayersTool(pageManager.getCutJob()));

    // Runs once after every tool is created, so each INestTool refreshes and gets a proxy before
    // first use.
    updateTools();
  }
  
  /**
   * Updates all tools.
   */
  public void updateTools()
  {
    // Only INestTool instances are refreshed, but every tool is added to the proxy manager each
    // call, so repeat calls add the same tools again.
    for(ITool tool : pageTools)
    {
      ITool currentTool = tool;
      
      if (currentTool instanceof INestTool)
      {
        INestTool nestTool = (INestTool)tool;
        nestTool.updateTool();
      }

      proxyManager.addProxy(currentTool);
    }

    proxyManager.updateProxies();
  }
  
  /**
   * @return The collection of nest tools.
   */
  public Collection<ITool> getTools()
  {
    // Returns a copy so callers can iterate or change it without touching the managed collection.
    return new LinkedList<ITool>(pageTools);
  }
}
