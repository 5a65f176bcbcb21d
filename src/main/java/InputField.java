import javax.microedition.lcdui.TextField;

/**
 * Để đơn giản hóa làm việc với chuỗi đầu vào
 */
public final class InputField
    extends TextField
{
  /**
   * Giới hạn độ dài quy định
   */
  private int limit = 0;
  /**
   * Trường chế độ
   */
  private int mode = 0;
  /**
   * Trường mã hóa
   */
  private int fieldType;

  /**
   * Tạo lớp mới TextField
   * @param label nhãn
   * @param text văn bản
   * @param maxSize kích thước tối đa
   * @param constraints hạn chế mã hóa
   * @param limit giới hạn độ dài
   * @param mode chế độ
   * @param codeType mã hóa
   */
  public InputField(String label, String text, int maxSize, int constraints,
                    int limit, int mode, int codeType)
  {
    // The codeType check runs after the TextField is built, so a bad type throws only after
    // construction began.
    super(label, text, maxSize, constraints);
    
    this.limit = limit;
    this.mode = mode;

    // Only codeType values -1 to 4 are accepted; any other value throws IllegalArgumentException.
    switch (codeType)
    {
      case -1:
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        fieldType = codeType;
        return;
      default:
        throw new IllegalArgumentException("Loại bất hợp pháp của lĩnh vực");
    }
  }
  /**
   * Trả lại giới hạn dài nhất
   * @return giới hạn dài nhất
   */
  public final int getLimit()
  {
    return limit;
  }
  
  /**
   * Trả lại chế độ
   * @return Trả lại chế độ
   */
  public final int getMode()
  {
    return mode;
  }
 /**
   * Trả lại loại trường
   * @return loại trường
   */
  public final int getFieldType()
  {
    return fieldType;
  }
}
