/*
 * Keeps a PlanarImage available while writing it to a tiled, LZW-compressed, little-endian TIFF
 * file, and later serves a copy read back from that file. The constructor hands the image to a
 * Worker whose work message builds the TIFF writer and its metadata, and attaches a progress
 * listener. That listener and the store share the mutable fields state, percent, cm, sm and
 * imageWriter. The listener moves state to SAVING and then COMPLETE, and getImage picks the
 * in-memory image or the file copy from that state.
 */
package onyx.framework.media;

import com.sun.media.imageio.plugins.tiff.TIFFImageWriteParam;
import com.sun.media.imageioimpl.common.BogusColorSpace;
import com.sun.media.imageioimpl.common.SimpleCMYKColorSpace;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi;
import com.sun.media.imageioimpl.plugins.tiff.TIFFStreamMetadata;

import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.IStatusMessage;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.media.jai.TIFFIIOMetadataAdapter;
import onyx.framework.utils.ImageDimension;

public class ImageStore {

	/**
	 * READY is set when the worker is built, SAVING and COMPLETE come from the writer listener,
	 * CANCELLED from cancel(), and FAILED from an IO error in the worker.
	 */
	public enum State {INITIALIZED, SAVING, READY, COMPLETE, CANCELLED, FAILED}

	/**
	 * image is the caller's in-memory source; loaded holds the last copy read back from the TIFF
	 * file by getImage.
	 */
	private PlanarImage image, loaded;
	private ImageDimension size;

	File imgLocation;
	Worker toSaveWorker;
	TIFFImageWriter imageWriter;

	State state = State.INITIALIZED;
	/**
	 * Last whole percentage reported by the writer, in the range 0 to 100.
	 */
	float percent;
	/**
	 * cm and sm are captured from the source image by performWork so getImage can read the file
	 * back with the same layout and data type.
	 */
	ColorModel cm;
	SampleModel sm;

	private IStatusListener[] listeners;

	private static File storeRoot = new File(System.getProperty("java.io.tmpdir"));

	public ImageStore(PlanarImage img, ImageDimension size) {
		this(img, size, null, null);
	}

	public ImageStore(PlanarImage img, ImageDimension size,
			IStatusListener[] listeners) {
		this(img, size, null, listeners);
	}

	public ImageStore(PlanarImage img, ImageDimension size, File saveFile,
			IStatusListener[] listeners) {

		this.image = img;
		this.size = size;
		this.listeners = listeners;

		if (saveFile != null) {
			imgLocation = saveFile;
		} else {
			// Without a save file the name is the image hash code under storeRoot, so two images
			// with equal hash codes map to the same file and the later save deletes the earlier
			// one.
			imgLocation = new File(storeRoot, img.hashCode() + ".tiff");
		}

		// Only builds the Worker; the TIFF is written when that Worker runs
		// ImageSaveWorker.performWork.
		save();
	}

	public PlanarImage getImage() {

		// After a finished save, each call rereads the file and replaces loaded; an IOException
		// yields null rather than the in-memory image.
		if (state == State.COMPLETE) {

			try {
				// Create an ImageLayout for the read operation
				ImageLayout layout = new ImageLayout();
				if (sm != null)
					layout.setSampleModel(sm);
				if (cm != null)
					layout.setColorModel(cm);

				RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT,
						layout);


				RenderedOp op = ImageRead.read(imgLocation, null, hints);

				// Falls back to byte samples when performWork never ran; otherwise Format converts
				// the read image back to the source's data type.
				int dataType = DataBuffer.TYPE_BYTE;
				if (sm != null)
					dataType = sm.getDataType();

				ParameterBlockJAI pb = new ParameterBlockJAI("Format");

				pb.setSource(op, 0);
				pb.setParameter("dataType", dataType);
				loaded = JAI.create("Format", pb, hints);

			} catch (IOException e) {
				return null;
			}

			return loaded;

		} else if (state == State.SAVING || state == State.CANCELLED || state == State.READY){
			// Until the file is complete or if it was cancelled, the original image is still valid
			// and is returned directly; INITIALIZED and FAILED give null.
			return this.image;
		}

