/*
 * Computes the SHA-1 digest of a string's bytes and returns it as 28 Base64 characters. The
 * message is packed big-endian into 32-bit words with padding. Each 16-word block is expanded to
 * 80 words and mixed into five running state words. The final 160 bits are then cut into 6-bit
 * groups. getBytes uses the platform default encoding, so non-ASCII input can hash differently
 * across platforms.
 */
package unnamed;

public final class Sha1Base64 {
	private static int rotateLeft(int value, int shift) {
		// performs a circular left shift
		return (value << shift) | (value >>> (32 - shift));
	}

	public static String sha1Base64(String message) {
		byte[] msgBytes = message.getBytes();

		// Whole 16-word blocks with room for the 0x80 marker and the 8-byte length: 55 bytes need
		// 1 block (16 ints), 56 bytes need 2 (32 ints).
		int paddedLength = (((msgBytes.length + 8) >> 6) + 1) * 16;
		int[] paddedMessage = new int[paddedLength];

		int i;
		for (i = 0; i < msgBytes.length; i++) {
			// Byte i goes into word i >> 2, most significant byte first: byte 5 lands in word 1,
			// shifted left by 16.
			paddedMessage[i >> 2] |= (msgBytes[i] & 0xff) << (24 - ((i % 4) * 8));
		}

		// The marker follows the last byte; the new array is zero-filled, so the rest of the
		// padding is already in place.
		paddedMessage[i >> 2] |= 0x80 << (24 - ((i % 4) * 8));

		// Only the low 32 bits of the bit length are stored; the word before it stays zero.
		paddedMessage[paddedMessage.length - 1] = msgBytes.length * 8;

		// process the message in successive chunks of 512 bits (64 bytes or 16 ints)
		int[] chunk = new int[80];
		int h0 = 0x67452301;
		int h1 = 0xefcdab89;
		int h2 = 0x98badcfe;
		int h3 = 0x10325476;
		int h4 = 0xc3d2e1f0;
		for (int current = 0; current < paddedMessage.length; current += 16) {
			int a = h0;
			int b = h1;
			int c = h2;
			int d = h3;
			int e = h4;

			// process a 512-bit chunk
			for (int t = 0; t < 80; t++) {
				// extend the 16 words into 80 words:
				// xor, rotate, and assign
				if (t < 16) {
					chunk[t] = paddedMessage[current + t];
				} else {
					chunk[t] = rotateLeft(chunk[t - 3]
							^ chunk[t - 8]
							^ chunk[t - 14]
							^ chunk[t - 16],
							1);
				}

				int temp = rotateLeft(a, 5) + e + chunk[t];

				int function = 0;
				int constant = 0;

				// Each 20-round quarter uses its own function: choose, parity, majority, then
				// parity again.
				if (t < 20) {
					constant = 0x5a827999;
					function = (b & c) | ((~b) & d);
				} else if (t < 40) {
					constant = 0x6ed9eba1;
					function = b ^ c ^ d;
				} else if (t < 60) {
					constant = 0x8f1bbcdc;
					function = (b & c) | (b & d) | (c & d);
				} else {
					constant = 0xca62c1d6;
					function = b ^ c ^ d;
				}

				temp += function + constant;
				e = d;
				d = c;
				c = rotateLeft(b, 30);
				b = a;
				a = temp;
			}

			h0 += a;
			h1 += b;
			h2 += c;
			h3 += d;
			h4 += e;
		}

		// The extra zero word lets the last 6-bit group read one word past h4 without leaving the
		// array.
		int[] hash = new int[]{
				h0, h1, h2, h3, h4, 0
		};

		// compute the base 64 value
		byte[] base64EncMap = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

		byte[] base64Data = new byte[28];

		// 160 bits give 27 groups of 6; the last holds only 4 real bits, padded with zeros.
		for (i = 0; i < 27; i++) {
			int index = i * 6;
			int modulus = index & 31;

			// A group starting at bit 26 or earlier lies inside one word; any sign bits from the
			// arithmetic shift are masked off by 0x3f.
			if (modulus <= 26) {
				int value = (hash[index >> 5] >> (26 - modulus));
				base64Data[i] = base64EncMap[value & 0x3f];
				continue;
			}

			// Starting at bit 28, the group takes the word's low 4 bits and the next word's top 2;
			// group 26 starts at bit 156, in word 4, and takes 2 zero bits from the padding word.
			if (modulus == 28) {
				int value = ((hash[index >> 5] & 15) << 2)
						| ((hash[(index >> 5) + 1]
						>> 30)
						& 3);
				base64Data[i] = base64EncMap[value & 0x3f];
				continue;
			}

			// The remaining start, bit 30, takes this word's low 2 bits and the next word's top 4,
			// as group 5 does.
			int value = ((hash[index >> 5] & 3) << 4) | ((hash[(index >> 5) + 1] >> 28) & 15);
			base64Data[i] = base64EncMap[value & 0x3f];
		}


		// One '=' pads the 27 characters to a multiple of four.
		base64Data[27] = '=';

		return new String(base64Data);
	}
}
