/*
 * Builds the job work panel. A horizontal split pane holds the tools proxy on the left and the
 * preview on the right. When the security provider supports presets, the preview is nested in a
 * second split pane beside the preset tool. Each divider position is written to an application
 * property whenever it changes and read back here, so a later construction restores the layout.
 * The printer manager proxy sits below, and arrow, Home and End keys are unbound from the outer
 * split pane.
 */
package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import onyx.framework.controls.RaisedSplitPaneUI;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;

public class WorkJobUI extends JPanel implements IVisualProxy
{

	private static final long serialVersionUID = 6716800818199619060L;

	private Component toolComponent=null;
	private Component previewComponent=null;
	private Component bottomComponent=null;
		
	/**
	 * Constructs the "Work Job" user interface. This comprises a split pane
	 * with the tools on the left and the preview (plus the preset tool, if
	 * supported) on the right, with the printer manager below
	 */
	public  WorkJobUI(final PageManager pm)
	{
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder());
		final JSplitPane pane = new JSplitPane();
		// This also fires for the programmatic setDividerLocation call further down, so the stored
		// value is rewritten even by the initial placement.
		pane.addPropertyChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        if(evt.getPropertyName().equals("dividerLocation")) {
                            OnyxApp.setProperty("divider_location", Integer.toString(pane.getDividerLocation()));
                        }	                        
                    }
                });
		pane.setBorder(BorderFactory.createEmptyBorder());
		pane.setOneTouchExpandable(true);	
		JobInputMap.applyInputMap(this, pm, pane);
		pane.setUI(new RaisedSplitPaneUI(pane));
		this.toolComponent = pm.createProxy(PageManager.UI_TOOLS, UIType.UI_NORMAL);
		// The preview is created before the feature check because both branches place it, either
		// directly or inside the nested pane.
		this.previewComponent = pm.createProxy(PageManager.PREVIEW_UI, UIType.UI_NORMAL);		
		pane.setLeftComponent(this.toolComponent);
		
		// Only with preset support does the right side become a second split pane; otherwise the
		// preview fills it alone.
		if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_PRESETS)) {
			final JSplitPane rightPane = new JSplitPane();
			rightPane.addPropertyChangeListener(new PropertyChangeListener() {
                            @Override
                            public void propertyChange(PropertyChangeEvent evt) {
                                if(evt.getPropertyName().equals("dividerLocation")) {
                                    OnyxApp.setProperty("right_divider_location", Integer.toString(rightPane.getDividerLocation()));
                                }	                        
                            }
                        });
			rightPane.setBorder(BorderFactory.createEmptyBorder());
			rightPane.setOneTouchExpandable(true);
			// A weight of 1.0 gives all extra width to the preview, so the preset tool keeps its
			// width when the window grows.
			rightPane.setResizeWeight(1.0);
			rightPane.setUI(new RaisedSplitPaneUI(rightPane));        
			rightPane.setLeftComponent(this.previewComponent);
			rightPane.setRightComponent(pm.createProxy(PageManager.UI_PRESET_TOOL, UIType.UI_NORMAL));
			pane.setRightComponent(rightPane);
			
			// Zero doubles as "nothing saved", so the nested divider keeps the split pane's
			// default position until a non-zero value is stored.
			final String dividerLocation = OnyxApp.getProperty("right_divider_location", Integer.toString(0));
			if(Integer.valueOf(dividerLocation) != 0) {
				rightPane.setDividerLocation(Integer.valueOf(dividerLocation));
			}			
		} else {
			pane.setRightComponent(this.previewComponent);		
		}
		
		// The fallback is the tool panel's minimum width plus 100, capped at 325. For example, a
		// minimum width of 180 gives 280, and one of 260 gives 325. It applies only when no
		// "divider_location" property exists.
		final String dividerLocation = OnyxApp.getProperty("divider_location", Integer.toString(Math.min(325, pane.getLeftComponent().getMinimumSize().width+100)));
		pane.setDividerLocation(Integer.valueOf(dividerLocation));
		
		this.bottomComponent = pm.createProxy(PageManager.UI_PRINTER_MANAGER, UIType.UI_NORMAL);	

		this.add(pane, BorderLayout.CENTER);
		// In the SOUTH slot the printer manager keeps its preferred height, and the split pane
		// takes the remaining space.
		this.add(this.bottomComponent, BorderLayout.SOUTH);
		
		// Keep the split pane from consuming the navigation keys.
		InputMap inputMap = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Mapping to "none" leaves these keys with no split pane action while focus is inside
		// either child.
		inputMap.put(KeyStroke.getKeyStroke("LEFT"), "none");
		inputMap.put(KeyStroke.getKeyStroke("RIGHT"), "none");
		inputMap.put(KeyStroke.getKeyStroke("UP"), "none");		
		inputMap.put(KeyStroke.getKeyStroke("DOWN"), "none");		
		inputMap.put(KeyStroke.getKeyStroke("HOME"), "none");		
		inputMap.put(KeyStroke.getKeyStroke("END"), "none");		
	}

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void updateProxy(Object obj) {
        
    }	
}
