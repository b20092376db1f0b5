/*
 * Base for named cutter settings: the name backs getName and toString, and two transient UI
 * helpers are rebuilt by initTransients.
 */
package onyx.cutter.impl;

import onyx.cutter.ICutterSetting;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.VisualProxyManager;

public abstract class AbstractCutterSetting implements ICutterSetting {
	protected String settingName;

	/**
	 * Transient fields are skipped by Java serialization, so they are null after deserialization
	 * until initTransients runs.
	 */
	protected transient VisualProxyManager proxyManager;
	protected transient IActiveObjectDelegate activeDelegate;

	public String getName() {
		return settingName;
	}

	public void setName(String name) {
		settingName = name;
	}

	public String toString() {
		return this.getName();
	}

	public void initTransients() {
		proxyManager = new VisualProxyManager();
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}
}
