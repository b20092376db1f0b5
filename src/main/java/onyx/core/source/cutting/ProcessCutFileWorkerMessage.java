/*
 * Turns traced paths into the generated cut file. It drops paths smaller than the generator's
 * smallest size, optionally drops inner paths, smooths what remains and puts the result in a
 * single layer of the given cut file. The size and smoothing settings are read from the generator
 * when the work runs, while removeInner is fixed at construction.
 */
package onyx.core.source.cutting;

import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutpath.PathNormalizer;
import onyx.cutfile.ICutPath;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;

class ProcessCutFileWorkerMessage implements IWorkMessage {

	LinkedList<ICutPath> paths;
	boolean removeInner;
	CutFile cutFile;
	final CutPathGenerator generator;

	public ProcessCutFileWorkerMessage(CutPathGenerator generator, CutFile cutfile, LinkedList paths, boolean removeInner) {
		this.generator = generator;
		this.cutFile = cutfile;
		this.paths = paths;
		this.removeInner = removeInner;
	}

	public void performWork(Worker worker) {
		worker.sendStatus(new ProcessCutFileStatus(this));
		// Filtering works on a new list, so the list passed in keeps its members.
		LinkedList<ICutPath> copy = new LinkedList<ICutPath>(paths);

		LinkedList<ICutPath> normalizedPaths = PathNormalizer.removeSmallerThan(generator.smallestPathSize, generator.smallestPathSize, copy);
		if (removeInner) {
			normalizedPaths = PathNormalizer.removeInnerPaths(normalizedPaths);
		}
		normalizedPaths = PathNormalizer.normalizeCutPaths(generator.smoothingDrift, normalizedPaths);

		if (normalizedPaths != null) {
			CutLayer layer = new CutLayer(generator.getString("generated_layer"));
			for (ICutPath path : normalizedPaths)
				layer.addPath(path);
			cutFile.addLayer(layer);
		}

		// The cut file is stored even when normalization returned null, in which case it has no
		// generated layer.
		generator.acceptedCutFile = cutFile;
	}
}
