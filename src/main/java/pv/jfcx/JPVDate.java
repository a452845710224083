package pv.jfcx;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import pv.util.PVDate0;

/**
* A JPVDate component edits and displays a date in one of several field orders.
* The arrow keys step the field at the caret, or the whole date by a delta.
* 
* @see pv.jfcx.JPVEdit
*/
public class JPVDate extends JPVEdit
{
	/** Select Format appropriate for MM, DD and YYYY fields. */
	public static final int MDY = 0;
	/** Select Format appropriate for DD, MM and YYYY fields. */
	public static final int DMY = 1;
	/** Select Format appropriate for YYYY, MM and DD fields. */
	public static final int YMD = 2;
	/** Select Format appropriate for YYYY, DD and MM fields. */
	public static final int YDM = 3;
	/** Select Format appropriate for MM and DD fields. */
	public static final int MD = 4;
	/** Select Format appropriate for DD and MM fields. */
	public static final int DM = 5;
	/** Select Format appropriate for MM and YYYY fields. */
	public static final int MY = 6;
	/** Select Format appropriate for YYYY and MM fields. */
	public static final int YM = 7;

	/** Action code that increments the current field. */
	public static final int INCREMENT = 0x0040;
	/** Action code that decrements the current field. */
	public static final int DECREMENT = 0x0080;

	/** Set in m_2 while the user is typing into the field. */
	static final int HASFOCUS2 = 0x80000000;

	// Field numbers used by getField and setField:
	static final int YEAR = 1;
	static final int MONTH = 2;
	static final int DAY = 3;

    protected char m_chSep = '/';
    protected int m_null = 0;
    protected int m_upper = 0;
    protected int m_lower = 0;
    protected int m_delta = 0;
    // 3 bits per segment: 1 = year, 2 = month, 3 = day, 4 = separator; the format number is in the top bits
    int formatBits = 0x18e2;
    /**
     * Day in bits 0–4, month in bits 5–8, year from bit 9 up. Year 100, month 2, day 3 pack to
     * 100*512 + 2*32 + 3 = 51267. Zero means no date.
     */
    int packedDate = 0;
    transient int currentField = 0;

	/** Construct a JPVDate() component. */
    public JPVDate()
    {
		this((Date) null);
    }
	/**  Construct a JPVDate(Date) component.
	* @param date - initial date
	*/
    public JPVDate(Date date)
    {
		this(date, true);
    }
	/**  Construct a JPVDate(Date, boolean) component.
	* @param date - initial date
	*/
	public JPVDate(Date date, boolean isArrowColorDefault)
	{
		super(null, isArrowColorDefault);
		formatBits = 0x18e2;
        m_chSep = '/';
		m_1 |= 0x10040;
		setDate(date);
	}

    // Error code for parse:
    final static int Error = -1;   // no digit was found (e.g. not a number)
    // Error code that can happen only inside this package:
    final static int Overflow = -100; // too many digits encountered
    
    // Character codes for checkCh:
   final static int Empty = -1;
   final static int Del = -2;
   final static int Back = -3;
   final static int Sep = -5;       // separator
   final static int Letter = -6;	// a letter
   final static int OtherErr = -7;	// something else.

   int checkCh(char ch)
   {
      
      if (ch >='0' && ch <= '9') return ch-'0';
      if (ch ==sep()) return Sep;
      if (ch == ' ') return Empty;
      if (ch == 127) return Del;
      if (ch == 8) return Back;
      if (Character.isLetter(ch)) return Letter;
      return OtherErr;      
   } 

