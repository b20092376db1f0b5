package onyx.preflight.job;

import java.util.concurrent.Future;

import onyx.core.process.IRipable;
import onyx.core.sourceimage.ISourceImage;

/**
 * Holds one ripable with the page numbers it needs and the pending load of their source images;
 * the future must be resolved before ripping.
 */
class PageManager$RipPrintCutTask$LoadRipData
	{
		final IRipable ripable;
		final int [] pageNums;
		final Future<ISourceImage[]> future;
		final PageManager$RipPrintCutTask ripPrintCutTask;
		
		public PageManager$RipPrintCutTask$LoadRipData(PageManager$RipPrintCutTask task, IRipable ripable, int[] pageNums, Future<ISourceImage[]> future)
		{
			super();
			this.ripPrintCutTask = task;
			this.ripable = ripable;
			this.pageNums = pageNums;
			this.future = future;
		}
	}
