import java.util.Calendar;
import java.util.Date;

/**
 * One file of a zip archive written by ZipOutputStream: its name, size, CRC, method and DOS time.
 */
public class ZipEntry {

  String name;
  long size;
  long crc;
  int method;
  int dosTime;
  int dosDate;
  /**
   * Where its local header begins in the archive, for the central directory.
   */
  long offset;

  public ZipEntry(String name) {
    this.name = name;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setCrc(long crc) {
    this.crc = crc;
  }

  public void setMethod(int method) {
    this.method = method;
  }

  /**
   * DOS time keeps two-second steps and years from 1980 on.
   */
  public void setTime(long time) {
    // Calendar.getInstance uses the default time zone, so the stored time is local.
    Calendar c = Calendar.getInstance();
    c.setTime(new Date(time));
    // Seconds are halved: 10:30:45 gives 10 << 11 | 30 << 5 | 22.
    dosTime = c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5
        | c.get(Calendar.SECOND) >> 1;
    // Calendar months count from 0 and DOS months from 1; years count from 1980 in the top 7 bits.
    dosDate = (c.get(Calendar.YEAR) - 1980) << 9 | (c.get(Calendar.MONTH) + 1) << 5
        | c.get(Calendar.DAY_OF_MONTH);
  }
}
