/**
 * Groups constants for implementing classes: a stored-block size cap and five integer tables of
 * ten entries each, at indexes 0 to 9.
 */
interface CodeTables {
 
  /**
   * The largest stored block. Evaluates to 65531.
   */
  static final int maxStoredBlock = Math.min(65535,65531);

  static final int[] goodLengthTable = { 0,4,4,4,4,8,8,8,32,32 };
  static final int[] maxLazyTable    = { 0,4,5,6,4,16,16,32,128,258 };
  static final int[] niceLengthTable = { 0,8,16,32,16,32,128,128,258,258 };
  static final int[] maxChainTable   = { 0,4,8,32,16,32,128,256,1024,4096 };
  static final int[] compressorTable = { 0,1,1,1,1,2,2,2,2,2 };
  
}
