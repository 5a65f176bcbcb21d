/**
 * Deflate (RFC 1951) for ZlibDeflater. Level 0 writes stored blocks; levels 1 to 9 find matches
 * in a 32 KiB window through hash chains, bounded by the level's row of CodeTables, and write
 * them with the fixed Huffman codes.
 */
final class DeflaterEngine implements CodeTables {

  private static final int WSIZE = 1 << 15;
  private static final int WMASK = WSIZE - 1;
  private static final int HSIZE = 1 << 15;
  private static final int MIN_MATCH = 3;
  private static final int MAX_MATCH = 258;
  /**
   * 262: the longest match plus the three bytes that insert reads for the next position.
   */
  private static final int MIN_LOOKAHEAD = MAX_MATCH + MIN_MATCH + 1;
  /**
   * 32506: the farthest distance searched, and the position past 32 KiB at which fill slides the
   * window.
   */
  private static final int MAX_DIST = WSIZE - MIN_LOOKAHEAD;
  /**
   * Symbols that a compressed block holds before it is written.
   */
  private static final int BLOCK_SYMBOLS = 8192;

  private BitWriter pending;
  /**
   * Twice the 32 KiB window, so input can be read ahead while the last 32 KiB stay in reach of
   * matches.
   */
  private byte[] window = new byte[2 * WSIZE];
  /**
   * Latest window position of each hash and, per position, the one before it with the same
   * hash; -1 for none.
   */
  private int[] head = new int[HSIZE];
  private int[] prev = new int[WSIZE];
  private int strstart;
  private int lookahead;
  private int matchStart;
  private int matchLength;
  private boolean matchAvailable;
  /**
   * The block so far: a literal with distance 0, or a match length with its distance.
   */
  private int[] symbols = new int[BLOCK_SYMBOLS];
  private int[] distances = new int[BLOCK_SYMBOLS];
  private int symbolCount;

  private byte[] input;
  private int inputOff;
  private int inputEnd;
  private int adler;

  private int goodLength;
  private int maxLazy;
  private int niceLength;
  private int maxChain;
  /**
   * 0 stored, 1 greedy, 2 lazy; 0 until setLevel.
   */
  private int compressor;

  DeflaterEngine(BitWriter pending) {
    this.pending = pending;
  }

  /**
   * Only the default strategy, 0, exists.
   */
  void setStrategy(int strategy) {
  }

  void setLevel(int level) {
    goodLength = goodLengthTable[level];
    maxLazy = maxLazyTable[level];
    niceLength = niceLengthTable[level];
    maxChain = maxChainTable[level];
    compressor = compressorTable[level];
  }

  void reset() {
    strstart = lookahead = symbolCount = 0;
    // MIN_MATCH - 1 stands for no match held.
    matchLength = MIN_MATCH - 1;
    matchAvailable = false;
    // Adler-32 starts at 1.
    adler = 1;
    for (int i = 0; i < HSIZE; ++i) {
      head[i] = -1;
    }
  }

  void setInput(byte[] b, int off, int len) {
    input = b;
    inputOff = off;
    inputEnd = off + len;
  }

  boolean needsInput() {
    return inputOff == inputEnd;
  }

  int getAdler() {
    return adler;
  }

  void resetAdler() {
    adler = 1;
  }

