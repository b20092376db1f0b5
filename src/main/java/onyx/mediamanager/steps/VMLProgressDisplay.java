package onyx.mediamanager.steps;

import onyx.framework.controls.dialogs.IndeterminateProgressDisplay;

/**
 * A progress display for the media library step. Extend this to
 * perform background tasks that manipulate the media library.
 */
abstract class VMLProgressDisplay extends IndeterminateProgressDisplay {
	final ViewMediaLibraryStep step;
	
    VMLProgressDisplay(ViewMediaLibraryStep st,String t) {
		super(st.stepUI, t);
		step = st;
    }
    
	/**
	 * Only passes on to the superclass.
	 */
	protected void done() {
		super.done();
	}
}
