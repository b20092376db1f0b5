/*
 * Packs a size and an offset, each limited to 12 bits, into a 3-byte key value and unpacks it
 * again. Equality and hashing use both fields, so a decoded copy compares equal to the original.
 */
package onyx.security.provider.haspsrm;

public class MemoryLocation implements KeyValue {
	private int dataSize;
	private int offset;
	
	public MemoryLocation(int dataSize, int offset) {
		this.dataSize = dataSize;
		this.offset = offset;
	}
	
	public MemoryLocation(byte[] data) {
		decode(data);
	}

	public int getOffset() {
		return offset;
	}

	public int getDataSize() {
		return dataSize;
	}

	@Override
	public int getSize() {
		return 3;
	}

	@Override
	public byte[] encode() {
		byte[] data = new byte[3];
		
		data[0] = (byte) (dataSize >> 4); 
		
		data[1] = (byte) ((dataSize << 4) & 0xF0);
		data[1] |= (byte) ((offset >> 8) & 0x0F);
		
		data[2] = (byte) offset;
			
		return (data);
	}

	@Override
	public void decode(byte[] data) {
		dataSize = (data[0] & 0xFF) << 4;
		dataSize |= (data[1] & 0xF0) >> 4;
		
		offset = (data[1] & 0x0F) << 8;
		offset |= (int)(data[2] & 0xFF);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + offset;
		result = prime * result + dataSize;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MemoryLocation other = (MemoryLocation) obj;
		if (offset != other.offset)
			return false;
		if (dataSize != other.dataSize)
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MemoryLocation[");
		builder.append("dataSize: ");
		builder.append(dataSize);
		builder.append(",");
		builder.append("offset: ");
		builder.append(offset);
		builder.append("]");

		return builder.toString();
	}		
}
