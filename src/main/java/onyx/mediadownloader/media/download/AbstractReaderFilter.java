/*
 * Base for sinks that take a response in chunks. Each chunk is counted through incrementPartsRead,
 * which also moves an optional progress bar, and is then written to the wrapped output stream with
 * write. close releases that stream.
 */
package onyx.mediadownloader.media.download;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JProgressBar;

/**
 * Abstract filter for reading web site response
 *
 */
public abstract class AbstractReaderFilter implements IReaderStatus {

	final OutputStream stream;

	/**
	 * Running total of parts read, seeded by the constructor and grown by each increment.
	 */
	private long curParts;
	private JProgressBar bar;

	public AbstractReaderFilter(OutputStream stream) {
		this.stream = stream;
	}

	public AbstractReaderFilter(OutputStream stream, JProgressBar bar, long curParts) {
		this(stream);
		this.bar = bar;
		this.curParts = curParts;
	}

	public AbstractReaderFilter(JProgressBar bar, long curParts) {
		this(null, bar, curParts);
	}

	@Override
	public void incrementPartsRead(final long byteIncr) {
		this.curParts += byteIncr;
		if (bar != null) {
			// The long total is narrowed to int for the bar.
			bar.setValue((int) this.curParts);
			bar.invalidate();
			bar.repaint();
		}
	}

	@Override
	public long getCurrentPartsRead() {
		return this.curParts;
	}

	/**
	 * writes the bytes to a stream for file write or save
	 */
	public void write(byte[] buffer, int bytesRead) throws IOException {
		stream.write(buffer, 0, bytesRead);
	}

	public void close() {
		try {
			stream.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
