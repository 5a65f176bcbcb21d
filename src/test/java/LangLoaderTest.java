/*
 * Loads the language file and checks lookups of keys with Vietnamese letters or padding spaces,
 * and the empty string for an absent key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LangLoaderTest {

  @Test
  public void findsNonAsciiKeysAndGivesEmptyForMissingOnes() {
    LangBundle lang = new LangLoader(ThemeBuilder.lang_folder).load();
    assertEquals("Nhấn Tạo để ghi chủ đề", lang.getString("Đợi sửa"));
    assertEquals("Lỗi", lang.getString(" Error "));
    assertEquals("", lang.getString("cmdNothing"));
  }
}