   /**
    * With actuallySetFields true, this parses text into the fields. Otherwise it only finds the
    * field at the caret: it sets currentField, selects that field and returns its value, or Error
    * if it holds no digits. In both modes, text under two characters clears the date and returns
    * Error. Error is also returned for an empty format slot or text that ends early.
    */
   int buildFields(String text, boolean actuallySetFields)
   {
      int strLen = 0;      
      int fmt,pos; 
   
      if (text != null) 
         strLen = text.length() ;
      if(strLen < 2)
      { packedDate = 0; return Error; } // ERROR
      pos = 0;
      char ch = text.charAt(pos);      
      fmt = formatBits & 0x7fff;

      for(int index = 0; index < 6; index++ ) 
      {
         currentField = (fmt >> (index*3)) & 0x7;      
         if (pos >= strLen)       // we are at the end
         {         
            return Error;               
         }
         switch(currentField)
         {
            case 0: return Error; // ERROR, e.g. empty format field.
                  
            case 4: // non-numeric segment (skip)
               pos++;         
               if (pos < strLen) ch = text.charAt(pos);
               break;
               
            default:         
            {
               int nOld = Error;
               int n=Empty;
               int initialPos = pos;
               while((n=checkCh(ch)) >= 0)
               {  
                  if (nOld < 0) nOld = 0; // found number for first time               
                  nOld = nOld * 10 + n; // add digit                  
                  if (++pos >= strLen)
                  {
                     // index = 7 ends the outer loop once the last character of the text is read.
                     index = 7; // break out of outer loop...
                     break; // all done, go break at while loop
                  }
                  ch = text.charAt(pos);
               } // next ch
               // A blank with no digit before it is consumed as one empty field.
               if (nOld == Error && n == Empty)
               {
                  pos++; // skip the blank field
               }
               if (actuallySetFields)
               {
                  // Outside typing, a field with no digits clears the whole date and stops. While
                  // typing, the empty field is stored as 0 through setField(Error).
                  if (nOld < 0 && (m_2 & HASFOCUS2)==0)     // problem with parsing date?               
                  {
                     index = 7; // break out of for loop
                     packedDate = 0;
                  }
                  else            
                     setField(nOld, currentField);
               }
               else if (pos >= m_iCaret)
               {
                  m_iStartSel = initialPos; // start of the field at the caret
                  m_iEndSel = pos;  // select until next separator
                  return nOld; // abandon our quest
               }
            }               
         }     
      } // next index
      return Error;      
   }

   String buildText()
   {
      String result;                 
      int fmt; 

	  if (m_text == null) m_text = "";
      result = "";
      // With no date and no focus the text is empty. With focus the separators stay, with a blank
      // in each empty field.
      if ((packedDate == 0) && ((m_1 & HASFOCUS1) == 0)) return result;
      fmt = formatBits;
      for(int index = 0; index < 6; index++) 
      {
         int field = (fmt >> (index*3)) & 0x7;      

         switch(field)
         {
            case 0:
               break;               
               
            case 4: // non-numeric segment
                  result += getSeparator();
                  break;

            default:
                  int n = getField(field);
                  boolean showLeadingZero = getLeadingZero();
                  
                  if (n <= 0) result += " ";
                  else
                  {
						// With century hidden the year shows its last two digits. With leading
						// zeros a one-digit field gets one zero, and a shown century pads the year
						// to four digits (year 5 → "0005", day 5 → "05").
						if (n > 99)
						{
							if (!getShowCentury())
							{
								n %= 100;
							}
						}
						String digits = String.valueOf(n);
						if (showLeadingZero)
						{
							if (n < 10) digits = "0"+digits;
							if (field==YEAR)
							{
								if (getShowCentury())
								{
									while (digits.length() < 4) digits = "0" + digits;
								}
							}
						}
                     result += digits;
                  } 
         }
      } // next index
      
      return result;     
   }

