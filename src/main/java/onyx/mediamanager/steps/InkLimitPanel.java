/*
 * Abstract base for the four ink-limit editor cards: each keeps the parent step and must convert
 * between its controls and an InkLimit and adjust its ranges to a channel count.
 */
package onyx.mediamanager.steps;

import java.awt.LayoutManager;

import onyx.framework.controls.TransPanel;
import onyx.mediamanager.cms.inklimit.InkLimit;

public abstract class InkLimitPanel extends TransPanel {
	private static final long serialVersionUID = -5794913398118891563L;
	final InkLimitsSwatchStep swatchStep;

	public InkLimitPanel(InkLimitsSwatchStep swatchStep) {
		super();
		this.swatchStep = swatchStep;
	}
	
	public InkLimitPanel(InkLimitsSwatchStep swatchStep, LayoutManager mgr) {
		super(mgr);
		this.swatchStep = swatchStep;
	}
	
	public abstract void setLimit(InkLimit limit);
	public abstract InkLimit getLimit();
	public abstract void setChannels(int numChannels);
}
