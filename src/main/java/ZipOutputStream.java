import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes a zip archive of stored (uncompressed) entries whose size and CRC are set before
 * putNextEntry: local headers, the data, then the central directory and its end record.
 */
public class ZipOutputStream extends OutputStream {

  private OutputStream out;
  private Vector entries = new Vector();
  private long written;
  private boolean finished;

  public ZipOutputStream(OutputStream out) {
    this.out = out;
  }

  /**
   * Entries are only stored, so the level changes nothing.
   */
  public void setLevel(int level) {
  }

  public void putNextEntry(ZipEntry e) throws IOException {
    // written counts every byte sent through this stream, so it is the archive offset of this
    // header.
    e.offset = written;
    entries.addElement(e);
    writeInt(0x04034b50);
    writeHeader(e);
    // getBytes uses the default encoding, as the name length in writeHeader does, so the two
    // agree.
    write(e.name.getBytes());
  }

  /**
   * Every byte, headers included, goes through these two writes, keeping written equal to the
   * archive offset.
   */
  public void write(int b) throws IOException {
    out.write(b);
    written++;
  }

  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
    written += len;
  }

  /**
   * Only flushes; size and CRC were written in the local header before the data, so they must
   * already be right.
   */
  public void closeEntry() throws IOException {
    out.flush();
  }

  public void finish() throws IOException {
    if (finished) {
      return;
    }
    // The central directory begins where the last entry's data ended.
    long start = written;
    for (int i = 0; i < entries.size(); i++) {
      ZipEntry e = (ZipEntry) entries.elementAt(i);
      writeInt(0x02014b50);
      writeShort(10); // made by: version 1.0
      writeHeader(e);
      writeShort(0); // comment length
      writeShort(0); // disk number
      writeShort(0); // internal attributes
      writeInt(0); // external attributes
      // Offsets and sizes are written as 32-bit fields.
      writeInt((int) e.offset);
      write(e.name.getBytes());
    }
    long size = written - start;
    writeInt(0x06054b50);
    writeShort(0); // this disk
    writeShort(0); // disk of the central directory
    // Entries on this disk and in total, the same as the archive has one disk.
    writeShort(entries.size());
    writeShort(entries.size());
    writeInt((int) size);
    writeInt((int) start);
    writeShort(0); // comment length
    out.flush();
    // A later finish, as from close, writes nothing more.
    finished = true;
  }

  public void close() throws IOException {
    finish();
    out.close();
  }

  /**
   * The fields that the local header and the central directory share, from the version needed
   * to extract through the extra field length.
   */
  private void writeHeader(ZipEntry e) throws IOException {
    writeShort(10); // version needed: 1.0, stored
    writeShort(0); // flags
    writeShort(e.method);
    writeShort(e.dosTime);
    writeShort(e.dosDate);
    writeInt((int) e.crc);
    writeInt((int) e.size);
    writeInt((int) e.size);
    writeShort(e.name.getBytes().length);
    writeShort(0); // extra field length
  }

  /**
   * Little-endian, as zip fields are; writeInt sends the low half first.
   */
  private void writeShort(int v) throws IOException {
    write(v & 0xFF);
    write((v >>> 8) & 0xFF);
  }

  private void writeInt(int v) throws IOException {
    writeShort(v & 0xFFFF);
    writeShort(v >>> 16);
  }
}
