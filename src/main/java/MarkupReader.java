/*
 * Reads a markup document from a classpath resource byte by byte and turns each opening tag into a
 * ThemeNode holding its name, its attributes and, for tags without attributes, its trimmed inner
 * text. open must run first: it wraps the resource in a DataInputStream and skips past the first
 * '?' and one byte more. parse then walks the stream, sending each '<' sequence to a skip helper
 * for comments, declarations and closing tags, or to readTag, which hands off to readAttributes or
 * readText. Parsed nodes pile up in entries, which getEntries returns.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

public final class MarkupReader {
    private byte openTagByte = "<".getBytes()[0];
    private byte closeTagByte = ">".getBytes()[0];
    private static byte bangByte = "!".getBytes()[0];
    private static byte slashByte = "/".getBytes()[0];
    private static byte spaceByte = " ".getBytes()[0];
    private static byte equalsByte = "=".getBytes()[0];
    private static byte dashByte = "-".getBytes()[0];
    private static byte quoteByte = "\""
            .getBytes()[0];
    private static byte carriageReturnByte = "\r"
            .getBytes()[0];
    private static byte newlineByte = "\n"
            .getBytes()[0];
    private static byte tabByte = "\t"
            .getBytes()[0];
    private static byte questionByte = "?"
            .getBytes()[0];
    /**
     * Set when a '/' appears inside an opening tag such as "<br/>", so the '>' after it reads no
     * text; readTag clears it after every tag.
     */
    private boolean closingTag = false;

    /**
     * Holds nodes in document order and is never cleared, so repeated parse calls append to it.
     */
    private Vector entries = new Vector();

    private DataInputStream input;

    public final void open(String path) {
        input = new DataInputStream(getClass().getResourceAsStream(path));
        skipProcessingInstruction(input);
    }

    public final boolean parse() {
        boolean result = true;
        try {
            if (input == null) {
                throw new NullPointerException("Connection not opened.");
            }
            while (true) {
                try {
                    byte b;
                    if ((b = input.readByte()) == carriageReturnByte) {
                        // A carriage return also consumes the byte after it, normally the '\n' of
                        // a CRLF pair; read returns -1 rather than throwing at end of stream.
                        input.read();
                    }
                    else if (b != newlineByte && b != tabByte) {
                        if (b == openTagByte) {
                            if ((b = input.readByte()) == bangByte) {
                                // "<!-" starts a comment that ends at "->"; any other "<!"
                                // declaration is skipped to its first '>'.
                                if ((b = input.readByte()) == dashByte) {
                                    skipComment(input);
                                }
                                else {
                                    skipToTagEnd(input);
                                }
                            }
                            else if (b == slashByte) {
                                skipClosingTag(input);
                            }
                            else {
                                entries.addElement(readTag(b, input));
                            }
                        }
                    }
                }
                catch (EOFException ex) {
                    // End of stream is the normal way out; any other exception makes parse return
                    // false.
                    break;
                }
            }
            input.close();
        }
        catch (Exception ex) {
            result = false;
        }
        return result;
    }

    public final Vector getEntries() {
        return entries;
    }


    private static void skipProcessingInstruction(DataInputStream in) {
        try {
            // For a leading "<?xml ...?>" this stops after the 'x', and parse ignores the rest
            // because it holds no '<'.
            while (in.readByte() != questionByte) {
            }
            in.read();
        }
        catch (Exception ex) {
        }
    }

    private void skipComment(DataInputStream in) {
        byte nextByte;
        byte previousByte = 0;
        try {
            // Ends only when a '>' directly follows a '-'; previousByte starts at zero so a '>' as
            // the first byte does not end the comment.
            while ((nextByte = in.readByte()) != closeTagByte ||
                    previousByte != dashByte) {
                previousByte = nextByte;
            }
        }
        catch (Exception ex) {
        }
    }

    private void skipToTagEnd(DataInputStream in) {
        try {
            while (in.readByte() != closeTagByte) {
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Builds the name in a 128-byte buffer, starting with the byte parse already read; tabs are
     * dropped, '>' ends the name, and a space or line break hands the rest of the tag to
     * readAttributes.
     */
    private ThemeNode readTag(byte b, DataInputStream in) {
        byte[] cntBytes = new byte[128];
        cntBytes[0] = b;
        int bi = 1;
        ThemeNode tn = new ThemeNode();
        try {
            while (true) {
                if ((b = in.readByte()) == tabByte) {
                    continue;
                }
                if (b == slashByte) {
                    closingTag = true;
                }
                else if (b == closeTagByte) {
                    if (!closingTag) {
                        // Reached only for tags without attributes, so "<a href=\"x\">text</a>"
                        // keeps no text.
                        tn.setText(readText(in).trim());
                    }
                    break;
                }
                else if (b == spaceByte || b == carriageReturnByte ||
                                b == newlineByte) {
                    tn = readAttributes(tn, in);
                    break;
                }
                else {
                    cntBytes[bi++] = b;
                }
            }
        }
        catch (Exception ex) {
        }
        closingTag = false;
        // The buffer is zero-padded past bi, and trim strips those zero chars because they sort
        // below the space; "<title>" gives "title" plus 123 zeros, trimmed to "title".
        String name = new String(cntBytes);
        tn.setName(name.trim());
        return tn;
    }

    private ThemeNode readAttributes(ThemeNode tn, DataInputStream in) {
        byte b = 0;
        try {
            while (true) {
                if ((b = in.readByte()) == tabByte || b == spaceByte) {
                    continue;
                }
                if (b != closeTagByte) {
                    // A '/' breaks out leaving the following '>' unread; parse later passes over
                    // it as plain text.
                    if (b != slashByte) {
                        // For color="red", 'c' arrives here, readAttributeName collects "color" up
                        // to '=', and readQuotedValue returns "red".
                        String key = readAttributeName(b, in);
                        String value = readQuotedValue(in);
                        tn.setAttribute(key.trim(), value.trim());
                    }
                    else {
                        break;
                    }
                }
                else {
                    break;
                }
            }
        }
        catch (Exception ex) {
        }
        return tn;
    }

    private void skipClosingTag(DataInputStream in) {
        try {
            while (in.readByte() != closeTagByte) {
            }
        }
        catch (Exception ex) {
        }
    }

    private static String readAttributeName(byte b, DataInputStream in) {
        byte[] cntBytes = new byte[128];
        cntBytes[0] = b;
        int bi = 1;
        try {
            while ((b = in.readByte()) != equalsByte) {
                if (b != tabByte) {
                    cntBytes[bi++] = b;
                }
            }
        }
        catch (Exception ex) {
        }
        return new String(cntBytes);
    }

    private static String readQuotedValue(DataInputStream in) {
        byte[] cntBytes = new byte[128];
        int bi = 0;
        int quoteCt = 0;
        try {
            byte b;
            // Collects the bytes between the opening and the closing quote
            while (true) {
                // Bytes before the opening quote are stored too, so a space after '=' stays in the
                // value until the caller trims it.
                if ((b = in.readByte()) == quoteByte) {
                    if (++quoteCt == 2) {
                        break;
                    }
                }
                else {
                    cntBytes[bi++] = b;
                }
            }
        }
        catch (Exception ex) {
        }
        return new String(cntBytes);
    }

    private String readText(DataInputStream in) {
        byte[] cntBytes = new byte[1024];
        byte b;
        int bi = 0;
        try {
            while ((b = in.readByte()) != openTagByte) {
                cntBytes[bi++] = b;
            }
            // Discards the byte after '<', usually '/', then skips to '>', so the closing tag
            // after the text is consumed here and parse never sees it.
            in.read();
            skipClosingTag(in);
        }
        catch (Exception ex) {
        }
        return new String(cntBytes);
    }
}