    /**
     * Returns true when the key is consumed here and false to let TAB, ESC and Enter pass on.
     */
    protected boolean filterChar(char ch)
	{
        int n,pos,strLen,lastField,fieldValue;

		if (ch == '\t' || ch == '\u001b') // TAB or ESC
		{
			return false;
		}
		if (ch == '\n')
		{
			m_2 &= ~HASFOCUS2; // remove focus bit
			refresh();
			return false;
		}
		currentField = 0;
		m_2 |= HASFOCUS2; // set focus bit
        strLen = m_text.length();
        n = checkCh(ch); // is it a digit?
		boolean isArrow = (ch == '\u1026' || ch == '\u1028'); // up or down arrow
		
		if (isArrow)
		{
			if (!getEnableArrows()) return true;
		}
		else
		{
			// Letter and OtherErr are the lowest codes, so this rejects letters and other symbols.
			// Digits, separator, blank, delete and backspace pass.
			if (n <= Letter) return true;
		}
        pos = 0;
        fieldValue = Overflow;
        // A selection is first replaced by blank fields, keeping its separators, and the text is
        // reparsed. The key then acts at the selection start.
        if (!isArrow && m_iEndSel != m_iStartSel) 
        {
            lastField = 0;
            while(pos <= m_iStartSel)
               if (m_text.charAt(pos++) == m_chSep)
			    {
                  lastField++;
			    } // next pos

           // Same 6-bit step as in shiftField: the separators up to the selection start pick the
           // field.
           currentField = (formatBits >> (lastField*6)) & 0x7;
            // replace the selection by blank fields, keeping the separators
            pos = m_iStartSel;
            boolean bAppendSeparator = (pos == 0);
            String newText;
            if (!bAppendSeparator)
               bAppendSeparator = (m_text.charAt(pos-1) == m_chSep);
            newText = m_text.substring(0,pos);
            while(pos < m_iEndSel)
            {
               if(m_text.charAt(pos++) == m_chSep) 
               {
                  if (bAppendSeparator)
                  {
					 newText += " ";
                  }
				  newText += getSeparator();
                  bAppendSeparator = true;
               }
            } // next pos
            if (bAppendSeparator) 
            {
               if (m_iEndSel == m_text.length())
				  newText += " ";
               else // we stopped at separator
				  if (m_text.charAt(pos) == m_chSep) newText += " ";
            }
            m_text = newText + m_text.substring(m_iEndSel);
            buildFields(m_text,true);               
            strLen = m_text.length();
            isArrow = false;
         } 
			else if (!getAutoSelectNextField() && m_iStartSel < strLen && m_text.charAt(m_iStartSel) == m_chSep && n >= 0)
         { // they are typing over separator without selecting a field
            // so find out what field they are at
				fieldValue = buildFields(m_text, false); // Find current field, when doing fake building.
				lastField = currentField;      // save the current field
				if (lastField==YEAR)
				{
					if (m_iStartSel+4 == m_iEndSel) fieldValue = Overflow; // year is full
					else
					{
						if (m_iStartSel+2 == m_iEndSel)
						{
							if (!getShowCentury())
							{
								fieldValue = Overflow; // year is full
							}
						}
					}
				}
				else
				{
					if (m_iStartSel+2 == m_iEndSel) fieldValue = Overflow; // field is full
					else if (lastField == DAY)
					{
						// A day already above 3, or 3 followed by a digit above 1, cannot take
						// another digit, so the field counts as full. Months work the same above
						// 1, or 1 followed by more than 2.
						if (fieldValue > 3) fieldValue = Overflow; // day is too big
						else if ((fieldValue==3) && (n >1)) fieldValue = Overflow; // day is too big
					}               
					else if (lastField == MONTH)
					{
						if (fieldValue > 1) fieldValue = Overflow; // month is too big
						else if ((fieldValue==1) && (n >2)) fieldValue = Overflow; // month is too big
					}
				}
				if (fieldValue == Overflow)
				{
					m_iStartSel = ++m_iEndSel; // skip separator and do the op on next field 
				}
         }               
      // Caret and selection collapse to the start, and buildFields selects the field there and
      // returns its value.
      if (fieldValue == Overflow)
      { // reset start and end to the caret
         m_iCaret = m_iEndSel = m_iStartSel;
         fieldValue = buildFields(m_text, false); // sets currentField
      } // endif
      if (currentField < 1) // no fields present
      {
          return true;
      }               
      
      if (isArrow)
      {      
            if (ch == '\u1026')
               fireAction(INCREMENT); // increment
            else
               fireAction(DECREMENT); // decrement
            return true;
      }
      else
      {
         boolean bInsertMode;
         String aprefix = m_text.substring(m_iStartSel, m_iEndSel);
         if (aprefix.length() == 0) aprefix = " ";
         // At the end of the text, typing always inserts.
         bInsertMode = getInsertEditMode()	|| m_iCaret == strLen;
         switch (n)
         {
            case OtherErr:
            case Letter:
               return true;

            case Sep: // separator
               if (m_iCaret <= m_iStartSel || m_iEndSel >= strLen)
               { // at begin or end, just skip it
                  m_iCaret = m_iEndSel = m_iStartSel;
                  return true;
               }
               if (m_iCaret >= m_iEndSel)
               { // pretend that they are advancing caret to next field...
                  m_iStartSel = m_iCaret = ++m_iEndSel;               
                  return true;
               }
               aprefix = aprefix.substring(0, m_iCaret - m_iStartSel);
               m_text = m_text.substring(0, m_iStartSel) + aprefix + m_text.substring(m_iEndSel);
               m_iStartSel = ++m_iCaret; // move caret to field after that & reset all
               m_iEndSel = m_iCaret;
               return true;
            
            case Del:
               if (m_iCaret == m_iEndSel)
               { // we are at end of the field, so just step over
                  if (m_iCaret < strLen) m_iEndSel = m_iStartSel = ++m_iCaret;
                  return true;
               }               
               if (fieldValue < 0)	
               { // no number in the field, just advance caret & reset...
                  m_iEndSel = m_iStartSel = ++m_iCaret;
                  return true;
               }
               ch = 0; // turn that into a blank
               break;	
			case Back:
               if (m_iCaret == m_iStartSel)
               { // just go back
                  if (m_iCaret > 0) m_iEndSel = m_iStartSel = --m_iCaret; // back...
                  return true;
               }
               else --m_iCaret;
               if (fieldValue < 0)
               { // no number in the field, just reset to the caret
                  m_iEndSel = m_iStartSel = m_iCaret;
                  return true;
               }
               ch = 0; // turn that into a blank
               break;
            
            // A blank clears the field both in the text and in packedDate.
            case Empty: 
               if (fieldValue>=0)
               {
                  m_text = m_text.substring(0, m_iStartSel) + " " + m_text.substring(m_iEndSel);               
               }
               m_iEndSel = m_iCaret = m_iStartSel;
               setField(Error, currentField); // set to empty / error state
               return true;

            default:
               if (fieldValue < 0) 
               {
                  bInsertMode = false; 
                  m_iCaret = m_iStartSel; // move cursor to begin of selection
               }
               break;               
         }      
         if (ch == 0) 
         {
            bInsertMode = false;
            // Deleting the only character of a one-character selection writes a blank instead of
            // shortening the field.
            if (m_iEndSel - m_iStartSel == 1) ch = ' '; // revert Backspace to entering space...
         }
         // Overwrite mode replaces the character at the caret; insert mode keeps it.
         pos = (m_iCaret - m_iStartSel) + (bInsertMode?0:1);
         if (pos > aprefix.length()) --pos;
         aprefix = aprefix.substring(0, m_iCaret - m_iStartSel) + ((ch==0)?"":String.valueOf(ch)) + aprefix.substring(pos);
         n = aprefix.length();
         // A field takes at most two digits, or four for the year with a shown century. Extra
         // input at the field end only moves the caret.
         int maxChars = (currentField == YEAR && getShowCentury())?4:2;
         if (n > maxChars) 
         {
            if (m_iCaret == m_iEndSel)
            { // we are at end, reject insert
               if (m_iCaret < m_text.length())
               {
                  ++m_iCaret; // advance caret
                  buildFields(m_text, false);
               }
               else m_iStartSel = m_iCaret = m_iEndSel; // we are at end, just skip it...
	           return true;	    	         		    
            }
            aprefix = aprefix.substring(0,--n); // truncate
         }
         if (ch!=0) // if inserting
         {
				int newValue = 0; // get value of field as a number
            for(int i = -1;++i < n;)
            {  
               newValue = newValue * 10 + checkCh(aprefix.charAt(i)); // this may be multi digit (YEAR)
            } // next i
            int maxVal = 31;
            if (currentField == MONTH) maxVal = 12;
            if (currentField == YEAR) 
			{
				maxVal = getShowCentury() ? 9999 : 99;
			}
            // Typing 5 at the start of a month that would exceed 12 gives "05" and moves the caret
            // to the field end. A 1 at the start of a month gives "10", and a 3 at the start of a
            // day gives "30".
            if (newValue > maxVal)
            { // illegal value, so coerce it to a legal value
				String digit = String.valueOf(ch);
               if (m_iCaret == m_iStartSel && (ch == '1' && currentField == MONTH || ch == '3' && currentField == DAY))
               { 
                  aprefix = digit + "0";
               }
               else 
               {
                  aprefix = "0" + digit; m_iCaret = m_iEndSel;                  
               }
            }
         }
         n = -1;
         try
         {
            // A field holding blanks, such as " " or "1 ", does not parse and is stored as Error,
            // which setField turns into 0.
            n = (new Integer(aprefix)).intValue();         
         }
         catch(java.lang.Exception exception)
         {
             n = Error;                                
         }         
         m_text = m_text.substring(0, m_iStartSel) + aprefix + m_text.substring(m_iEndSel);
         setField(n, currentField);            
         if (ch != 0) ++m_iCaret; 
         m_iEndSel = m_iStartSel = m_iCaret; // reset all
         return true; // took care of it	
      }// end arrows...   
	}

