/*
 * An in-memory port that collects written bytes in one ByteString and serves reads from another,
 * which callers fill with pushReadData. read polls the read buffer every 50 ms until it holds data
 * or the optional timeout runs out, then hands back its contents and clears it. open clears both
 * buffers through init, so data pushed or written before open is dropped. Access flags set at
 * construction decide which buffers exist. Calls to a direction without access raise an
 * IOException through Lombok.sneakyThrow, which rethrows a checked exception without declaring it.
 */
package onyx.comm;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Lombok;

import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class MemoryPort implements IPort {
	
	/**
	 * Size handed to ByteString by the no-argument constructor only; the sized constructor ignores
	 * it.
	 */
	public int DEFAULT_BUFFER_SIZE = 262144;

	private ByteString		writeBuffer;
	private ByteString		readBuffer;
	
	private boolean read_access;
	private boolean write_access;
	
	/**
	 * Milliseconds; only values above zero bound the wait in read, so both -1 and the sized
	 * constructor's default of 0 mean wait forever.
	 */
	private int 				readTimeout;
	
	/**
	 * Write-only: readBuffer stays null and read_access false, so read and pushReadData throw.
	 */
	public MemoryPort() {
		writeBuffer = new ByteString(DEFAULT_BUFFER_SIZE);
		read_access = false;
		write_access = true;
		readTimeout = -1; // no timeout
	}
	
	
	/**
	 * A buffer exists exactly when its access flag is set, which keeps the null checks in init
	 * consistent with the flags.
	 */
	public MemoryPort(int size, boolean readAccess, boolean writeAccess) {
		if (readAccess) {
			readBuffer = new ByteString(size);
			read_access = true; 
		} else {
			readBuffer = null;
			read_access = false;
		}
		if (writeAccess) {
			writeBuffer = new ByteString(size);
			write_access = true;
		} else {
			writeBuffer = null;
			write_access = false;
		}
	}
	
	@Override
	public void initTransients() {
	}

	@Override
	public void init() {
		if (writeBuffer != null) {
			writeBuffer.clear();
		}
		if (readBuffer != null) {
			readBuffer.clear();
		}
	}
	
	@Override
	public PortType type() {
		return PortType.MEMORY;
	}
	
	@Override
	public boolean isBiDirectional() {
		// A port counts as two-way only when it was built with read access.
		return read_access;
	}

	@Override
	public int open() {
		init();
		return 0;
	}

	@Override
	public byte[] read() {
		try {
			if (!read_access) throw new IOException();
			
			// Once the timeout passes with the buffer still empty, the code falls through and
			// returns whatever the buffer holds, without throwing.
			if (readTimeout > 0) {
				long time = System.currentTimeMillis();
				while (readBuffer.length() <= 0 && ((System.currentTimeMillis() - time) < readTimeout)) {
					Thread.sleep(50);
				}
			} else {
				while (readBuffer.length() <= 0) {
					Thread.sleep(50);
				}
			}
			
			// The buffer is read and then cleared, so each pushed chunk is returned once, and
			// chunks pushed between polls come back joined.
			byte [] b = readBuffer.getBytes();
			readBuffer.clear();
			return b;
			
		} catch (Throwable e) {
			throw Lombok.sneakyThrow(e);
		}
	}

	@Override
	public int write(byte[] bytes) {
		try {
			if (!write_access) throw new IOException();

			// Returns the length of the ByteString that add returns, not the count of bytes just
			// passed in.
			return writeBuffer.add(bytes).length();
		} catch (Throwable e) {
			throw Lombok.sneakyThrow(e);
		}
	}
	
	@Override
	public int write(ByteString bytes) {
		return write(bytes.getBytes());
	}

	@Override
	public int close() {
		return 0;
	}

	public void setReadTimeoutLength(int length) {
		readTimeout = length;
	}
	
	public void pushReadData(byte[] bytes) {
		try {
			if (!read_access) throw new IOException();
			
			readBuffer.add(bytes);

		} catch (Throwable e) {
			throw Lombok.sneakyThrow(e);
		}
	}
	
	public void pushReadData(ByteString bytes) {
		pushReadData(bytes.getBytes());
	}
	
	public ByteString getWriteBuffer() {
		return writeBuffer;
	}
	
	public byte[] getWriteBufferBytes() {
		return writeBuffer.getBytes();
	}
	
	public ByteString getReadBuffer() {
		return readBuffer;
	}
	
	public byte[] getReadBufferBytes() {
		return readBuffer.getBytes();
	}

	
	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		JPanel p = new JPanel();
		p.add(new JLabel("MemoryPort"));
		return p;
	}
}
