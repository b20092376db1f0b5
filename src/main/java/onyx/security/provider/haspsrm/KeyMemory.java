package onyx.security.provider.haspsrm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Full key memory image: the index followed by the feature values, sized by KeyType.
 */
public class KeyMemory implements KeyValue
{
	private KeyIndex	         keyIndex;
	private KeyType	             keyType;
	private Map<Integer, byte[]> valuesMap;

	public KeyMemory(KeyIndex index, KeyType type)
	{
		this.keyIndex = index;
		this.keyType = type;
		createDataMap();
	}
	
	public KeyMemory(byte[] bytes)
	{
		this.decode(bytes);
	}

	private void createDataMap()
	{
		this.valuesMap = new HashMap<Integer, byte[]>();
		// Values are placed right after the index; each new offset is the running total of the
		// bytes before it.
		int dataSize = keyIndex.getSize();
		Set<Feature> features = keyIndex.getFeatures();
		for(Feature feature : features)
		{
		    if( feature == null )
		        continue;
			Set<Item> items = feature.getItems();
			for (Item item : items)
			{
			    if( item == null )
			        continue;
			    
				if (item instanceof ByteItem)
				{
					ByteItem byteItem = (ByteItem) item;
					byte[] value = byteItem.getValue();
					// One-byte values are stored in the location's offset field, so they take no
					// space in the data area.
					if (value.length == 1)
					{
						// Value is small enough, so value is encoded directly
						// in the index
						MemoryLocation location = new MemoryLocation(1, value[0]);
						byteItem.setLocation(location);
						continue;
					}
					// The first encrypted item ends mapping of every later item, not just this
					// one.
					if (byteItem.getEncrypted())
					{
						// Encrypted values are not mapped; stop building the map here
						return;
					}
					MemoryLocation location = new MemoryLocation(value.length, dataSize);
					byteItem.setLocation(location);
					valuesMap.put(dataSize, value);
					dataSize += value.length;
				}
			}
		}
	}

	@Override
	public void decode(byte[] bytes)
	{
		// Only the header's index size is used to slice the index; value bytes are then read at
		// absolute offsets in the whole buffer.
		byte[] headerBytes = Arrays.copyOfRange(bytes, 0, 4);
		Header header = new Header(headerBytes);
		int indexBytesSize = header.getSize() + header.getIndexSize();
		byte[] indexBytes = Arrays.copyOfRange(bytes, 0, indexBytesSize);
		this.keyIndex = new KeyIndex(indexBytes);
		Set<Feature> features = this.keyIndex.getFeatures();
		for (Feature feature : features)
		{
			Set<Item> items = feature.getItems();
			for (Item item : items)
			{
				if (item instanceof ByteItem)
				{
					ByteItem byteItem = (ByteItem) item;
					MemoryLocation location = byteItem.getLocation();
					// Mirrors the one-byte inline rule used when the map is built.
					if (location.getDataSize() == 1)
					{	 // Value is small enough, so value is encoded directly
						// in the index
						byteItem.setValue(new byte[] { (byte) location.getOffset() });
						continue;
					}
					int start = location.getOffset();
					int end = location.getOffset() + location.getDataSize();
					byte[] value = Arrays.copyOfRange(bytes, start, end);
					byteItem.setValue(value);
				}
			}
		}
	}

	@Override
	public byte[] encode()
	{
		// The image is always the full key size, and unused bytes stay zero. keyType is only set
		// by the first constructor.
		byte[] memory = new byte[this.getSize()];
		byte[] indexBytes = this.keyIndex.encode();

		KeyUtils.copyArray(memory, 0, indexBytes, 0, indexBytes.length);

		for (Map.Entry<Integer, byte[]> entry : this.valuesMap.entrySet())
		{
			int offset = entry.getKey();
			byte[] value = entry.getValue();
			KeyUtils.copyArray(memory, offset, value, 0, value.length);
		}

		return memory;
	}

	public KeyIndex getIndex()
	{
		return this.keyIndex;
	}

	@Override
	public int getSize()
	{
		return this.keyType.getSize();
	}

}