	/** Call this routine to cause a PV action event to be fired immediately.
	* @param actionCode - int
	* <p>
	* If <code>INCREMENT</code> or <code>DECREMENT</code> is set in the action
	* code, the field at the caret (or the date by the delta) is stepped first.
	*/
	public void fireAction(int actionCode)
	{
		if ((actionCode & (INCREMENT|DECREMENT)) != 0) 
			m_1 &= 0xeffffffe;
		// Collapsing the selection first lets shiftField find the field from m_iStartSel.
		m_iCaret = m_iEndSel = m_iStartSel; // reset start to end position...
		if ((actionCode & (INCREMENT|DECREMENT)) != 0)
			shiftField(0,(actionCode & INCREMENT)!=0);

		super.fireAction(actionCode);
	}
	public boolean getAllowNull() 	
    { 
        return (m_2 & 0x800)==0;
    }

	public boolean getAutoCentury() {return (formatBits & 0x800000)==0;}
	public boolean getAutoSelectNextField() {return (formatBits & 0x400000)!=0;}

    public Calendar getCalendar()
    {
    	int nPacked = isNull() ? m_null : packedDate;
      if (nPacked > 32) nPacked -= 32;
      return PVDate0.unpack0(nPacked);
    }
    public boolean getCurrentDate() {return (m_2 & 0x80) !=0;}
    public Date getDate() {return unpack(isNull() ? m_null : packedDate);}
    public Date getDefaultNull() {return unpack(m_null);}
	/** Specifies the step of the arrow keys when it is positive.
	<pre>
	A value below 30 steps the day by that many days (at most 28).
	A value below 360 steps the month by value / 30 months.
	Otherwise the year is stepped by value / 360 years (at most 10).
	A value of 0 or less steps the field at the caret by one.
	</pre>
	 * @return int
	 */
	public int getDelta() {return m_delta;}
    public boolean getEnableArrows() {return (m_2 & 0x4000000)==0;}

