/*
 * Round-trip tests for ZlibDeflater. Each case builds repetitive ASCII text, compresses it through
 * the deflater's setInput, setSyncFlush, finish and deflate calls, and decodes the result with
 * java.util.zip.Inflater. Because that Inflater is built without nowrap, the output must be a
 * zlib-wrapped stream. The tests check that levels change the output size, that an out-of-range
 * level is refused, and that a sync flush partway through the input still round-trips.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

import org.junit.Test;

public class ZlibDeflaterTest {

  /** Text with repeats near and far, so that matches of many lengths and distances occur. */
  private static byte[] sample(int size) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; s.length() < size; i++) {
      s.append("theme ").append(i % 97).append(" colour ").append(i * 7919 % 1000).append(' ');
    }
    // All characters are ASCII, so cutting the string to size chars also gives exactly size bytes.
    return s.toString().substring(0, size).getBytes();
  }

  /** Deflates data, with a sync flush after flushAt bytes when flushAt > 0. */
  private static byte[] deflate(ZlibDeflater d, byte[] data, int flushAt) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[1000];
    if (flushAt > 0) {
      d.setInput(data, 0, flushAt);
      d.setSyncFlush();
      int n;
      do {
        n = d.deflate(buf, 0, buf.length);
        out.write(buf, 0, n);
      } while (n == buf.length);
    }
    d.setInput(data, flushAt, data.length - flushAt);
    d.finish();
    while (!d.isFinished()) {
      out.write(buf, 0, d.deflate(buf, 0, buf.length));
    }
    return out.toByteArray();
  }

  private static byte[] inflate(byte[] z, int size) throws Exception {
    Inflater inf = new Inflater();
    inf.setInput(z);
    // Room past data.length lets surplus output show up as an array mismatch instead of being cut
    // off.
    byte[] out = new byte[size];
    int n = 0;
    while (!inf.finished()) {
      n += inf.inflate(out, n, size - n);
    }
    // Bytes left after the stream end would mean trailing data after the zlib trailer.
    assertTrue(inf.getRemaining() == 0);
    byte[] r = new byte[n];
    System.arraycopy(out, 0, r, 0, n);
    return r;
  }

  @Test
  public void defaultLevelRoundTripsAndShrinks() throws Exception {
    byte[] data = sample(200000);
    byte[] z = deflate(new ZlibDeflater(), data, 0);
    assertArrayEquals(data, inflate(z, data.length + 10));
    assertTrue(z.length < data.length / 3);
  }

  @Test
  public void givenLevelIsUsed() throws Exception {
    byte[] data = sample(150000);
    byte[] z = deflate(new ZlibDeflater(0), data, 0);
    assertArrayEquals(data, inflate(z, data.length + 10));
    // Level 0 stores the data, so block and zlib framing make the output longer than the input.
    assertTrue(z.length > data.length);
    z = deflate(new ZlibDeflater(9), data, 0);
    assertArrayEquals(data, inflate(z, data.length + 10));
    assertTrue(z.length < data.length / 3);
  }

  @Test(expected = IllegalArgumentException.class)
  public void levelOutOfRangeIsRefused() {
    new ZlibDeflater(10);
  }

  @Test
  public void syncFlushMidInput() throws Exception {
    byte[] data = sample(90000);
    assertArrayEquals(data, inflate(deflate(new ZlibDeflater(), data, 12345), data.length + 10));
    assertArrayEquals(data, inflate(deflate(new ZlibDeflater(3), data, 70000), data.length + 10));
  }
}
