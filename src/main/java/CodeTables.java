interface CodeTables {
 
  /**
   * Evaluates to 65531.
   */
  static final int maxValue = Math.min(65535,65531);

  static final int[] bitsTable    = { 0,4,4,4,4,8,8,8,32,32 };
  static final int[] baseTable    = { 0,4,5,6,4,16,16,32,128,258 };
  static final int[] limitTable   = { 0,8,16,32,16,32,128,128,258,258 };
  static final int[] offsetTable  = { 0,4,8,32,16,32,128,256,1024,4096 };
  static final int[] countTable   = { 0,1,1,1,1,2,2,2,2,2 };
  
}