   public int getField(int fieldNumber)
   {
      if (fieldNumber == YEAR)
      {
         return (packedDate >> 9) & 0x3FFF;
      }
      else if (fieldNumber == DAY)
      { 
         return packedDate & 0x1F;
      }
      return (packedDate >> 5) & 0xF;
   }
   /**Returns the date format, one of the format constants.
	 * @return int
	 */
    public int getFormat()
    {
       return (formatBits >>> 27);
    }
    public boolean getLeadingZero() {return (m_2 & 0x8000000)==0;}
    public Date getLowerLimit() {return unpack(m_lower);}
    public String getSeparator() {return String.valueOf(m_chSep);}
    public boolean getShowCentury() {return (m_2 & 8)==0;}
    public Date getUpperLimit() {return unpack(m_upper);}

	protected void init0()
	{
		super.init0();
		setCurrentDate(getCurrentDate());
	}
    public boolean isNull()
    {
       // A year below 100 also counts as null, so a two-digit year left without a century is no
       // date.
       return (getField(YEAR) < 100) || (getField(MONTH) < 1) || (getField(DAY) < 1);
    }

	void limits()
   {
		int y = getField(YEAR);
		int d = getField(DAY);
		// Order matters. Missing fields are filled or the date cleared first, then the
		// default-null value is checked, then the upper and lower limits. The limits return before
		// the day is clamped to the month's length.
		switch (getFormat())
		{
		case YM:
		case MY:
			if (d <= 0) setField(d = 1, DAY);
			break;
		case MD:
		case DM:
			// Formats without a year take the current year; formats without a day take day 1.
			if (y < 100) setField(y = new GregorianCalendar().get(Calendar.YEAR), YEAR);
			break;
		}
	/* Make sure all date fields have a value. */
		if ((y <= 0) || (getField(MONTH) <= 0) || (d <= 0))
		{
			if (getAllowNull())
			{
				packedDate = 0;	// null date.
				return;
			}
			// setField gives a year below 100 a century, so a year of 0 becomes 2000.
			if (y < 0) y = 0;
			if (y < 100) setField(y, YEAR);
			if (getField(MONTH) < 1) setField(1, MONTH);
			if (getField(DAY) < 1) setField(1, DAY);
		}
		/* Check for null date. */
		if ((m_null) != 0 && m_null == packedDate && getAllowNull())
		{
			packedDate = 0; // null date.
			return;
		}
		/* Check limits. */
		if (m_upper != 0 && m_upper < packedDate)
		{
			packedDate = m_upper;
			return;
		}
		if (m_lower != 0 && m_lower > packedDate)
		{
			packedDate = m_lower;
			return;
		}
		/* Check that day is < days in month. */
		int maxDay = PVDate0.maxDay(getField(YEAR), getField(MONTH) - 1);
		if (getField(DAY) > maxDay) setField(maxDay, DAY);
	}

	protected void onLostFocus()
	{
		m_2 &= ~HASFOCUS2; // no focus
		currentField = 0;
		// When bit 0x200000 of formatBits is set, the typed text is parsed into the fields before
		// limits are applied.
		if ((formatBits & 0x200000) != 0) buildFields(m_text, true); // take over the typed text
		limits();
		m_text = buildText();
		repaint();
	}
	protected void onSetFocus()
	{
		m_2 &= ~HASFOCUS2;
		m_text = buildText();
		super.onSetFocus();
	}