		return null;
	}

	private void save() {
		state = State.READY;
		toSaveWorker = new Worker(new ImageSaveWorker(this, image, size));

		if( listeners != null) {
			for(IStatusListener i : listeners)
				toSaveWorker.addStatusListener(i);
		}
	}

	/**
	 * Does nothing until performWork has created the writer. CANCELLED is set before abort so
	 * writeAborted reports "Store cancelled." instead of "Store failed."
	 */
	public void cancel() {
		if(imageWriter != null) {
			state = State.CANCELLED;
			imageWriter.abort();
			imageWriter.dispose();
		}
	}

	/**
	 * A path that is missing or not a directory is silently ignored; the new root applies only to
	 * stores constructed afterwards.
	 */
	public static void setImageStoreRoot(File root) {
		if( root.exists() && root.isDirectory() )
			storeRoot = root;
	}

	/**
	 * Logs the status of the store operation by continuously sending messages to the worker.
	 */
	static class ImageSaveListener implements IIOWriteProgressListener {
		final ImageStore store;
		private float percentDone;
		private long start;

		ImageSaveListener(ImageStore store) {
			this.store = store;
		}

		@Override
		public void imageStarted(ImageWriter source, int imageIndex) {
			this.store.state = State.SAVING;
			start = System.currentTimeMillis();
		}

		@Override
		public void imageProgress(ImageWriter source, float percentageDone) {
			// Progress is truncated to a whole percent and sent only when that value changes. For
			// example, 42.7 becomes 42 and is sent as 0.42; values below 1 match the initial 0 and
			// send nothing.
			if (percentDone != (int) percentageDone) {
				percentDone = (int) percentageDone;
				store.percent = percentDone;
				if (store.toSaveWorker != null)
					this.store.toSaveWorker.sendStatus(new PercentDoneMessage(store.percent / 100));
			}
		}

		@Override
		public void imageComplete(ImageWriter source) {
			this.store.state = State.COMPLETE;
			if (store.toSaveWorker != null)
				this.store.toSaveWorker.sendStatus(new StoreFinishedMessage(System.currentTimeMillis() - start));
		}

		@Override
		public void thumbnailStarted(ImageWriter source, int imageIndex, int thumbnailIndex) {
		}

		@Override
		public void thumbnailProgress(ImageWriter source, float percentageDone) {
		}

		@Override
		public void thumbnailComplete(ImageWriter source) {
		}

		@Override
		public void writeAborted(ImageWriter source) {
			String message;
			if (this.store.state == State.CANCELLED)
				message = "Store cancelled.";
			else
				message = "Store failed.";

			if (store.toSaveWorker != null) {
				// The worker is cancelled before the failure message is sent; with no worker the
				// abort is only silent.
				this.store.toSaveWorker.cancel();
				this.store.toSaveWorker.sendStatus(new StoreFailedMessage(message));
			}
		}

	}

	/**
	 * Sets up the appropriate writer for an image and adds a IIOWriteProgressListener to relay
	 * status of image saving process.
	 */
	static class ImageSaveWorker implements IWorkMessage {

		PlanarImage toSave;
		ImageDimension toSaveSize;
		final ImageStore store;

		public ImageSaveWorker(ImageStore store, PlanarImage toSave, ImageDimension toSaveSize) {
			this.store = store;

			this.toSave = toSave;
			this.toSaveSize = toSaveSize;
		}

		@Override
		public void performWork(Worker worker) {

			// Obtain an appropriate ImageWriter for a TIFF image.

			store.sm = toSave.getSampleModel();
			store.cm = toSave.getColorModel();
			store.imageWriter = new TIFFImageWriter(new TIFFImageWriterSpi());

			// An existing file at the target path is removed before the new stream is opened.
			if (store.imgLocation.exists())
				store.imgLocation.delete();

			ImageOutputStream ios = null;

			try {
				ios = ImageIO.createImageOutputStream(store.imgLocation);
			} catch (IOException e) {
				worker.sendStatus(new StoreFailedMessage("Unable to open file for saving: "
						+ store.imgLocation + " [" + e.getMessage() + "]"));
				store.state = State.FAILED;
				return;
			}

			store.imageWriter.setOutput(ios);

			TIFFImageWriteParam param = new TIFFImageWriteParam(
					Locale.US);
			param.setCompressionMode(TIFFImageWriteParam.MODE_EXPLICIT);
			// Pixels are written as LZW-compressed 64 by 64 tiles, with both tile offsets at 0.
			param.setCompressionType("LZW");
			param.setTilingMode(TIFFImageWriteParam.MODE_EXPLICIT);
			param.setTiling(64, 64, 0, 0);

			IIOMetadata baseline = store.imageWriter.getDefaultImageMetadata(
					new ImageTypeSpecifier(
							toSave.getColorModel(), toSave.getSampleModel()),
					param);

			TIFFIIOMetadataAdapter adapter = new TIFFIIOMetadataAdapter(baseline);
			// The adapter edits the baseline metadata object, and adapter.save() below must run
			// before baseline is passed to IIOImage.
			adapter.setBitsPerSample(toSave.getColorModel().getComponentSize());

			ColorSpace cs;
			if( (cs =  toSave.getColorModel().getColorSpace()) instanceof OnxColorSpace
					|| cs instanceof SimpleCMYKColorSpace
					|| cs instanceof BogusColorSpace) {

				// 5 = photometric interpretation "separated"
				adapter.setPhotometricInterpretation(5, "Separated");
				// Within the separated branch, SimpleCMYKColorSpace or CMYKColorSpace are tagged
				// as a CMYK ink set. Any other colour space stores one ink name per colour-space
				// component, taken from getName.
				if( cs instanceof SimpleCMYKColorSpace
						|| cs instanceof CMYKColorSpace)
					adapter.setInkSet(1, "CMYK");
				else {
					adapter.setInkSet(2, "Not CMYK");
					String[] component = new String[cs.getNumComponents()];
					for(int i = 0; i < cs.getNumComponents(); i++)
						component[i] = cs.getName(i);
					adapter.setInkNames(component);
				}

			}

			// 1 = chunky planar configuration
			adapter.setPlanarConfiguration(1,
					"Chunky");
			adapter.setSoftware("Onyx Graphics");
			// The ink count is the sample model's band count, whatever the colour space.
			adapter.setNumberOfInks(toSave.getSampleModel().getNumBands());
			// Resolution values are written as given, labelled inches by the unit set next.
			adapter.setResolution(toSaveSize.getResolution().getResX(),toSaveSize.getResolution().getResY());
			// 2 = resolution unit inch
			adapter.setResolutionUnit(2);
			adapter.save();

			IIOImage ii = new IIOImage(toSave, null, baseline);
			TIFFStreamMetadata metadata = new TIFFStreamMetadata();
			// Stream metadata forces little-endian byte order and is converted into the writer's
			// own format with the same parameters.
			metadata.byteOrder=ByteOrder.LITTLE_ENDIAN;
			IIOMetadata streamMetadata=store.imageWriter.convertStreamMetadata(metadata,param);



			// The listener is added just before write so that its state changes and messages
			// follow this single write call.
			store.imageWriter.addIIOWriteProgressListener(new ImageSaveListener(store));
			try {
				store.imageWriter.write(streamMetadata, ii, param);
				ios.flush();
				ios.close();
			} catch (IOException e) {
				store.state = State.FAILED;
				worker.sendStatus(new StoreFailedMessage(
						"Unable to write to image: " + store.imgLocation + " [" + e.getMessage() + "]"));
			} finally {
				// Runs on success and on failure, so the writer is released after every write
				// attempt.
				store.imageWriter.abort();
				store.imageWriter.dispose();
				store.imageWriter.reset();
			}

		}

	}

	/**
	 *  Percent done statuses (status change rate should be modulated by parents)
	 *
	 */
	public static class PercentDoneMessage implements IStatusMessage {
		/**
		 * Fraction between 0 and 1, already divided by 100 by the listener.
		 */
		float percentage;

		public PercentDoneMessage(float percentage) {
			this.percentage  = percentage;
		}

		public float getPercentage() {
			return percentage;
		}

		@Override
		public String getStatusMessage() {
			// The text is a fixed label, so receivers must call getPercentage for the value.
			return "PercentMessage";
		}


	}

	/**
	 *	Message for failed store
	 *
	 */
	public static class StoreFailedMessage implements IStatusMessage {
		String failMessage;

		public StoreFailedMessage(String failMessage) {
			this.failMessage = failMessage;
		}

		/**
		 * With no text, getStatusMessage falls back to "Failed".
		 */
		public StoreFailedMessage() {
		}

		@Override
		public String getStatusMessage() {

			if( failMessage != null)
				return failMessage;
			return "Failed";
		}
	}

	/**
	 *	Message for store completed (conveys data on image store completed)
	 *
	 */
	public static class StoreFinishedMessage implements IStatusMessage {
		/**
		 * Milliseconds from the writer's image start to image completion.
		 */
		private long elapsed;

		public StoreFinishedMessage(long t) {
			this.elapsed = t;
		}

		public long getStoreTime() {
			return elapsed;
		}

		@Override
		public String getStatusMessage() {
			return "Completed storing image, store time: " + elapsed + "ms.";
		}
	}

}
