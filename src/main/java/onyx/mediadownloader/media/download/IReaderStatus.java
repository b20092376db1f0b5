package onyx.mediadownloader.media.download;

/**
 * Receives the progress of a download: the number of parts (bytes) read so far.
 */
public interface IReaderStatus {

	/**
	 * Adds byteIncr to the parts read so far.
	 */
	void incrementPartsRead(long byteIncr);

	/**
	 * @return the parts read so far
	 */
	long getCurrentPartsRead();
}
