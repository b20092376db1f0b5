/*
 * Keeps a registry of visual proxies and ties each proxy's connections to whether its component is
 * displayable. addProxy registers a proxy once, calls updateProxy(null) on it and listens for
 * hierarchy changes on its component. When that component becomes displayable, the proxy's list
 * item connects it to menu, toolbar and shortcut sites found among its ancestors. When the
 * component stops being displayable, the item disconnects and is dropped. updateProxies hands a
 * host object to every registered proxy through a SwingExecutor, and a static monitor mirrors the
 * registry when debug monitoring is enabled.
 */
package onyx.framework.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.utils.SwingExecutor;

public class VisualProxyManager implements HierarchyListener {

	ArrayList<VisualProxyListItem> proxyList;
	/**
	 * Set when an update is scheduled and cleared when the callback runs, so repeated
	 * updateProxies calls before then schedule one pass.
	 */
	AtomicBoolean isUpdating = new AtomicBoolean(false);
	
	public VisualProxyManager() {
		proxyList = new ArrayList<VisualProxyListItem>();
	}

	public IVisualProxy[] getProxies(){
		IVisualProxy[] proxies = new IVisualProxy[proxyList.size()];
		Object[] a = new Object[proxies.length];
		proxyList.toArray(a);
		
		int i = 0;
		for(Object x: a){
			if(x instanceof VisualProxyListItem){
				proxies[i++] = ((VisualProxyListItem) x).proxy;
			}
		}
		return proxies;
	}

	public void clearProxies(){
		proxyList.clear();
	}
	
	/**
	 * Matches by identity, not equals, so a distinct but equal proxy counts as new.
	 */
	public boolean contains(IVisualProxy proxy){
		for(VisualProxyListItem x:proxyList){
			if(x.proxy==proxy){
				return true;
			}
		}
		return false;
	}
	
	public JComponent addProxy(IVisualProxy proxy) {
		
		// An already registered proxy is not listed, updated or given a second listener; its
		// component is just returned.
		if(contains(proxy)){
			return proxy.getComponent();
		}
		
		VisualProxyListItem li=new VisualProxyListItem(proxy);
		proxyList.add(li);
		if(proxyMonitor!=null) proxyMonitor.proxyAdded(li);

		proxy.updateProxy(null);
		proxy.getComponent().addHierarchyListener(this);
		return proxy.getComponent();
	}

	public void updateProxies(final Object host) {
		
		// An empty registry schedules nothing and leaves isUpdating untouched.
		if(proxyList.size() == 0) return;
		
		if(!isUpdating.get()){
			isUpdating.set(true);
			
			new SwingExecutor(){
				@Override
				public void performOnSwingThread() {
					isUpdating.set(false);
					for (int i = 0; i < proxyList.size(); i++) (proxyList.get(i)).proxy.updateProxy(host);
				}
			};
		}
	}
	
	public int size(){
		return proxyList.size();
	}
	
	public void updateProxies(){
		updateProxies(null);
	}
	
	private IVisualProxy removeProxy(Component component) {
		VisualProxyListItem li;
		if((li=findProxyItem(component))!=null){
			proxyList.remove(li);
			if(proxyMonitor!=null) proxyMonitor.proxyRemoved(li);
			return li.proxy;
		}
		return null;
	}
	
	private VisualProxyListItem findProxyItem(Component component){
		for (int i = 0; i < proxyList.size(); i++) {
			VisualProxyListItem li=proxyList.get(i);
			// Lookup is by component identity, and the first matching item wins.
			if (component == li.proxy.getComponent()) return li;
		}
		return null;
	}

	private void proxyAddedToContainer(Component component) {
		VisualProxyListItem li;
		if((li=findProxyItem(component))!=null){
			li.connectProxy();
		}
	}

	private void proxyRemovedFromContainer(Component component) {
		VisualProxyListItem li;
		if((li=findProxyItem(component))!=null){
			li.disconnectProxy();
		}
		// The item also leaves the registry, so a component shown again later is not reconnected
		// unless its proxy goes through addProxy again.
		removeProxy(component);	
	}

	private static VisualProxyMonitor proxyMonitor=null;	
	static {
			if(DebugMonitor.debugMonitoringEnabled()){
				proxyMonitor=new VisualProxyMonitor();
		}
	}
	
	@Override
	public void hierarchyChanged(HierarchyEvent e) {
		// Only displayability changes act; other hierarchy events have no effect.
		if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0 && e.getComponent().isDisplayable()==true) proxyAddedToContainer(e.getComponent());
		if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0 && e.getComponent().isDisplayable()==false) proxyRemovedFromContainer(e.getComponent());
	}

	static class VisualProxyListItem {

		private final String displayName;
		public final IVisualProxy proxy;
		private ApplicationConnectionSites connectionSites;
		
		public VisualProxyListItem(IVisualProxy proxy){
			this.proxy=proxy;
			connectionSites=null;
			// Makes nested class names readable in the monitor list, e.g. a.Outer$Inner shows as
			// a.Outer  ---  Inner.
			displayName=proxy.getClass().getName().replace("$", "  ---  ");
		}
		
		public void connectProxy() {
				
			// Proxies without IVisualProxyConnected have no sites to connect to.
			if(!(proxy instanceof IVisualProxyConnected)) return;
			final IVisualProxyConnected cp=(IVisualProxyConnected)proxy;
			
			// Clears this proxy's menus, buttons and shortcuts from any earlier sites before
			// looking the sites up again.
			disconnectProxy();
		
			
			//LOOK FOR MENU AND TOOL BAR SITES
			IMenuSite menuSite = null;
			IToolbarSite toolbarSite = null;
			IShortcutSite shortcutSite = null;
			
			Component comp=proxy.getComponent();
			// Walks from the component itself up through its parents; the nearest match of each
			// kind is kept because later matches are ignored once a site is set.
			do{
				if(menuSite == null && comp instanceof IMenuSite) menuSite = (IMenuSite)comp;
				if(toolbarSite == null && comp instanceof IToolbarSite) toolbarSite= (IToolbarSite)comp;
				if(shortcutSite == null && comp instanceof IShortcutSite) shortcutSite = (IShortcutSite)comp;
			} while((comp=comp.getParent())!=null);	
			
			connectionSites=new ApplicationConnectionSites(menuSite, toolbarSite, shortcutSite);
			cp.connectToApplication(connectionSites);

		}
		
		@Override
		public String toString(){
			return displayName;
		}
		
		public void disconnectProxy() {
			if(connectionSites!=null){
				if(connectionSites.menuSite!=null) connectionSites.menuSite.removeMenus(proxy);
				if(connectionSites.toolbarSite!=null) connectionSites.toolbarSite.removeToolbarButtons(proxy);
				if(connectionSites.shortcutSite!=null) connectionSites.shortcutSite.removeShortcuts(proxy);
			}
		}

	}

	static class VisualProxyMonitor{

		final DefaultListModel<Object> listModel=new DefaultListModel<Object>();
		
		public VisualProxyMonitor(){
			JPanel contentPanel=new JPanel(new BorderLayout(5, 5));
			contentPanel.add(new JScrollPane(new JList<Object>(listModel)), BorderLayout.CENTER);
			DebugMonitor.addMonitor(contentPanel, "Visual Proxies");
		}
		
		public void proxyAdded(final Object o) {
			final Object o2=o;
			// Model changes are posted to the event dispatch thread, since the manager's caller
			// may be on another thread.
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					listModel.addElement(o2);
				}});
		}
		
		public void proxyRemoved(final Object o) {
			final Object o2=o;
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					listModel.removeElement(o2);
				}});
		}
	}
}