	int pack(Date date)
   {
		int n = PVDate0.pack(date);
		// Adding 32 raises the month field (bits 5–8) by one. unpack and getCalendar subtract it
		// again for any value above 32. A zero result stays zero, so a null date remains 0.
		if (n != 0) n += 32;
		return n; 
	}

	/** Causes the component to redisplay itself (after limits have been processed). */
	public void refresh()
	{
		limits();
		m_2 &= ~HASFOCUS2; // no focus
		m_text = buildText();
		currentField = 0;
		repaint();
	}

	/**
	 * When both top bits of m_2 are set, '-' is taken as the separator while checking typed
	 * characters.
	 */
	char sep()	{return (m_2 & 0xc0000000) == 0xc0000000 ? '-' : m_chSep;}
	void set(int packedDate)	{this.packedDate = packedDate; limits(); m_text = buildText(); repaint();}

	public void setAllowNull(boolean newValue)
   {
      m_2 |= 0x800;
      if (newValue)
          m_2 &= ~0x800;
   }
	public void setAutoCentury(boolean newValue)
   {
      formatBits |= 0x800000;
      if (newValue)
          formatBits &= ~0x800000;
		super.setText(buildText());
   }
	public void setAutoSelectNextField(boolean newValue)
   {
      formatBits &= ~0x400000;
      if (newValue)
          formatBits |= 0x400000;
   }
	public void setCalendar(Calendar value)
   {
    int n = PVDate0.pack0(value);
    if (n != 0) n += 32;
    set(n);
	}
	/**Set to the Current Date for the JPVDate Control 
	 * @param newValue boolean
	 */
	public void setCurrentDate(boolean newValue)
	{
		m_2 &= ~0x80;
		if (newValue)
		{
			m_2 |= 0x80;
			setCalendar(new GregorianCalendar());
		}
	}
    public void setDate(Date dt) {set(pack(dt));}
    public void setDefaultNull(Date date)
    {
       m_null = pack(date);
       refresh();
    }
	public void setDelta(int newValue) {m_delta = newValue;}
	public void setEnableArrows(boolean newValue)
   {
      m_2 |= 0x4000000;
      if (newValue)
          m_2 &= ~0x4000000;
   }
	
	public void setField(int value, int fieldNumber)
	{
		if (fieldNumber == YEAR)
		{
			// Years above 9999 and negative years are stored as 0, the empty year.
			if (value > 9999) 
            {
                value = Error;  // out of range
            }
			if (value >= 0)
			{
				if (value < 100)
				{ // two digit year: add a century
					// With auto century, a year under 30 gets 2000 and others 1900 (29 → 2029, 30
					// → 1930). Otherwise a shown century keeps the typed value unless it is 0. A
					// hidden century reuses the century of the stored year (stored 1985, typed 7 →
					// 1907).
					int nCurr = getAutoCentury() ? 0 : getShowCentury() ? value : getField(YEAR)/100*100;
					if (nCurr == 0)	nCurr = value < 30	? 2000 : 1900;
					if (nCurr > 99)	value += nCurr;
				}
			} 
            else	
            {
                value = 0; // assure that field is empty
            }
			packedDate = (packedDate&0x1ff) | (value << 9);
			return;
		}
		// Out-of-range days and months are stored as 0, which isNull treats as no date.
		if (value < 0 || value > 31)
        {        
            value = 0;
        }
      if (fieldNumber == DAY)
		{
			packedDate = (packedDate&0xffffffe0) | value;
			return;
		}
		if (value > 12)	
        {
            value = 0;
        }
		packedDate = (packedDate&0xfffffe1f) | (value << 5);
	}
	/**Pick a date format according to the format constants.
	 * @param newValue int
	 */
   public void setFormat(int newValue)
   {
      if (newValue < 0 || newValue > 7) newValue = 0; // default to MDY format
      // The low 15 bits hold the segment layout and bits 27–29 the format number; all other bits
      // are kept.
      formatBits = (formatBits & 0xc7ff8000) | (newValue << 27);
      switch(newValue)
      {
         default: // MDY
            formatBits |= 0x000018e2;
            break;
         case DMY:
            // Read from the low end, 0x18a3 is 3,4,2,4,1: day, separator, month, separator, year.
            formatBits |= 0x000018a3;
            break;
         case YMD:
            formatBits |= 0x000038a1;
            break;
         case YDM:
            formatBits |= 0x000028e1;
            break;
         case MD:
            formatBits |= 0x000000e2;
            break;
         case DM:
            formatBits |= 0x000000a3;
            break;
         case MY:
            formatBits |= 0x00000062;
            break;
         case YM:
            formatBits |= 0x000000a1;
            break;
      }			
      super.setText(buildText());
   }
	public void setLeadingZero(boolean newValue)
   {
      m_2 |= 0x8000000;
      if (newValue)
          m_2 &= ~0x8000000;
		super.setText(buildText());
   }

