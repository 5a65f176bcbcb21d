/**
 * Pending output of ZlibDeflater: bytes not yet drained, and bits packed least significant bit
 * first as deflate writes them.
 */
final class BitWriter {

  /**
   * Holds one stored block of CodeTables.maxStoredBlock bytes with its header, or one compressed
   * block.
   */
  private byte[] buffer = new byte[1 << 17];
  private int start;
  private int end;
  /**
   * Bits not yet written out, lowest first; only the low bitCount of them are valid, 0 to 7
   * between calls.
   */
  private int bits;
  private int bitCount;

  void reset() {
    start = end = bits = bitCount = 0;
  }

  /**
   * Two bytes, high byte first; the bits written before must end on a byte.
   */
  void writeShort(int s) {
    buffer[end++] = (byte) (s >> 8);
    buffer[end++] = (byte) s;
  }

  /**
   * value must have no bits above count, as they would be ORed into the bits written after it.
   */
  void writeBits(int value, int count) {
    bits |= value << bitCount;
    bitCount += count;
    while (bitCount >= 8) {
      buffer[end++] = (byte) bits;
      bits >>>= 8;
      bitCount -= 8;
    }
  }

  /**
   * Bits written that do not yet make a whole byte, 0 to 7.
   */
  int getBitCount() {
    return bitCount;
  }

  /**
   * The last partial byte is padded with zero bits above the ones written.
   */
  void alignToByte() {
    if (bitCount > 0) {
      buffer[end++] = (byte) bits;
    }
    bits = bitCount = 0;
  }

  int drain(byte[] output, int offset, int length) {
    int n = Math.min(length, end - start);
    System.arraycopy(buffer, start, output, offset, n);
    start += n;
    // Once all is drained the buffer starts again at 0, so isFlushed can test end alone.
    if (start == end) {
      start = end = 0;
    }
    return n;
  }

  boolean isFlushed() {
    return end == 0 && bitCount == 0;
  }
}
