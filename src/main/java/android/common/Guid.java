/*
 * An immutable 128-bit identifier held as two longs. It is built from bytes, from hex text or at
 * random, and printed as 32 hex digits or in 8-4-4-4-12 form. The byte form reverses the first
 * four bytes and the next two pairs, and getBytes and the byte constructor apply the same swaps,
 * so new Guid(g.getBytes()) equals g.
 */
package android.common;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Random;

public final class Guid implements Serializable {
	public static final boolean isNullOrEmpty(Guid guid) {
		return guid == null || guid.isEmpty();
	}

	public Guid(byte[] b) {
		// The swaps are done in place, so the caller's array is changed by this constructor.
		swap(b, 0, 3);
		swap(b, 1, 2);
		swap(b, 4, 5);
		swap(b, 6, 7);
		_firstLong = getLong(b, 0);
		_secondLong = getLong(b, 8);
	}

	private Guid(long firstLong, long secondLong) {
		_firstLong = firstLong;
		_secondLong = secondLong;
	}

	public final boolean isEmpty() {
		return this._firstLong == 0 && this._secondLong == 0;
	}

	public int hashCode() {
		// Folds all 128 bits into an int by XOR-ing each long with its own upper half.
		return (int) ((this._firstLong >> 32) ^ _firstLong ^ (this._secondLong >> 32) ^ _secondLong);
	}

	public boolean equals(Object o) {
		boolean result = false;
		if (this == o) {
			result = true;
		} else {
			if (o instanceof Guid) {
				Guid g = (Guid) o;
				if (this._firstLong == g._firstLong && this._secondLong == g._secondLong) {
					result = true;
				}
			}
		}
		return result;
	}

	public static final Guid newGuid() {
		Random random = new Random();
		return new Guid(random.nextLong(), random.nextLong());
	}

	/**
	 * Only hex digits count; dashes, braces and any other characters are skipped. Each pair of
	 * digits fills one byte, high nibble first. Digits after the 32nd are ignored, and fewer than
	 * 32 reach the exception at the end.
	 */
	public static final Guid parse(final String s) throws IllegalArgumentException {
		boolean firstPart = true;
		int k = 0;
		byte[] b = new byte[16];
		char[] chars = s.toCharArray();
		for (final char c : chars) {
			if ('0' <= c && c <= '9') {
				if (firstPart) {
					b[k] = (byte) ((c - '0') << 4);
				} else {
					b[k] |= (byte) (c - '0');
					++k;
				}
				firstPart = !firstPart;
			} else if ('A' <= c && c <= 'F') {
				if (firstPart) {
					b[k] = (byte) ((c - 'A' + 10) << 4);
				} else {
					b[k] |= (byte) (c - 'A' + 10);
					++k;
				}
				firstPart = !firstPart;
			} else if ('a' <= c && c <= 'f') {
				if (firstPart) {
					b[k] = (byte) ((c - 'a' + 10) << 4);
				} else {
					b[k] |= (byte) (c - 'a' + 10);
					++k;
				}
				firstPart = !firstPart;
			}

			if (k == 16) {
				// These swaps cancel the ones done by the byte constructor, so the digits map
				// straight onto the two longs: text starting "0011" gives a _firstLong whose top
				// bytes are 0x00 and 0x11.
				swap(b, 0, 3);
				swap(b, 1, 2);
				swap(b, 4, 5);
				swap(b, 6, 7);
				return new Guid(b);
			}
		}

		throw new IllegalArgumentException("The string is an illegal Guid string");
	}

	public final byte[] getBytes() {
		byte[] b = new byte[16];
		putLong(b, _firstLong, 0);
		putLong(b, _secondLong, 8);
		swap(b, 0, 3);
		swap(b, 1, 2);
		swap(b, 4, 5);
		swap(b, 6, 7);
		return b;
	}

	@SuppressWarnings("boxing")
	public String toString() {
		return toStringN();
	}

	@SuppressWarnings("boxing")
	public final String toStringN() {
		// %016x zero-pads each long, so the result is always 32 lowercase hex digits.
		return String.format("%016x%016x", _firstLong, _secondLong);
	}

	public final String toStringD() {
		// For example, "0011223344556677..." becomes "00112233-4455-6677-...".
		char[] c = toString().toCharArray();
		StringBuilder sb = new StringBuilder(36);
		sb.append(c, 0, 8);
		sb.append('-');
		sb.append(c, 8, 4);
		sb.append('-');
		sb.append(c, 12, 4);
		sb.append('-');
		sb.append(c, 16, 4);
		sb.append('-');
		sb.append(c, 20, 12);
		return sb.toString();
	}

	private static final long getLong(byte[] b, int start) {
		long ret = 0L;
		for (int i = 0; i < 8; ++i) {
			// Big-endian: byte start+0 ends up in the top 8 bits and byte start+7 in the lowest.
			ret = ((b[start + i] & 0x00FFL) << (7 - i) * 8) | ret;
		}
		return ret;
	}

	private static final void putLong(byte[] b, long x, int start) {
		b[start + 0] = (byte) (x >> 56);
		b[start + 1] = (byte) (x >> 48);
		b[start + 2] = (byte) (x >> 40);
		b[start + 3] = (byte) (x >> 32);
		b[start + 4] = (byte) (x >> 24);
		b[start + 5] = (byte) (x >> 16);
		b[start + 6] = (byte) (x >> 8);
		b[start + 7] = (byte) (x >> 0);
	}

	private static final void swap(byte[] b, int i, int j) {
		byte temp = b[i];
		b[i] = b[j];
		b[j] = temp;
	}

	/**
	 * The all-zero value that isEmpty and isNullOrEmpty test for.
	 */
	public static final Guid empty = new Guid(0L, 0L);

	private static final long serialVersionUID = 7024922366012372986L;

	private long _firstLong;

	private long _secondLong;

	/**
	 * Compares only the first 8 hex digits, which are the top 32 bits of _firstLong. A null other
	 * throws NullPointerException.
	 */
	public boolean equalsBy8(Guid other) {
		String thisGuid = this.toStringN();
		String otherGuid = other.toStringN();
		if (TextUtils.isEmpty(thisGuid) || TextUtils.isEmpty(otherGuid)) {
			return false;
		}

		thisGuid = thisGuid.substring(0, 8);
		otherGuid = otherGuid.substring(0, 8);
		return thisGuid.equals(otherGuid);
	}
}
