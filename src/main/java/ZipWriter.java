import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Đăng ký tập tin Zip
 * @see Crc32
 */

  
public class ZipWriter {

  /**
   * Đường dẫn đến kho lưu
   */
  private String path;
  
  /**
   * Dòng đầu ra Zip
   */
  private ZipOutputStream output;

  /**
   * The archive's file, closed by close()
   */
  private FileConnection file;
  
  /**
   * Tạo mới accessor chính là ZipWriter
   * @param path đường dẫn
   */
  public ZipWriter(String path) {
    this.path = path; // Sao chép
  }
  
  /**
   * Mở tập tin Zip để ghi
   * @throws java.io.IOException
   */
  public final void open() throws IOException {
     file =(FileConnection)Connector.open("file:///"+path,Connector.READ_WRITE);       
     // An existing file is deleted first so the archive always starts empty.
     if(file.exists()){
       file.delete();
     }
     file.create();
     output = new  ZipOutputStream(file.openOutputStream());
  }
  
  /**
   * Ghi một tập tin vào một kho lưu Zip
   * @param d mảng byte, dữ liệu tập tin
   * @param name full name file trong archive
   * @throws java.io.IOException
   * @see java.io.IOException
   * @see Crc32
   */
  public final void addFile(byte[] d, String name)
        throws IOException
  {
    // addFile before open, or after close, fails here.
    if(output == null) throw new NullPointerException(
            "Dòng Zip đầu ra không thể là null. Có thể được, sẽ không được gọi là phương pháp createZip hoặc openZip. Accessor: addFile (byte [] dữ liệu, String tên tập tin)");
    
    final ZipEntry entry = new ZipEntry(name);
    // size
    entry.setSize(d.length);
    // CRC32
    final Crc32 crc = new Crc32();
    crc.update(d);
    entry.setCrc(crc.getValue());
    // No Compression
    entry.setMethod(0);
    // Time
    entry.setTime(System.currentTimeMillis());
    // Compression level 0
    output.setLevel(0);
    output.putNextEntry(entry);
    output.write(d);
    output.closeEntry();
    // Hints the runtime to reclaim the caller's buffer between entries.
    System.gc();
  }

  /**
   * Đóng dòng đầu ra. Sau gọi Accessor không có hiệu lực.
   * @throws java.io.IOException
   */
  public final void close()
            throws IOException
  {
    // Repeated close is a no-op because output is cleared.
    if(output==null) return;
    output.finish();
    output.close();
    file.close();
    output = null;
  }
  
  public ZipWriter() {
    
  }

  
  public static Image scaleIcon(
    Image image)
  {
    // Icons are always reduced to 16 by 16 pixels.
    return scaleImage(image, 16,16);
  }
  
  /**
   * Box-averages each ARGB channel in two passes, first across rows into a numCols-wide buffer,
   * then down columns.
   */
  public static Image scaleImage(
    Image image, int numCols, int numRows)
  {
    final int width = image.getWidth();
    final int height = image.getHeight();

    final int[] inputRgb = new int[width * height];
    image.getRGB(inputRgb, 0, width, 0, 0, width, height);
    final int[] tempRgb = new int[numCols * height];
    final int[] outputRgb = new int[numCols * numRows];

    // horizontal pass
    // for each output row
    for (int yd = 0; yd < height; yd++)
    {
      int as = yd * width;
      int a0 = inputRgb[as] >>> 24;
      int r0 = (inputRgb[as] >> 16) & 0xFF;
      int g0 = (inputRgb[as] >> 8) & 0xFF;
      int b0 = inputRgb[as] & 0xFF;
      int es = numCols;
      // for each output column
      for (int xd = 0; xd < numCols; xd++)
      {
        int ae = 0;
        int re = 0;
        int ge = 0;
        int be = 0;
        // sum width samples, moving to the next source pixel every numCols samples
        for (int xs = 0; xs < width; xs++)
        {
          ae += a0;
          re += r0;
          ge += g0;
          be += b0;
          // Each source pixel is added numCols times and the sum divided by width, so a 32-wide
          // row scaled to 16 averages pairs of pixels.
          if (--es == 0)
          {
            as++;
            es = numCols;
            // Guards the read past the last pixel after the final step.
            if (as < width * height)
            {
              a0 = inputRgb[as] >>> 24;
              r0 = (inputRgb[as] >> 16) & 0xFF;
              g0 = (inputRgb[as] >> 8) & 0xFF;
              b0 = inputRgb[as] & 0xFF;
            }
          }
        }
        tempRgb[xd + yd * numCols] = ((re / width) << 16) | ((ge / width) << 8) | (be / width) | ((ae / width) << 24);
      }
    }

    // vertical pass
    // for each output column
    for (int xd = 0; xd < numCols; xd++)
    {
      int as = xd;
      int a0 = tempRgb[as] >>> 24;
      int r0 = (tempRgb[as] >> 16) & 0xFF;
      int g0 = (tempRgb[as] >> 8) & 0xFF;
      int b0 = tempRgb[as] & 0xFF;
      int es = numRows;
      // for each output row
      for (int yd = 0; yd < numRows; yd++)
      {
        int ae = 0;
        int re = 0;
        int ge = 0;
        int be = 0;
        // sum height samples, moving down one row every numRows samples
        for (int ys = 0; ys < height; ys++)
        {
          ae += a0;
          re += r0;
          ge += g0;
          be += b0;
          // Same weighting vertically: each row counts numRows times, divided by height.
          if (--es == 0)
          {
            as += numCols;
            es = numRows;
            if (as < numCols * height)
            {
              a0 = tempRgb[as] >>> 24;
              r0 = (tempRgb[as] >> 16) & 0xFF;
              g0 = (tempRgb[as] >> 8) & 0xFF;
              b0 = tempRgb[as] & 0xFF;
            }
          }
        }
        outputRgb[yd * numCols + xd] = ((re / height) << 16) | ((ge / height) << 8) | (be / height) | ((ae / height) << 24);
      }
    }
    return Image.createRGBImage(outputRgb, numCols, numRows, true);
  }
  
}
