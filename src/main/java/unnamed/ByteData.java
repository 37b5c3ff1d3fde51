/*
 * Keeps a fresh copy of a byte array, detached from the caller's array.
 */
package unnamed;

public final class ByteData {
	public byte[] data;

	public ByteData(byte[] data) {
		this(data, 0, data.length);
	}

	private ByteData(byte[] data, int offset, int length) {
		this.data = new byte[length];
		System.arraycopy(data, offset, this.data, 0, length);
	}
}