  /**
   * Returns false when no more can be done until more input is given; with flush or finish set,
   * the current block is ended first, the last one final when finishing.
   */
  boolean deflate(boolean flush, boolean finish) {
    boolean ending = flush || finish;
    if (compressor == 0) {
      fill();
      boolean last = finish && needsInput();
      // A stored block waits for maxStoredBlock bytes, unless it is the last one or a flush has
      // taken all input with bytes waiting; a flush with no bytes writes nothing.
      if (!last && lookahead < maxStoredBlock && !(flush && needsInput() && lookahead > 0)) {
        return false;
      }
      // BFINAL, then type 00; after the pad to a byte come LEN and its one's complement, each low
      // byte first.
      pending.writeBits(last ? 1 : 0, 3);
      pending.alignToByte();
      pending.writeBits(lookahead, 16);
      pending.writeBits(~lookahead & 0xffff, 16);
      // At level 0 strstart stays 0, so the gathered bytes start at window[0].
      for (int i = 0; i < lookahead; ++i) {
        pending.writeBits(window[i] & 0xff, 8);
      }
      lookahead = 0;
      // True unless flush or finish was asked and all input is taken, so the caller calls again.
      return !(ending && needsInput());
    }
    while (true) {
      if (lookahead < MIN_LOOKAHEAD) {
        fill();
        // Without flush or finish, matches are sought only with a full lookahead, so none is cut
        // short by the end of the input given so far.
        if (lookahead < MIN_LOOKAHEAD && !ending) {
          return false;
        }
        if (lookahead == 0) {
          break;
        }
      }
      // Fewer than three bytes cannot start a match and are not hashed, as insert reads up to p +
      // 2.
      int hashHead = lookahead >= MIN_MATCH ? insert(strstart) : -1;
      if (compressor == 1) {
        matchLength = MIN_MATCH - 1;
        // Candidates farther back than MAX_DIST are not searched.
        if (hashHead >= 0 && strstart - hashHead <= MAX_DIST) {
          matchLength = longestMatch(hashHead, MIN_MATCH - 1);
        }
        if (matchLength >= MIN_MATCH) {
          record(matchLength, strstart - matchStart);
          // Long matches are not hashed, as max lazy is the longest to insert at these levels.
          skip(matchLength, matchLength <= maxLazy);
        } else {
          record(window[strstart] & 0xff, 0);
          skip(1, false);
        }
      } else {
        // Lazy: the match at strstart - 1 is kept unless the one at strstart is longer.
        int prevLength = matchLength;
        int prevStart = matchStart;
        matchLength = MIN_MATCH - 1;
        if (hashHead >= 0 && prevLength < maxLazy && strstart - hashHead <= MAX_DIST) {
          matchLength = longestMatch(hashHead, prevLength);
        }
        // strstart was hashed above, so the skip of prevLength - 1 from there covers the rest of
        // the match that began at strstart - 1.
        if (prevLength >= MIN_MATCH && matchLength <= prevLength) {
          record(prevLength, strstart - 1 - prevStart);
          skip(prevLength - 1, true);
          matchAvailable = false;
          matchLength = MIN_MATCH - 1;
        } else {
          // A held byte that did not start the kept match goes out as a literal, and the current
          // position becomes the held one.
          if (matchAvailable) {
            record(window[strstart - 1] & 0xff, 0);
          }
          matchAvailable = true;
          skip(1, false);
        }
      }
      // A full block is written, and control returns so the caller can drain pending before more
      // symbols.
      if (symbolCount == BLOCK_SYMBOLS) {
        writeBlock(false);
        return true;
      }
    }
    // At the end of input the held byte is still owed as a literal.
    if (matchAvailable) {
      record(window[strstart - 1] & 0xff, 0);
      matchAvailable = false;
    }
    // finish writes the final block even with no symbols; a flush with none writes nothing.
    if (finish || symbolCount > 0) {
      writeBlock(finish);
    }
    return false;
  }

  /**
   * Moves input in behind the lookahead, first sliding the window down by 32 KiB when its end is
   * near; level 0 gathers at most one stored block.
   */
  private void fill() {
    // Past 65274 (WSIZE + MAX_DIST) the upper half moves down; chain entries in the lower half are
    // beyond any searched distance and become -1.
    if (compressor != 0 && strstart >= WSIZE + MAX_DIST) {
      System.arraycopy(window, WSIZE, window, 0, WSIZE);
      strstart -= WSIZE;
      // matchStart moves with the window so a held lazy match keeps its distance.
      matchStart -= WSIZE;
      for (int i = 0; i < HSIZE; ++i) {
        head[i] = head[i] >= WSIZE ? head[i] - WSIZE : -1;
      }
      for (int i = 0; i < WSIZE; ++i) {
        prev[i] = prev[i] >= WSIZE ? prev[i] - WSIZE : -1;
      }
    }
    int pos = strstart + lookahead;
    // Level 0 fills only up to one stored block, other levels up to the end of the window.
    int n = Math.min(inputEnd - inputOff, (compressor == 0 ? maxStoredBlock : 2 * WSIZE) - pos);
    if (n == 0) {
      return;
    }
    System.arraycopy(input, inputOff, window, pos, n);
    int s1 = adler & 0xffff;
    int s2 = adler >>> 16;
    // Reducing modulo 65521 at every byte keeps s2 from overflowing an int.
    for (int i = pos; i < pos + n; ++i) {
      s1 = (s1 + (window[i] & 0xff)) % 65521;
      s2 = (s2 + s1) % 65521;
    }
    adler = s2 << 16 | s1;
    inputOff += n;
    lookahead += n;
  }

