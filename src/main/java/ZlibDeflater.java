public final class ZlibDeflater
{
  private BitWriter  pending;
  private DeflaterEngine engine;
  private boolean         noHeader;
  /**
     * The current state, combined with the flush and finish flags.
     */
  private int  mode;
  
  private long   totalOut;
  private int                level;
  
  public ZlibDeflater()
  {
    // Level -1 is mapped to 6 below.
    this(DEFAULT_COMPRESSION, false);
  }
  
  public ZlibDeflater(int lvl)
  {
    this(lvl, false);
  }
  
  private ZlibDeflater(int lvl, boolean nowrap)
  {
    if (lvl == DEFAULT_COMPRESSION)
      lvl = 6;
    else if (lvl < NO_COMPRESSION || lvl > BEST_COMPRESSION)
      throw new IllegalArgumentException();
    
    pending = new BitWriter();
    engine = new DeflaterEngine(pending);
    this.noHeader = nowrap;
    engine.setStrategy(0);
    if (this.level != lvl)
      {
        this.level = lvl;
        engine.setLevel(lvl);
      }
    reset();
  }
  /**
     * Resets the deflater.  The deflater acts afterwards as if it was
     * just created with the same compression level and strategy as it
     * had before.
     */
  public final void reset()
  {
    // Without a header the INIT state is skipped, so no zlib header is written.
    mode = noHeader ? BUSY_STATE : INIT_STATE;
    totalOut = 0;
    pending.reset();
    engine.reset();
  }
  
  /**
     * Gets the number of total bytes out since the last reset.
     * @return the total number of bytes output.
     */
  public final int getTotalOut()
  {
    return (int) totalOut;
  }
  
  /**
     * Requests that the next deflate calls flush the pending output.
     */
  final void setSyncFlush()
  {
    // Turns BUSY_STATE (0x10) into FLUSHING_STATE (0x14).
    mode |= SYNC_FLUSH;
  }
  
  /**
     * Finishes the deflater with the current input block.  It is an error
     * to give more input after this method was called.  This method must 
     * be called to force all bytes to be flushed.
     */
  public final void finish()
  {
    // Turns BUSY_STATE into FINISHING_STATE (0x1c). Bit 0x08 is also what IS_FINISHING tests, so
    // setInput rejects further input.
    mode |= SYNC_FLUSH | FINISH;
  }
  /**
     * Returns true if the stream was finished and no more output bytes
     * are available.
     */
  public final boolean isFinished()
  {
    return mode == FINISH_STATE && pending.isFlushed();
  }
  
  /**
     * Returns true, if the input buffer is empty.
     * You should then call setInput().
     */
  public final boolean needsInput()
  {
    return engine.needsInput();
  }
  
  public final void setInput(byte[] input, int off, int len)
  {
    if ((mode & IS_FINISHING) != 0)
      throw new IllegalStateException("finish()/end() already called");
    engine.setInput(input, off, len);
  }
  
  /**
   * Returns the number of bytes written into output. Pending bytes are drained first, and the loop
   * stops when output is full or the stream is finished.
   */
  public final int deflate(byte[] output, int offset, int length)
  {
    int origLength = length;
    
    if (mode == CLOSED_STATE)
      throw new IllegalStateException("Deflater closed");

    // This still holds when flush or finish flags are already set (0x0c < 0x10), so the header is
    // written before any of them take effect.
    if (mode < BUSY_STATE)
      {
	// Output header
	int header = 0x7800;
	// Level 0 gives (-1 & 0xff) >> 1 = 127, which is clamped to 3.
	int level_flags = ((level - 1) & 0xff) >> 1;
	if (level_flags < 0 || level_flags > 3) 
	  level_flags = 3;
	header |= level_flags << 6;
	if ((mode & IS_SETDICT) != 0)
	  /* Dictionary was set */
	  header |= 0x20;
	// Rounds the header up to a multiple of 31, as zlib's check bits require. At level 6: 0x7880 =
	// 30848, 30848 % 31 = 3, +28 gives 0x789C.
	header += 31 - (header % 31);
	
	pending.writeShort(header);
	if ((mode & IS_SETDICT) != 0) 
	  { 
	    int chksum = engine.getAdler();
	    // The dictionary's checksum goes into the header, and the data checksum then starts fresh.
	    engine.resetAdler();
	    pending.writeShort(chksum >> 16);
	    pending.writeShort(chksum & 0xffff);
	  }
	
	// Keeps any pending flush or finish request across the header write.
	mode = BUSY_STATE | (mode & (SYNC_FLUSH | FINISH));
      }
    for (;;)
      {
	int count = pending.drain(output, offset, length);
	offset += count;
	totalOut += count;
	length -= count;
	if (length == 0 || mode == FINISH_STATE)
	  break;
	
	if (!engine.deflate((mode & SYNC_FLUSH) != 0,
			    (mode & IS_FINISHING) != 0))
	  {
	    if (mode == BUSY_STATE)
	      /* We need more input now */
	      return origLength - length;
	    else if (mode == FLUSHING_STATE)
	      {
		if (level != NO_COMPRESSION)
		  {
		    // Pad with empty 10-bit blocks until the output is byte aligned
		    int neededbits = 8 + ((-pending.getBitCount()) & 7);
		    while (neededbits > 0)
		      {
			// Value 2 in 10 bits is a non-final fixed-Huffman block header followed by its 7-bit
			// end-of-block code, so it adds no data.
			pending.writeBits(2, 10);
			neededbits -= 10;
		      }
		  }
		mode = BUSY_STATE;
	      }
	    else if (mode == FINISHING_STATE)
	      {
		pending.alignToByte();
		
		/* Compressed data is complete.  Write footer information if required. */
		if (!noHeader)
		  {
		    int adler = engine.getAdler();
		    pending.writeShort(adler >> 16);
		    pending.writeShort(adler & 0xffff);
		  }
		mode = FINISH_STATE;
	      }
	  }
      }
    return origLength - length;
  }
  
  private static final int	DEFAULT_COMPRESSION = -1;
  private static final int	NO_COMPRESSION = 0;
  private static final int	BEST_COMPRESSION = 9;

  private static final int IS_SETDICT = 0x01;
  private static final int IS_FINISHING = 0x08;

  private static final int INIT_STATE = 0x00;
  private static final int BUSY_STATE = 0x10;
  private static final int FLUSHING_STATE = 0x14;
  private static final int FINISHING_STATE = 0x1c;
  private static final int FINISH_STATE = 0x1e;
  private static final int CLOSED_STATE = 0x7f;

  private static final int SYNC_FLUSH = 0x04;

  private static final int FINISH = 0x08;

}
