/**
 * CRC-32 of the zip format (polynomial 0xEDB88320), as ZipWriter stores it for each entry.
 */
public class Crc32 {

  private static int[] table;
  private int crc = 0xFFFFFFFF;

  public void update(byte[] data) {
    // The table is built on first use and shared by every instance.
    if (table == null) {
      int[] t = new int[256];
      for (int n = 0; n < 256; n++) {
        int c = n;
        for (int k = 0; k < 8; k++) {
          c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
        }
        t[n] = c;
      }
      table = t;
    }
    for (int i = 0; i < data.length; i++) {
      // The mask keeps the index at 0 to 255 after the sign-extended byte is xored in.
      crc = table[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
    }
  }

  public long getValue() {
    // Final inversion; the mask gives the CRC as an unsigned 32-bit value.
    return ~crc & 0xFFFFFFFFL;
  }
}
