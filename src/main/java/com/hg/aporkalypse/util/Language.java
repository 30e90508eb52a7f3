package com.hg.aporkalypse.util;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.j2me.lcdui.Font;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public final class Language {

    // macro group index
	private static final int MGROUP_ADDITIONAL = 4;

	// language encodings
	private static final int LANGUAGE_ENCODING_ASCII = 0;
	private static final int LANGUAGE_ENCODING_UNICODE = 1;
	@SuppressWarnings("unused")
        private static final int LANGUAGE_ENCODING_UTF8 = 2;

	// supported language types
	private static final int LANGUAGE_TYPE_NONE = 0;
	@SuppressWarnings("unused")
        private static final int LANGUAGE_TYPE_SPECIFIED = 1;
	@SuppressWarnings("unused")
        private static final int LANGUAGE_TYPE_MULTI = 2;

	// default language  to be used when no language files found!
	private static final String DEFAULT_LANGUAGE = "EN";

    // group loading types
    public final static int GROUP_LOADING_DISABLED = 0;
    public final static int GROUP_LOADING_STATIC = 1;
    public final static int GROUP_LOADING_EXPLICIT = 2;
    public final static int GROUP_LOADING_ON_DEMAND = 4;

    // error strings
	private static final String ERROR_NULL = "null";
	private static final String ERROR_MACROGROUP_NOT_LOADED = "Macrogroup not loaded";
	private static final String ERROR_ILLEGAL_TEXTID = "Illegal textid";
	private static final String ERROR_ILLEGAL_MACROGROUP = "Illegal macrogroup";

	// layout of a String id [32bit]
	// bits 0-15:  text index
	// bits 16-22: macrogroup
	// bit 23:     volatile flag

	// mask for the String id
	private static final int TEXTID_STRING_MASK = 0x0000FFFF;

	// mask the macrogroup id
	private static final int TEXTID_MGROUP_MASK = 0x007F0000;

	// volatile flag
	private static final int TEXTID_VOLATILE_FLAG = 0x00800000;

	// break characters for further processing of breakLines
	static final char BREAK_FORCE = '\n';
	static final char BREAK_HINT = '|';
	static final char SYLLABLE_CHAR = '-';
	static final char ESCAPE_CHAR = '\\';

	// break before characters
	static final char[] BREAK_BEFORE = {
		' ', ' ', '\t'
	};

	// break after characters
	static final char[] BREAK_AFTER = {
		'-', '.', ',', '/'
	};

    // language stuff
	private static byte version;
	private static byte type;
	private static String language;
	private static final String CONFIG_FILE_NAME = "ldf";
	private static Vector languages = null;
	private static Vector languageCaptions = null;

	private static String[][] texts = null;
	private static int requestedGroups = 0;

	private static Vector additionalStrings = new Vector();

    /**
     * Get a string.
     * @param id textid
     */
    public static String get(int id) {

        String text;
        // Example: id 0x00840003 gives text index 3, macrogroup 4 (the additional pool) and the
        // volatile flag set.
        int textid = (id & TEXTID_STRING_MASK);
        int macrogroup = (id & TEXTID_MGROUP_MASK) >> 16;

        if (macrogroup == MGROUP_ADDITIONAL) {
            if (textid >= 0 && textid < additionalStrings.size()) {
                text = (String)additionalStrings.elementAt(textid);
                
                // A volatile string is handed out once and its slot is cleared right away, so a
                // second get() with the same id returns null or a reused slot's text.
                if ((id & TEXTID_VOLATILE_FLAG) != 0) {
                    removeString(id);
                }
            }
            else {
                text = ERROR_NULL;
            }
        } else {
            // get requested text.
            if (texts == null)
            {
                text = null;
            }
            else if (macrogroup >= 0 && macrogroup < MGROUP_ADDITIONAL)
            {
                if (texts[macrogroup] == null)
                {
                	if (Config.MACROGROUP_LOADING[macrogroup] == GROUP_LOADING_ON_DEMAND) {
                		// group is load on demand, load it
                		loadGroupTexts(macrogroup);
                		// Looks the id up again now that the on-demand group has been loaded into
                		// texts; a group whose file could not be read gives an empty string.
                		text = texts[macrogroup] != null ? get(id) : "";
                	} else {
                		// Groups that are not loaded and not on-demand give an empty string rather
                		// than an error text.
                		text = "";
                	}
                }
                else if (textid >= 0 && textid < texts[macrogroup].length)
                {
                    text = texts[macrogroup][textid];
                    if (text == null)
                    {
                    	// A slot that is present but null means that entry could not be read when
                    	// the file was loaded.
                    	text = ERROR_NULL;
                    } 
                }
                else
                {
                    text = "";
                }
            }
            else
            {
                text = ERROR_ILLEGAL_MACROGROUP+" ("+macrogroup+")";
            }
        }
        
        return text;
    }

    public static String removeSpecialChars(String text) {
    	// Only text containing a '|' is copied and scanned. Any other text is returned unchanged.
    	if (text != null && text.indexOf(BREAK_HINT) != -1) {
	        StringBuffer sb = new StringBuffer(text);
	        char c;
	        int l = sb.length();
	        while (--l >= 0) {
	            c = sb.charAt(l);
	            switch (c) {
	            	case BREAK_HINT:
	            		if (l > 0 && sb.charAt(l-1) == Language.ESCAPE_CHAR) {
	            			// An escaped hint, written "\|", keeps the bar and drops only the
	            			// backslash. The extra decrement stops the loop from visiting the
	            			// removed backslash. Example: "ab\|c" becomes "ab|c", and "ab|c"
	            			// becomes "abc".
	            			sb = sb.deleteCharAt(--l);
	            		} else {
	            			sb = sb.deleteCharAt(l);
	            		}
	            		break;
	            }
	        }
	        text = sb.toString();
    	}
        return text;
    }

    /**
    * Loads the config file and initializes the default language.
    */
    private static void loadConfig() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(Util.getResourceAsStream("/" + CONFIG_FILE_NAME));
            // read format version
            version = in.readByte();
            // format type
            type = in.readByte();
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                HG.handleError(e, "Language.loadConfig()");
            }
        }

        // set language to the locale's language
        language = Locale.getDefault().getLanguage().toUpperCase();

        // check if a language file for the given locale does exist
        // if not, use the default language
        InputStream is = null;
        try {
        	is = Util.getResourceAsStream("/"+language+"."+Config.MACROGROUP_NAMES[0]+".lng");
        	if (is == null) {
        		language = DEFAULT_LANGUAGE;
        	}
        } catch (Exception e) {
        	language = DEFAULT_LANGUAGE;
        } finally {
            try {
				is.close();
			} catch (Exception e) {
			}
        }
    }

	/** Initialize the Language module. */
	public static void init() {
		loadConfig();
		// A type of 0, or an ldf file that could not be read, leaves texts null, so get() returns
		// null for every non-additional id.
		if (type != LANGUAGE_TYPE_NONE) {
			// allocate texts array
			texts = new String[MGROUP_ADDITIONAL][];
			updateGroups();
		}
	}

	/** Get the list of supported languages */
	public static Vector getSupportedLanguages() { return languages; }

	/** Get the list of supported languages captions */
	public static Vector getSupportedLanguageCaptions() { return languageCaptions; }

	/** Set the current language */
	public static void setLanguage(int languageIndex, boolean updateHandles) {
	}

	/** Request a macrogroup to be available. */
	public final static void requestGroup(int group, boolean request) {
		if (request) {
			// This only records the request. Texts are loaded or freed by the next updateGroups().
			requestedGroups |= (1 << group);
		} else{
			requestedGroups &= ~(1 << group);
		}
	}

	/** Is the macrogroup available? */
	public static boolean isGroupAvailable(int group) {
	    // texts must have been allocated by init() with a language type other than none.
	    return (texts[group] != null);
	}

	/** Search for non existing but requested groups. The groups are added then. */
	public static void updateGroups() {
		for (int group = 0; group < MGROUP_ADDITIONAL; group++) {
			boolean requested = ((requestedGroups & (1 << group)) != 0);
			if (texts[group] == null) {
				// Static groups are always loaded. Other groups are loaded only when requested and
				// not disabled.
				if (requested && Config.MACROGROUP_LOADING[group] != GROUP_LOADING_DISABLED ||
						Config.MACROGROUP_LOADING[group] == GROUP_LOADING_STATIC) {
					loadGroupTexts(group);
				}
			} else if (!requested && Config.MACROGROUP_LOADING[group] != GROUP_LOADING_STATIC) {
				// free texts if possible
				texts[group] = null;
			}
		}
	}

	/** Load all texts of a macroGroup, this allocates the array. */
	private final static void loadGroupTexts(int macrogroup)
	{ 
		texts[macrogroup] = loadTexts("/"+language+"."+Config.MACROGROUP_NAMES[macrogroup]+".lng");
	}

	private static String[] loadTexts(String filename)
	{
		HG.logMessage("Language.loadTexts("+filename+")");
		String[] ret = null;
		DataInputStream in = null;
		try {
			in = new DataInputStream(Util.getResourceAsStream(filename));
			// The header is a short section size, a version byte, a short text count and an int
			// crc. Only the count is used.
			int f = in.readShort(); // section size
			// read format version
			f = in.readByte();
			
			// text count
			f = in.readShort();
			
			// crc
			in.readInt();
			// create array
			ret = new String[f];
			
			// read all texts
			for (int i = 0; i < ret.length; i++) {
				// A '\r' in the file becomes the forced break '\n'. The literal texts "u2026" and
				// "u00A0" become an ellipsis and a non-breaking space.
				ret[i] = in.readUTF().replace('\r', '\n').replace("u2026","\u2026").replace("u00A0","\u00a0");
			}
		} catch (Exception e) {
			HG.handleError(e, "Language.loadTexts()");
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				HG.handleError(e, null);
			}
		}
        return ret;
	}

    /** Load all texts from a legacy language file. */
    @SuppressWarnings("unused")
    private static String[] loadLegacyTexts(String filename)
    {
        String[] ret = null;
        DataInputStream in = null;
        try {
            in = new DataInputStream(Util.getResourceAsStream(filename));
            // read language dependent stuff
            int f = Util.makeLittleEndianShort(in.read(), in.read());
            // read text encoding
            int encoding = in.read();
            
            // create array
            f = Util.makeLittleEndianShort(in.read(), in.read());
            int[] index = new int[f + 1];
            ret = new String[f];

            // create index table array
            for (int i = 0; i < f+1; i++) {
                index[i] = Util.makeLittleEndianShort(in.read(), in.read());
            }

            // read all texts
            for (int i = 0; i < ret.length; i++) {
                // Each text spans from its offset to the next one. Example: offsets {0, 5, 9} give
                // texts of 5 and 4 bytes, which is why the index table has one more entry than the
                // text count.
                int len = index[i+1] - index[i];
                byte[] d = new byte[len];
                in.read(d, 0, len);
                String str = decodeString(d, len, encoding);
                ret[i] = str;
            }
        } catch (Exception e) {
            HG.handleError(e, "Language.loadTexts()");
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                HG.handleError(e, null);
            }
        }
        return ret;
    }

	/** Cuts and divides a <code>String</code> into a <code>String[]</code>.
     * @param text A <code>String</code>, has to contain "{" followed by "}"
     * @return A <code>String[]</code>.
     */
	public static String[] cutString(String text)
	{
		Vector v = new Vector();
		int pos = 0;
        int tPos = 0, pos2;

		// Every '}' must follow a '{' that comes after the previous '}'. Otherwise indexOf returns
		// -1 and substring throws. Example: "Hi {name}!" gives {"Hi ", "{name}", "!"}.
		tPos = text.indexOf('}', pos);
        if(tPos != -1)
        {
			do {
                // get next static text part
				pos2 = text.indexOf('{', pos);
				v.addElement(text.substring(pos, pos2));
				// get next variable
				v.addElement(text.substring(pos2, tPos + 1));
				pos = tPos + 1;
				tPos = text.indexOf('}', pos);
			} while (tPos != -1);
            // get last static text part
			v.addElement(text.substring(pos, text.length()));
			
            // copy split text into array
			String[] s = new String[v.size()];
			int i = 0;
			// The vector holds at least three parts here, so a do-while cannot run on an empty
			// vector.
			do {
				s[i++] = (String) v.firstElement();
				v.removeElementAt(0);
			} while (!v.isEmpty());
			
            return s;
		}
		else
        {
			return new String[] { text };
		}		
	}

	/** Decode a string of given language. */
	private static String decodeString(byte[] data, int len, int encoding)
        throws IOException {
		String str = null;
		switch (encoding) {
		case LANGUAGE_ENCODING_ASCII: str = new String(data); break;
		case LANGUAGE_ENCODING_UNICODE: {
			StringBuffer sb = new StringBuffer(len / 2);
			// Bytes are taken in pairs, so an odd trailing byte is ignored.
			for (int i = 0; i < len - 1; i += 2) {
				sb = sb.append((char)Util.makeShort(data[i + 1], data[i]));
			}
			str = sb.toString();
			break; }
		case LANGUAGE_ENCODING_UTF8:
			// prefix the data with its length so it can be read as modified UTF-8
			byte[] data2 = new byte[data.length + 2];
			data2[0] = (byte) (len >>> 8);
			data2[1] = (byte) (len);
			System.arraycopy(data, 0, data2, 2, len);
			try
			{
				str = new DataInputStream(new ByteArrayInputStream(data2)).readUTF();
			}
			catch(Exception e)
			{
				HG.handleError(e, "Language.decodeString()#LANGUAGE_ENCODING_UTF8");
			}
			break;
		}
		
		return str.replace('\r', '\n');
	}

	/** Break into text lines. */
	public static String[] breakLines(String text, Font font, int max_width) {
		return breakLines(text, font, max_width, 0, 0);
	}

	public static String[] breakLines(String text, Font font, int max_width, int indentLines, int indent)
	{
		char[] characters = text.toCharArray();
		int cursor = 0;
		int word_width = 0;
		int line_width = 0;
		boolean escape = false;
		boolean break_before = false;
		boolean break_after = false;
		boolean break_syllable = false;
        
		Vector result = new Vector();
		StringBuffer line = new StringBuffer();
		StringBuffer word = new StringBuffer();

		while (cursor < characters.length) {
			
			char c = characters[cursor];

			if (escape) {
				escape = false;
			} else {
			
				// check for force/hint break character
				switch (characters[cursor]) {
					case BREAK_FORCE:
						// add word to line and break line
						line = line.append(word);
						result.addElement(line.toString());
						line = line.delete(0, line.length());
						word = word.delete(0, word.length());
						line_width = 0;
						word_width = 0;
						break_before = false;
						break_after = false;
						break_syllable = false;
						cursor++;
						continue;
						
					case ESCAPE_CHAR:
						// jump over escape character, next character will be escaped
						// and must not be treated as special character
						escape = true;
						cursor++;
						continue;
						
					case BREAK_HINT:
					{
						int hint_width = font.charWidth(SYLLABLE_CHAR);
						if (word.length() > 0) {
							// move current word to the line (if it fits even with a syllable char)
							if (line_width + word_width + hint_width <= (result.size() >= indentLines ? max_width : max_width - indent)) {
								line = line.append(word);
								line_width += word_width;
								word = word.delete(0, word.length());
								word_width = 0;
								break_syllable = true;
							} else if (break_syllable) {
								// new line and attach syllable sign
								line = line.append(Language.SYLLABLE_CHAR);
								result.addElement(line.toString());
								line.delete(0, line.length());
								line_width = 0;
								break_syllable = false;
								// The cursor is not advanced, so this hint is handled again
								// against the now empty line.
								continue;
							}
						}
						cursor++;
						continue;
					}
						
					default:
						// check custom break before / after settings
						for (int i = 0; i < BREAK_BEFORE.length; i++) {
							if (characters[cursor] == BREAK_BEFORE[i]) {
								break_before = true;
								break;
							}
						}
						for (int i = 0; i < BREAK_AFTER.length; i++) {
							if (characters[cursor] == BREAK_AFTER[i]) {
								break_after = true;
								break;
							}
						}
						break;
				}
			}

			// handle available line width
			int char_width = font.charWidth(characters[cursor]);
			if (line_width + word_width + char_width > (result.size() >= indentLines ? max_width : max_width - indent))
			{				
				if (break_before) {
					// cursor character begins a new line
					line = line.append(word);
					result.addElement(line.toString());
					line.delete(0, line.length());
					word.delete(0, word.length());
					word_width = 0;
					line_width = 0;
					break_before = false;
					break_after = false;
					break_syllable = false;
					// The break-before character, such as a space, ends the line and is dropped
					// instead of starting the next one.
					cursor++;
					continue;
				} else if (break_syllable && (!break_after || word.length() > 0)) {
					// hint syllabling character found, add hyphenation character
					line = line.append(Language.SYLLABLE_CHAR);
					result.addElement(line.toString());
					line.delete(0, line.length());
					line_width = 0;
					break_syllable = false;
					// The cursor stays on the same character, so it is measured again against the
					// fresh line.
					continue;
				}
				
				// no possible line break, just add word
				if (word_width + char_width <= (result.size() >= indentLines ? max_width : max_width - indent))
				{
					// let word begin a new line
					result.addElement(line.toString());
					line.delete(0, line.length());
					line_width = 0;
				}
				else
				{
					if (line.length() > 0) {
						result.addElement(line.toString());
						line.delete(0, line.length());
						line_width = 0;
					}
					if(word.length() > 0)
					{
						// add word to line and break line
						line = line.append(word);
						result.addElement(line.toString());
						line.delete(0, line.length());
						word.delete(0, word.length());
						line_width = 0;
						word_width = 0;
					}
				}
			}
			// build word
			word = word.append(characters[cursor]);
			word_width += font.charWidth(characters[cursor]);
			
			// A break character ends the word, so the word is committed to the line and a later
			// overflow can break right after it.
			if (break_after || break_before) {
				// add word to line
				line = line.append(word);
				line_width += word_width;
				word.delete(0, word.length());
				word_width = 0;
				break_before = false;
				break_after = false;
				break_syllable = false;
			}
			
			cursor++; // next character
		}
		if (line.length() + word.length() > 0) {
			// append last line
			result.addElement(line.append(word).toString());
		}
		String[] strings = new String[result.size()];
		for (int i = 0; i < strings.length; i++) {
			String buf = (String)result.elementAt(i);
			// trim() drops the leading and trailing spaces left at line boundaries.
			if (buf != null) strings[i] = buf.trim();
		}
		return strings;
	}
    
    public static String replacePlaceholders(String text, Hashtable placeholders) {
        if (text.indexOf('{') != -1) {
            StringBuffer sb = new StringBuffer(text);
            char c;
            int l = sb.length();
            int pStart, pEnd, len;
            String key, value;
            boolean anyReplaced = false;
            // The scan runs from the end, so a replacement never moves characters left of the
            // current '{'. Those indices therefore still match the original text the key is read
            // from. Example: "{a} and {b}" with a=1 and b=2 becomes "1 and 2".
            while (--l >= 0) {
                c = sb.charAt(l);
                if (c == '{') {
                    // placeholder found, look for end
                    pStart = l;
                    key = null;
                    for (pEnd = pStart, len = sb.length(); pEnd < len; pEnd++) {
                        c = sb.charAt(pEnd);
                        if (c == '}') {
                            key = text.substring(pStart+1, pEnd);
                            break;
                        }
                    }
                    if (key != null) {
                        value = (String)placeholders.get(key);
                        // A key missing from placeholders leaves its "{key}" text in place.
                        if (value != null) {
                            sb = sb.delete(pStart, pEnd+1).insert(pStart, value);
                            anyReplaced = true;
                        }
                    }
                }
            }
            if (anyReplaced) {
                text = sb.toString();
            }
        }
        return text;
    }

    /**
     * Adds a custom string to the dynamic String pool.
     *
     * @param text the actual string
     * @return The unique textid for the String.
     * @note This is a volatile add which means that after having
     *       fetched the string once using Language.get() a second fetching
     *       will no longer return the correct text!
     */
    public static int addVolatileString(String text)
    {
    	return addString(text, true);
    }

    /**
     * The same as addVolatileString(), but if the volatile parameter is set to
     * false, the string will not be removed again after fetching the first time.
     * 
     * @param text the actual string
     * @param volatil true for volatile strings, false for static.
     * @return The unique textid for the String.
     */
    public static int addString(String text, boolean volatil)
    {
    	// volatile flag
		int volat = (volatil ? TEXTID_VOLATILE_FLAG : 0x00);
		
		int size = additionalStrings.size();
        // look if there is a gap
		for (int i = 0; i < size; i++) {
			// The first hole left by removeString() is reused, so ids of live strings never
			// change.
			if (additionalStrings.elementAt(i) == null) {
				// reuse hole
				additionalStrings.setElementAt(text, i);
				return volat | (MGROUP_ADDITIONAL << 16) | i;
			}
		}

		// new element, no holes anymore
		additionalStrings.addElement(text);
		// Example: with 2 entries and volatile set, this returns 0x00840002. The index must stay
		// below 65536 to fit the text index mask.
		return volat | (MGROUP_ADDITIONAL << 16) | size;
    }
    
    /**
     * Removes the given text from the dynamic string pool
     * if the textid is correct.
     * @param id textid
     */
    public static void removeString(int id)
    {
    	int textid = (id & TEXTID_STRING_MASK);
    	int macrogroup = (id & TEXTID_MGROUP_MASK) >> 16;
    	if (macrogroup == MGROUP_ADDITIONAL) {
    		if (textid >= 0 && textid < additionalStrings.size()) {
        		// The slot is nulled rather than removed so the indices in other ids stay valid.
        		additionalStrings.setElementAt(null, textid);
        	}
    	}
    }
}
