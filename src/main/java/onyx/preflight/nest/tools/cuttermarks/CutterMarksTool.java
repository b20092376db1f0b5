/*
 * Shows a panel with the editing proxy of the page manager's current cutter constraints, or a "no
 * cutter" label when there are none. The constructor reads the constraints once and sets a
 * transparent BorderLayout. Each updateProxy call fetches the constraints again, clears the panel
 * and adds the proxy in the centre. If no proxy is cached yet, it creates one on demand.
 */
package onyx.preflight.nest.tools.cuttermarks;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

import onyx.core.util.ITool;
import onyx.cutter.CutterConstraints;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.PageManager;

@LanguageResourceKey("preflight/cuttermarks")
public class CutterMarksTool extends JPanel implements ITool
{
	private static final long serialVersionUID = -723978044806603136L;
	
	VisualProxyManager proxyManager = new VisualProxyManager();
	PageManager pageManager;
	CutterConstraints cutterConstraints = null;
	public CutterMarksTool(PageManager pageManager)
	{
		this.pageManager = pageManager;
		
		cutterConstraints = pageManager.getCutterConstraints();
		initializeUI();
	}
	
	@Override
	public String getToolName()
	{
		return getString("cutter_marks_tool_name");
	}

	@Override
	public ImageIcon getToolIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(),"images/cut_small.png"); 
	}
	@Override
	public JMenu getToolMenu()
	{
		return null;
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public void updateProxy(Object object)
	{
		CutterConstraints cc = pageManager.getCutterConstraints();
		
		// The field ends up holding the page manager's current constraints. An existing instance
		// that equals them is kept, so its cached proxy is reused. Because x.equals(null) is
		// false, a null result replaces a non-null field with null.
		if (cutterConstraints != null){
			if(!cutterConstraints.equals(cc))cutterConstraints = cc;
		}else{
			if(cc != null)cutterConstraints = cc;
		}
		
		// Clearing first makes each refresh show exactly one child, the proxy or the label,
		// instead of piling them up.
		this.removeAll();
		
		if (cutterConstraints != null){
			
			JComponent proxy;
			
			if (cutterConstraints.getProxy() == null) {
				// A proxy is created only when the constraints have none cached. If createProxy
				// also returns null, the panel stays empty.
				proxy = cutterConstraints.createProxy(null, null);
			}
			else {
				proxy  = cutterConstraints.getProxy();
			}
			if (proxy != null){
				this.add(proxy,BorderLayout.CENTER);
			}
		}else{
			//no cutter is selected
			this.add(new JLabel(getString("no_cutter")));
		}
	}
	private void initializeUI()
	{
		this.setLayout(new BorderLayout());
		this.setOpaque(false);
	}
	

	
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(CutterMarksTool.class, key);
	}



	
	

}
