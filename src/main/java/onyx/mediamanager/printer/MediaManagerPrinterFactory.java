/*
 * Supplies printer, media group, media and mode objects as their Workflow subclasses. Each of
 * these implements TreeNode, and their tree methods return null for any child that is not such a
 * subclass.
 */
package onyx.mediamanager.printer;

import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.impl.basic.BasicPrinterFactory;

/**
 * Creates printer objects.
 */
public class MediaManagerPrinterFactory extends BasicPrinterFactory {

	public IPrinter createPrinter(String name) {
		return new WorkflowPrinter(name);
	}

	public IMedia createMedia(String name, IMediaGroup mediagroup) {
		return new WorkflowMedia(name, mediagroup);
	}

	public IMediaGroup createMediaGroup(String name, IPrinter printer) {
		return new WorkflowMediaGroup(name, printer);
	}

	@Override
	public IMode createMode(String name, IMedia media) {
		return new WorkflowMode(name, media);
	}
}