	public void setLowerLimit(Date date)
	{
		m_lower = pack(date);
		if (date != null)	refresh();
	}
   public void setSeparator( String newValue)
    {
		char ch = '/';
      if (newValue != null && newValue.length() > 0)
      {
           ch = newValue.charAt(0);
			// A blank, letter or digit is refused and the old separator kept; null or empty resets
			// it to '/'.
			if (ch==' ' || Character.isLetterOrDigit (ch)) return;
      }
		m_chSep = ch;
   	super.setText(buildText());
    }
	public void setShowCentury(boolean newValue)
   {
      m_2 |= 8;
      if (newValue)
          m_2 &= ~8;
		super.setText(buildText());
   }

	public void setText(String value)
	{
		m_1 |= 1;
		m_2 &= ~HASFOCUS2; // no focus

		// Parsing, then limits, then rebuilding shows the text in normalised form rather than as
		// given.
		buildFields(value, true); 
		limits();

		m_1 &= ~1;
		m_text = buildText();
		repaint(); 
	}
	
	public void setUpperLimit(Date date)
	{
		m_upper = pack(date);
		if (date != null)	refresh();
	}
	public void shiftField(int fieldNumber, boolean bForUp)
   {
        if ((m_2 & 0xc0000000) == 0xc0000000)
		{
			m_2 &= ~HASFOCUS2; // no focus
			m_text = buildText();
		}
      int index = 0;
      int daysDelta = bForUp ? 1 : -1;
      int old,startIndex;
      // INITIAL...
      if(m_text.length() <3 || getField(YEAR) < 1)
		{
			packedDate = PVDate0.pack0(new GregorianCalendar()) + 32;
			limits();
			m_text = buildText();
			if (m_text.length() <3) return;
		}
      
      if (fieldNumber < 1)
      {
			startIndex = 0;
         if ((formatBits & 0x00038000) == 0x00030000 && m_chSep == ' ') 
         {
            --startIndex;
         }
         if (m_delta <= 0) // caret based...
         {
             while(index < m_iStartSel)
                if (m_text.charAt(index++) == m_chSep)	++startIndex;
			    // next index
				if (startIndex < 0) return;
				// Each field with its following separator takes 6 bits, so the separator count
				// before the caret picks the field: one separator in MDY gives bits 6–8, the day.
				fieldNumber = formatBits >> (startIndex*6); // use separator count
				fieldNumber &= 0x7;
         }
         else // relative to current date
         {
            // check delta to find out on which field the arrow keys apply
            old = m_delta;
            // Days are capped at 28 because no month is shorter. The day step below then needs at
            // most one borrow from, or carry into, the month.
            if (old < 30) // days
            {
               if (old > 28) old = 28;            
               daysDelta *= old;
               fieldNumber = DAY;
            }
            else if ((old = m_delta / 30) < 12) // months
            {
               daysDelta *= old;
               fieldNumber = MONTH;
            }
            else // years
            {
               if ((old = old/12) > 10) old = 10;            
               daysDelta *= old; 
               fieldNumber = YEAR;
            }
         }
      }//endif    
      if (fieldNumber >=1 && fieldNumber <=3)
      {
         old = getField(fieldNumber) + daysDelta;      
         if (fieldNumber == DAY)
         {
            if (old < 1)
            {
               if (getField(MONTH) > 1)
                  setField(getField(MONTH) - 1, MONTH);
               else
               {
                  setField(getField(YEAR) - 1, YEAR);
                  setField(12, MONTH);
               }
               // maxDay takes a zero-based month, hence MONTH - 1. old is 0 or less here, so day 1
               // stepped back by one gives 0 plus the previous month's length, e.g. 31.
               old += PVDate0.maxDay(getField(YEAR), getField(MONTH) - 1); // add # of days in month (from beginning of month)
            }
            else
            {
               index = PVDate0.maxDay(getField(YEAR), getField(MONTH) - 1);
               if (old > index)
               {
                  old -= index;
                  if (getField(MONTH) == 12)
                  {
                     setField(getField(YEAR) + 1, YEAR);
                     setField(1, MONTH);
                  }
                  else
                     setField(getField(MONTH) + 1, MONTH);
               }
            }
         }
         // Month steps stay below 12, so a single wrap by 12 is enough.
         if (fieldNumber == MONTH)
         {
            if (old < 1)
            {
               old += 12;
               setField(getField(YEAR) - 1, YEAR);
            }
            if (old > 12)
            {
               old -= 12;
               setField(getField(YEAR) + 1, YEAR);
            }
            // The day is clamped to the new month first, e.g. day 31 stepped into a 30-day month
            // becomes 30.
            if (getField(DAY) > PVDate0.maxDay(getField(YEAR), old - 1))
            {
               setField(PVDate0.maxDay(getField(YEAR), old - 1), DAY);
            }
         }
         setField(old,fieldNumber);

         limits();
         try
         {
              // Rebuilding through setCalendar refreshes both packedDate and the text. An
              // exception leaves the fields as limits() left them.
              setCalendar(new GregorianCalendar( getField(YEAR),getField(MONTH) -1, getField(DAY) ));
         }
         catch(Exception e){}
             
         // move the caret to the start of the shifted field
         if((m_1 & HASFOCUS1) != 0)
         {
        	char nextChar;
        	int pos  		= 0;
        	int fmt = formatBits & 0x3FFFF;
				
				if ((fmt >> 15) == 6)
				{
				fmt <<= 6; fmt |= 0x26;				
				}
				
		    // n advances twice per pass, in the test and in the update, so only segments 0, 2 and
		    // 4 (the field slots) are compared with fieldNumber. Each pass skips text up to the
		    // next separator and stops early at a blank or at the end of the text.
		    for(int n = 0; n < 6 && ((fmt >> (n++ * 3)) & 0x7) != fieldNumber; n++)
		       while((nextChar = m_text.charAt(pos++)) != m_chSep )
		       {
		          if(pos >= m_text.length())
				  {
				     n = 6;                  
				     break;
				  }
                  if (nextChar==' ')
				  {
				 	 break;
				  }
		       } // end while
		    m_iStartSel = pos;
		    m_iEndSel = pos;
		    m_iCaret = pos;
         }
      } // endif
   } // end shiftField

