package unnamed;

/**
 * Base class for byte based digests.
 */
public abstract class DigestBase
{
	
	/**
	 * process one block, which is stored in the given byte array
	 * starting at <code>index</code>.
	 */
	public abstract void processBlock(byte[] buffer, int index);
	
	/**
	 * write the message length in bits to complete the padding.
	 */
	public abstract void writeLength(long len);
	
	/**
	 * complete processing of the total message.
	 */
	public abstract void completeBlock();
	
	/**
	 * store digest in the given buffer and return its size.
	 */
	public abstract int copyDigest(byte[] buffer, int offset);
	
	public abstract int getDigestLength();
	
	public abstract String getAlgorithmName();
	
	/**
	 * returns the block size, 64
	 */
	public final int getBlockBits()
	{ 
		return 64;
	}
	
	private byte[] buffer = new byte[4];
	
	private int bufferPos = 0;
	
	private long byteCount;
	
	/**
	 * Counts every byte, and hands the buffer to processBlock as soon as it is full.
	 */
	public final void updateByte(final byte b)
	{
		buffer[bufferPos++] = b;
		if (bufferPos == buffer.length)
		{
			processBlock(buffer, 0);
			bufferPos = 0;
		}
		byteCount++;
	}
	
	public final void updateBytes(final byte[] data, int index, int numBytes)
	{
		// complete partial fill of buffer
		while (bufferPos != 0 && numBytes > 0)
		{
			updateByte(data[index]);
			index++;
			numBytes--;
		}
		
		// transform while possible
		while (numBytes > buffer.length)
		{
			// Whole blocks go to processBlock straight from data, so byteCount is raised here by
			// hand. The strict > leaves an exact last block to the byte loop below.
			processBlock(data, index);
			index += buffer.length;
			numBytes -= buffer.length;
			byteCount += buffer.length;
		}
		
		// store remaining bytes in buffer
		while (numBytes > 0)
		{
			updateByte(data[index]);
			index++;
			numBytes--;
		}
	}
	
	public final void finish()
	{
		// Taken before padding so the pad bytes are not counted; 10 bytes give 80.
		long bitLength = byteCount << 3;
		
		// add padding starting with 0x80 (binary 10000000) and pad block with zeros
		byte b = (byte) 0x80;
		// Runs at least once, writing 0x80 and then zeros until a block completes.
		do
		{
			updateByte(b);
			b = 0;
		} 
		while (this.bufferPos != 0);
		
		// save bit length - 64 bit integer - and execute.
		writeLength(bitLength);
		
		// completeBlock
		completeBlock();
	}
	
	public void reset()
	{
		byteCount = 0;
		bufferPos = 0;
		for (int i = 0; i < buffer.length; i++)
		{
			buffer[i] = 0;
		}
	}
	
}
