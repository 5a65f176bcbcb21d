/*
 * Keeps localized strings in matching key and value arrays, filled trimmed from a vector of
 * alternating keys and values; lookup scans linearly and gives an empty string for a missing key.
 */
import java.util.Vector;

public class LangBundle
{ 
  private String keys[], values[];
  private int count;
  public LangBundle()
  {
  }

  /**
   * Returns the text after the last slash; a path without a slash comes back whole.
   */
  public static String baseName(String path){
      return path.substring(path.lastIndexOf('/')+1,path.length());
  }
  
  public LangBundle(Vector lang)
  {
    int ind = 0, i = 0;
    count = lang.size()/2;
    keys = new String[count];
    values = new String[count];
    
    while( ind < count)
    {
      keys[ind] = ((String) lang.elementAt(i)).trim();
      values[ind] = ((String) lang.elementAt(i+1)).trim();
      ++ind;
      i += 2;
    }
    
  }

  public String getString(String key)
  {
    String value = "";
    key = key.trim();
    for (int i = 0; i < count; ++i)
    {
      if(keys[i].equals(key))
      {
        value = values[i]; break;
      }    
    }
    return value;
  }
  
}