 	Date unpack(int nPacked)  {
 		if (nPacked > 32) nPacked -= 32;
 		return PVDate0.unpack(nPacked);
 		}

	public void updateLocale(Locale locale)
	{
		if (locale==null)
		{
			try { locale = getLocale(); } catch(Exception e) { locale = Locale.getDefault(); }
		}
		String proto = null;
		// The short form of year 1987, month index 2, day 4 has distinct digits: 3 is the month, 4
		// the day, 8 and 9 the year, and 0 appears only with leading zeros.
		try { proto = DateFormat.getDateInstance(DateFormat.SHORT, locale).format(new GregorianCalendar(1987, 2, 4).getTime()); }
		catch(Exception e) {}
		int nProto = proto==null ? 0 : proto.length();
		int pos;
		// nProto becomes the last index. Prototypes shorter than six characters leave the settings
		// unchanged.
		if (--nProto < 5) return;

		char ch,proposedSeparator = '\0';
		// Leading zero and century start off and are switched back on by a '0' or '9' in the
		// prototype.
		m_2 |= 0x8000008; // no leading zero, no century
		int format = 0; // 0 = MDY format, 1=DMY, 2=YMD, 3=YDM
		for(pos = -1; ++pos <= nProto;)
		{
			switch(ch = proto.charAt(pos))
			{
				case '3':
				case '4': // month or day, whichever comes first
					if (format < 0x001000)
					{
						format |= 0x001000; // order found
						if (ch == '4') 
						{
							format |= 0x000001; // day before month
						}
					}
					break;
				case '0':
					m_2 &= ~0x8000000;
					break;
				case '9':
					m_2 &= ~8;
					break;
				case '8': // year
					// The year comes first when its '8' falls within the first four characters, as
					// in "1987/3/4". In "3/4/87" it sits at position 4.
					if (pos < 4) format |= 0x000002; // year first
					break;
				default:
					// The first blank or symbol other than a comma becomes the separator; letters
					// and digits are skipped.
					if (ch != ',' && proposedSeparator == '\0')
					{
						switch(checkCh(ch))
						{
							case Empty:
							case Sep:
							case OtherErr: 
								proposedSeparator = ch;
								break;
						}
					}
					break;
			}
		} // next pos
		if (proposedSeparator != '\0') m_chSep = proposedSeparator; 
		// Bit 0 means day before month and bit 1 year first, giving 0 MDY, 1 DMY, 2 YMD or 3 YDM.
		setFormat(format & 0x00003);
	}
}