  private int insert(int p) {
    // Three bytes into 15 bits; only the low 5 bits of the first byte survive the mask.
    int h = ((window[p] & 0xff) << 10 ^ (window[p + 1] & 0xff) << 5 ^ (window[p + 2] & 0xff))
        & (HSIZE - 1);
    int old = head[h];
    // This overwrites the link of p - 32768, a position farther back than MAX_DIST.
    prev[p & WMASK] = old;
    head[h] = p;
    return old;
  }

  /**
   * Moves n bytes on; with hash set, the strings after strstart are entered in the chains.
   */
  private void skip(int n, boolean hash) {
    int end = strstart + lookahead;
    // Stops three bytes short of the lookahead's end, since insert reads p + 2.
    for (int p = strstart + 1; hash && p < strstart + n && p + MIN_MATCH <= end; ++p) {
      insert(p);
    }
    strstart += n;
    lookahead -= n;
  }

  /**
   * Follows the chain from m for a match longer than best; sets matchStart when it finds one.
   */
  private int longestMatch(int m, int best) {
    // A match already as long as goodLength searches only a quarter of the chain.
    int chain = best >= goodLength ? maxChain >> 2 : maxChain;
    int limit = strstart > MAX_DIST ? strstart - MAX_DIST : 0;
    int maxLen = Math.min(MAX_MATCH, lookahead);
    int nice = Math.min(niceLength, maxLen);
    // Ends at niceLength, at the window limit or when the chain runs out; a -1 link is always
    // below limit.
    while (m >= limit && best < nice && chain-- > 0) {
      // Comparing the byte at best first passes over candidates that cannot beat the current
      // match.
      if (window[m + best] == window[strstart + best]) {
        int len = 0;
        while (len < maxLen && window[m + len] == window[strstart + len]) {
          ++len;
        }
        if (len > best) {
          best = len;
          matchStart = m;
        }
      }
      m = prev[m & WMASK];
    }
    return best;
  }

  private void record(int value, int distance) {
    symbols[symbolCount] = value;
    distances[symbolCount++] = distance;
  }

  /**
   * Writes the block with the fixed codes: a length's code and extra bits from length - 3, a
   * distance's from distance - 1.
   */
  private void writeBlock(boolean last) {
    // BFINAL, then type 01 for the fixed codes, bits least significant first.
    pending.writeBits(last ? 3 : 2, 3);
    for (int i = 0; i < symbolCount; ++i) {
      if (distances[i] == 0) {
        writeLiteral(symbols[i]);
        continue;
      }
      // Length 10: x 7, e 0, code 264; length 20: x 17, e 2, code 269 with extra bits 01.
      int x = symbols[i] - 3;
      int e = 0;
      // Length 258 (x 255) has a code of its own, 285, with no extra bits.
      while (x < 255 && (x >> e) >= 8) {
        ++e;
      }
      writeLiteral(x == 255 ? 285 : 257 + 4 * e + (x >> e));
      pending.writeBits(x & ((1 << e) - 1), e);
      x = distances[i] - 1;
      e = 0;
      // Distance 5: x 4, e 1, code 4 with extra bit 0; distance 32768 gives code 29 with 13 extra
      // bits.
      while ((x >> e) >= 4) {
        ++e;
      }
      // Fixed distance codes are all 5 bits long, equal to their code number.
      writeCode(2 * e + (x >> e), 5);
      pending.writeBits(x & ((1 << e) - 1), e);
    }
    writeLiteral(256);
    symbolCount = 0;
  }

  private void writeLiteral(int v) {
    // Fixed lengths: 0 to 143 take 8 bits from 0x30, 144 to 255 9 bits from 0x190, 256 to 279 7
    // bits from 0, 280 to 287 8 bits from 0xC0.
    if (v < 144) {
      writeCode(0x30 + v, 8);
    } else if (v < 256) {
      writeCode(0x190 + v - 144, 9);
    } else if (v < 280) {
      writeCode(v - 256, 7);
    } else {
      writeCode(0xc0 + v - 280, 8);
    }
  }

  /**
   * Huffman codes go out most significant bit first, so the code is reversed for writeBits.
   */
  private void writeCode(int code, int length) {
    int r = 0;
    for (int i = 0; i < length; ++i) {
      r = r << 1 | (code >> i & 1);
    }
    pending.writeBits(r, length);
  }
}
