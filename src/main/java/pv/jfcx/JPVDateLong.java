/*
 * Date entry field that shows and edits a date as text, with numeric or named months and an
 * optional day-of-week name. formatBits packs the layout as six 3-bit slots in bits 0-17: 0 ends
 * the layout, 4 is a separator, 6 and 7 are a day name before or after the date, and other codes
 * are date fields. It also holds the month format in bits 18-19, a name-style bit 20 and free
 * entry in bit 21. buildText renders the fields into m_text, and buildFields parses that text
 * back. filterChar applies each key through buildFields, cutSel and findMonth, then stores the
 * field with setField.
 */
package pv.jfcx;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import pv.util.PVDate0;

public class JPVDateLong extends JPVDate
{
   /**
    * Month format codes kept in bits 18-19 of formatBits; with a space separator, MMMM_COMA adds a
    * comma after one field.
    */
   public  static final int  MM         = 0;
   public  static final int  MMM        = 1;
   public  static final int  MMMM       = 2; 
   public  static final int  MMMM_COMA  = 3;
   
   /**
    * Name tables built on first use by initMon and initDOW and dropped whenever the month format
    * or day-name setting changes; they stay null while names are not in use.
    */
   transient String[]        m_mon      = null;
   transient String[]        m_dow      = null;
   
   public JPVDateLong()
   {
      this(null);
   }
   
   public JPVDateLong(Date date)
   {
      this(date, true);
   }
   
   /**
    * Installs the default layout and the '-' separator after the base constructor, then renders
    * the first text from them.
    */
   public JPVDateLong(Date date, boolean lenient)
   {
      super(date, lenient);
      formatBits      = 268514; // MMM month names, layout month-sep-day-sep-year
      m_chSep     = '-';
      m_text      = buildText();
   }
   
   /**
    * With bUpdate, each parsed field is stored through setField. Without it, the pass only finds
    * the first field ending at or after m_iCaret, selects its span, leaves its code in
    * currentField and returns its value. Error is returned when no such field exists, or when the
    * text is shorter than 2 characters, which also clears the date.
    */
   int buildFields(String s, boolean bUpdate)
   {
      int len = 0;
      
      if (s != null)
         len = s.length();
      
      if (len < 2)
      {
         packedDate = 0;
         return Error;
      }
      
      // Input is capped at 30 characters so the scan stays bounded.
      if (len > 30)
      {
         len = 30;
         s   = s.substring(0, 30);
      }
      
      int idx   = 0;
      int value;
      int n;
      char ch = s.charAt(idx);
      
      // When both top bits of m_2 are set, the day-name slot is masked off. Otherwise a leading
      // day name (code 6 in slot 5) is moved to slot 0 by shifting every slot up one, so the name
      // is read before the date fields, as it appears in the text.
      int laylen = formatBits & 0x3FFFF;
      
      if ((m_2&0xC0000000) == 0xC0000000)
         laylen &= 0x7FFF;
      else
      if (laylen >> 15 == 6)
         laylen = (laylen << 3) | 6;
      
      for(int i=0; i<6 ; i++)
      {
         currentField = laylen >> (3 * i);
         currentField &= 7;
          
         // Running out of text before the layout ends means no field was found.
         if (idx >= len)
            return Error;
         
         switch (currentField)
         {
            case 0 : // end of layout or trailing day of week
            case 7 :
               // Reaching the end of the layout in locate mode means the caret lies after every
               // field, so it collapses at the scan position.
               if (!bUpdate)
               {
                  m_iCaret    = idx;
                  m_iEndSel   = idx;
                  m_iStartSel = idx;
               }
               return Error;
                  
            // A separator always takes exactly one character, whatever that character is.
            case 4 : // separator
               if (++idx < len)
                  ch = s.charAt(idx);
               break;
               
            // Skips the day name up to the first character that checkCh ranks above Letter, plus
            // one following space. If the caret sat inside the name, it moves to the first date
            // character and Error is returned. Text made only of letters yields Error.
            case 6 : // leading day of week name
               DOW:
               {
                  do
                  {
                     ch = s.charAt(idx);
                     
                     if (checkCh(ch) > Letter)
                     {
                        if (ch == ' ')
                        {
                           if (++idx >= len)
                              return Error;
                           ch = s.charAt(idx);
                        }
                        if (!bUpdate && idx > m_iCaret)
                        {
                           m_iCaret    = idx;
                           m_iEndSel   = idx;
                           m_iStartSel = idx;
                           
                           return Error;
                        }
                        break DOW;
                     }
                  }
                  while (++idx < len);
                  return Error;
               }
               break;
               
            default :
               value = Error;
               n     = idx;
               
               // Letters are matched by findMonth, and its packed result is reduced to a 1-based
               // month. An unmatched name stays Error, and a following space is skipped.
               if (currentField == MONTH && checkCh(ch) == Letter)
               {
                  while (checkCh(ch = s.charAt(idx)) == Letter)
                  {
                     if (++idx >= len)
                     {
                        i = 7;
                        break;
                     }
                  }
                  value = findMonth(s.substring(n, idx));
                  
                  if (value != -1)
                     value = (value & 15) + 1;
                  else
                  if (ch == ' ')
                     idx++;
               }
               else
               {
                  int digit;
                  
                  // Digits accumulate from Error, so a field with no digits stays negative.
                  // Hitting the end of the text sets i to 7, which ends the layout loop after this
                  // field.
                  for(; (digit = checkCh(ch)) >= 0; ch = s.charAt(idx))
                  {
                     if (value < 0)
                        value = 0;
                     value = value * 10 + digit;
                     if (++idx >= len)
                     {
                        i = 7;
                        break;
                     }
                  }
                  if (value == Error && digit == Empty)
                     idx++;
               }
               // A comma after a field, as MMMM_COMA writes it, is consumed so the next slot
               // starts at the separator.
               if (ch == ',' && idx+1 < len)
                  ch   = s.charAt(++idx);
               
               if (bUpdate)
               {
                  // An invalid field while HASFOCUS2 is clear drops the whole date and stops
                  // parsing. While editing, incomplete fields are stored as they are.
                  if (value < 0 && (m_2 & HASFOCUS2) == 0)
                  {
                     i        = 7;
                     packedDate = 0;
                     break;
                  }
                  setField(value, currentField);
               }
               else
               if (idx >= m_iCaret)
               {
                  // This is the field being edited, and its span becomes the selection.
                  m_iStartSel = n;
                  m_iEndSel   = idx;
                  return value;
               }
               break;
         }
      }
      return Error;
   }
   
   /**
    * Renders the fields in slot order. With no date, nothing is shown unless the field has focus
    * and free entry is off. In that case the date slots render as single-space placeholders and
    * the day name is left out.
    */
   String buildText()
   {
      int i, n, v, layout2;
      String  r, s;
      
      r = "";
      
      // When no text has been built yet, the constructor defaults are installed so the layout
      // below is valid.
      if (m_text == null)
      {
         formatBits = 268514; // MMM month names, layout month-sep-day-sep-year
         m_text = "";
         m_chSep = '-';
      }
      
      layout2 = formatBits;
      if (packedDate == 0)
      {
         if ((m_1 & HASFOCUS1) == 0 || getFreeEntry())
            return r;
         layout2 = layout2 & 0x7FFF;
      } 
      // When both top bits of m_2 are set, the day-name slot is dropped, as in buildFields.
      if ((m_2 & 0xC0000000) == 0xC0000000)
         layout2 &= 0x7FFF;
      
      for(i = 0; i < 6; i++)
      {
         n = (layout2 >> (i * 3)) & 7;
         
         switch (n)
         {
            case 0 : break;
            case MONTH : // month, as name when a month format is set
                     // A month outside 1-12 gets an empty name, which still leaves a one-space
                     // placeholder so the separators stay in place.
                     if ((v = getMonthFormat()) > 0)
                     {
                        s = getMonthStringAt(getField(MONTH) - 1);
                        if (s.length() == 0)
                           s = " ";
                        else
                        if (v == MMMM_COMA && getFormat() == DMY && sep() == ' ')
                           s += ",";  
                        r += s;
                        break;
                     }
            // A value of zero or less shows as one space. Without the century, 1987 shows as 87.
            // With leading zeros, 5 becomes 05, and a year 987 shown with its century becomes
            // 0987.
            default :
                     v = getField(n);
                     if (v <= 0)
                     {
                        r += " ";
                        break;
                     }
                     
                     if (v > 99 && !getShowCentury())
                        v %= 100;
                     
                     s = String.valueOf(v);
                     if (getLeadingZero())
                     {
                        if (v < 10)
                           s = '0' + s;
                        if (n == YEAR && getShowCentury())
                           while (s.length() < 4)
                              s = '0' + s;
                     }
                     r += s;
                     // With a space separator, the comma follows the day for MDY and the year for
                     // YMD and YDM; for DMY it is added to the month name above.
                     if (getMonthFormat() == MMMM_COMA && sep() == ' ')
                        switch (getFormat())
                        {
                           case MDY :
                              if (n == DAY)
                                 r += ",";
                              break;
                           case YMD :
                           case YDM :
                              if (n == YEAR)
                                 r += ",";
                              break;
                        }
                     break;
            case 4 : r += sep(); break;
            // A name shorter than 2 characters is skipped, which covers an invalid date, where
            // getDOW gives -1 and the name is empty. The leading slot is the last one reached, so
            // its name is put in front of everything already built.
            case 6 : // day of week before the date
            case 7 : // day of week after the date
                     if ((s = getDOWStringAt(getDOW())).length() >= 2)
                        if (n == 6)
                           r = s + ", " + r;
                        else
                        r += ", " + s;
                     break;               
         }
      }
      return r;
   }

   /**
    * Removes the selection before a key is applied, keeping every separator inside it and leaving
    * a one-space placeholder in each field it empties. It returns false and leaves the text alone
    * when a digit meets a named month, or when a key coded below Sep meets any other field.
    * Otherwise it re-stores the fields and returns true only for a digit or letter, which the
    * caller then inserts.
    */
   private boolean cutSel(int ch)
   {
      int  i;
      String s;
      boolean bU;
      
      // The caller has set currentField to 0. Counting separators up to the selection start gives
      // the field number k, and since fields sit in every other 3-bit slot, the field's code lies
      // at bit 6*k.
      for(i=0; i <= m_iStartSel; i++)
         if (m_text.charAt(i) == sep())
            currentField++;
      
      currentField         = (formatBits >> (currentField * 6)) & 7;
      bU     = (currentField == MONTH) && getMonthFormat() > 0; 
      
      if ((ch >= 0 && bU) || (ch < Sep && !bU))
         return false;
   
      // bU is true when the text kept so far ends at a field boundary, meaning the current field
      // is now empty. Example: cutting 05-8 from 12-05-87 keeps 12-, writes a space and a
      // separator for the emptied middle field, and leaves 12- -7.
      bU = (i = m_iStartSel) == 0;
      
      if (!bU && m_text.charAt(i-1) == sep())
         bU = true;
      
      s = m_text.substring(0, i);
      
      for(; i < m_iEndSel;)
         if (m_text.charAt(i++) == sep())
         {
            if (bU)
               s += " ";
            s += sep();
            bU = true;
         }
      if (bU)
         if (m_iEndSel == m_text.length())
            s += " ";
         else
         if (m_text.charAt(i) == sep())
            s += " ";
      m_text = s + m_text.substring(m_iEndSel);
      
      buildFields(m_text, true);
      
      m_iCaret    = m_iEndSel = m_iStartSel;
      
      return ch >= 0 || ch == Letter;
   }
   
   /**
    * Tab and Esc pass through. Enter ends editing, re-parses the text in free-entry mode and
    * returns false, as does any non-arrow key in free-entry mode. Every other path returns true.
    * Arrow codes fire a step action on the field at the caret, and other keys are written into the
    * current field.
    */
   protected boolean filterChar(char c)
   {
      if (c == '\t' || c == 27)
         return true;
      if (c == '\n')
      {
         m_2 &= ~HASFOCUS2;
         if (getFreeEntry())
            buildFields(m_text, true);
         refresh();
         return false;
      }
      
      boolean bRet = true;
      
      int i = Overflow; // Overflow: caret position still has to be resolved
      int n = m_text.length();
      int ch = checkCh(c), field;

      // The two arrow codes skip typing and only need the field under the caret resolved.
      boolean bArrow = (c == 0x1026 || c == 0x1028);
     
      if (!bArrow)
      {
         if (getFreeEntry())
            return false;
      
         // Letters are ignored while months are numeric.
         if (ch == Letter && getMonthFormat() < 1)
            return bRet;

         currentField = 0;
       
         // When bit 30 of m_2 is set and bit 31 is clear, the first key only enters editing and is
         // not itself applied. The text is rebuilt, and the caret goes to 0 when a day name leads
         // or the selection started near the start; otherwise it is clamped to the old length. The
         // caret then lands on the start of the field found there.
         if ((m_2 & 0xC0000000) == 0x40000000)
         {
            m_2 |= HASFOCUS2;
            m_text = buildText();
            if ((getShowDOW() & 1) == 1 || m_iStartSel < 2)
               m_iCaret = 0;
            else
            if (m_iCaret > n)
               m_iCaret = n;
            buildFields(m_text, false); // update locations
            m_iCaret = m_iStartSel;
            return bRet;
         }
         else
            m_2 |= HASFOCUS2;
         
         // When cutSel returns false, the key is consumed and the text is left unchanged.
         if (m_iEndSel != m_iStartSel)
         {
            if (!cutSel(ch))
               return bRet;
            n = m_text.length(); 
         }
         else
         {
            // With the caret just before a separator, a key moves on to the next field when the
            // current one is full. Any 2-character field is full, except a year shown with its
            // century, which needs 4. A day holding 3 accepts only 0 or 1, and a day of 4 or more
            // is full. A month holding 1 overflows on 3-9. Letters overflow out of any non-month
            // field.
            if (!getAutoSelectNextField() && 
                 m_iStartSel < n &&
                (m_text.charAt(m_iStartSel) == sep()) &&
                (ch >= 0 || ch == Letter))
            {
               i = buildFields(m_text, false);
         
               if (ch == Letter)
               {
                  if (currentField != MONTH)
                     i = Overflow;
               }
               else
               if (currentField == YEAR)
               {
                  if (m_iStartSel + 4 == m_iEndSel)
                     i = Overflow;
                  else
                  if (m_iStartSel + 2 == m_iEndSel && !getShowCentury())
                     i = Overflow;
               }
               else
               if (m_iStartSel + 2 == m_iEndSel)
                  i = Overflow;
               else
               if (currentField == DAY)
               {
                  if (i > 3)
                     i = Overflow;
                  else
                  if (i == 3 && ch > 1)
                     i = Overflow;
               }
               else
               if (currentField == MONTH)
               {
                  if (getMonthFormat() > 0)
                     i = Overflow;
                  else
                  if (i > 1)
                     i = Overflow;
                  else
                  if (i == 1 && ch > 2)
                     i = Overflow;
               }
               // The caret moves past the separator, and the target field is located below.
               if (i == Overflow)
               {
                  m_iStartSel =
                  m_iEndSel   =
                  m_iCaret    = m_iEndSel + 1; 
               }
            }
         }
      }
      else
      if (!getEnableArrows())
         return bRet;
         
      // Overflow still marks an unresolved caret. After this lookup, i holds the field's value,
      // which is negative when the field is empty or invalid.
      if (i == Overflow)
         i = buildFields(m_text, false);
         
      // Only codes 1 to 3 are date fields, so a caret in a day name or past the last field leaves
      // the key unused.
      if (currentField < 1 || currentField > 3)
         return bRet;
      
      if (bArrow)
      {
         // Bit 28 of m_1 is cleared before 0x1026 fires INCREMENT or 0x1028 fires DECREMENT.
         m_1 &= 0xEFFFFFFF;
         fireAction(c == 0x1026 ? INCREMENT : DECREMENT);
         return bRet;
      }
      
      String fieldVal = m_text.substring(m_iStartSel, m_iEndSel);
      
      if (fieldVal.length() == 0)
           fieldVal = " ";
      
      // from here on: true when typing inserts rather than overwrites
      bArrow = getInsertEditMode();
      // At the end of the text there is nothing to overwrite, so the key is inserted.
      if (!bArrow && m_iCaret == n)
         bArrow = true;
      
      switch (ch)
      {
         // Inside a field, a separator key truncates the field at the caret and jumps past the
         // next separator. At the field end it only jumps. At the field start or in the last
         // field, it collapses the selection to the field start.
         case OtherErr : // separator characters
         case Sep :
            if (m_iCaret > m_iStartSel && m_iEndSel < n)
            {
               if (m_iCaret >= m_iEndSel)
               {
                  m_iStartSel =
                  m_iEndSel   =
                  m_iCaret    = m_iEndSel + 1;
                  return bRet;
               }
            
               m_text = m_text.substring(0, m_iStartSel) +
                        fieldVal.substring(0, m_iCaret - m_iStartSel) +
                        m_text.substring(m_iEndSel);
               m_iStartSel =
               m_iEndSel   =
               m_iCaret    = m_iCaret + 1;
               return bRet;
            }
            m_iCaret = m_iEndSel = m_iStartSel;
            return bRet;
            
         case Letter :
            // A letter edits a named month, overwriting from the field start while the field is
            // still the blank placeholder. In any other field, the caret only moves to the field
            // end.
            if (currentField == MONTH && getMonthFormat() >= 1)
            {
               if (fieldVal.charAt(0) == ' ')
               {
                  m_iCaret = m_iStartSel;
                  bArrow = false;
               }
               break;
            }
            m_iStartSel = m_iCaret = m_iEndSel;
            buildFields(m_text, false); 
            return bRet;
            
         // Back and Del only move the caret while it is on the field edge or the field is empty.
         // Otherwise c becomes the null character, which below removes the character at the caret
         // instead of inserting one.
         case Back : // left
            if (m_iCaret == m_iStartSel)
            {
               if (m_iCaret > 0)
                  m_iEndSel = m_iStartSel = --m_iCaret;
               return bRet;
            }
            m_iCaret--;
            if (i < 0)
            {
               m_iEndSel = m_iStartSel = m_iCaret;
               return bRet;
            }
            c = '\0';
            break;
            
         case Del : // right
            if (m_iCaret == m_iEndSel)
            {
               if (m_iCaret < n)
                  m_iEndSel = m_iStartSel = ++m_iCaret;
               return bRet;
            }
            if (i < 0)
            {
               m_iEndSel = m_iStartSel = ++m_iCaret;
               return bRet;
            }
            c = '\0';
            break;
            
         // The field becomes a single placeholder space, and Error is stored for it.
         case Empty : // delete
            if (i >= 0)
               m_text = m_text.substring(0, m_iStartSel) +
                        " " + 
                        m_text.substring(m_iEndSel);
            m_iEndSel = m_iCaret = m_iStartSel;
            setField(Error, currentField);
            return bRet;
            
         default :
            // Digits cannot edit a named month, so the caret goes to the field end. It also steps
            // over the following separator when the caret was already there and the field holds
            // letters.
            if (currentField == MONTH && getMonthFormat() > 0)
            {
               if (checkCh(fieldVal.charAt(0)) == Letter && m_iCaret == m_iEndSel)
               {
                  if (m_iEndSel < n)
                     ++m_iEndSel;
                  m_iStartSel = m_iEndSel;
               }
               m_iCaret = m_iEndSel;
               buildFields(m_text, false); 
               return bRet;
            } 
            // An empty field is overwritten from its start, replacing the placeholder.
            if (i < 0)
            {
               m_iCaret = m_iStartSel;
               bArrow = false;
            }
            break;
      }
      // A deletion overwrites one character with nothing; a field of one character becomes the
      // placeholder space instead of disappearing.
      if (c == '\0')
      {
         bArrow = false;
         if (m_iEndSel - m_iStartSel == 1)
            c = ' ';
      }
      
      // start of the part of the field that follows the typed character
      field = (m_iCaret - m_iStartSel) + (bArrow ? 0 : 1);
      // Overwriting at the field end would start the rest of the field past its end, so the offset
      // is pulled back by one.
      if (field > fieldVal.length())
         field--;
         
      // Example: with field 12, the caret after the 1 and 5 typed, overwriting keeps the rest from
      // offset 2 and gives 15, while inserting keeps it from offset 1 and gives 152.
      fieldVal = fieldVal.substring(0, m_iCaret - m_iStartSel)
               + ((c != '\0') ? String.valueOf(c) : "")
               + fieldVal.substring(field);
 
      // No match leaves the placeholder. A match is replaced by the same number of characters of
      // the stored month name. A match shorter than 3 characters that stops before the caret pulls
      // the caret back one, and field becomes the 1-based month.
      if (currentField == MONTH && getMonthFormat() > 0)
      {
         field = findMonth(fieldVal);
         if (field == -1)
            fieldVal = " ";
         else
         {
            i = field >> 4; // length of the pattern match ( = month name prefix length)
            
            fieldVal = getMonthStringAt(field &= 15).substring(0,i);
         }
         i = fieldVal.length();
         if (c != '\0' && i < 3 && m_iCaret-m_iStartSel >= i)
           m_iCaret -= 1;
         field++;
      }
      else
      {
         // Numeric fields hold at most 2 digits, or 4 for a year with its century. An extra
         // character at the field end is not stored, and the caret moves past the separator unless
         // it is at the end of the text. Elsewhere, the last digit is pushed out.
         i = fieldVal.length();
      
         n = 2;
         if (currentField == YEAR && getShowCentury())
            n = 4;
         
         if (i > n)
         {
            if (m_iCaret == m_iEndSel)
            {
               if (m_iCaret < m_text.length())
               {
                  m_iCaret += 1;
                  buildFields(m_text, false);
               }
               else
                  m_iStartSel = m_iCaret = m_iEndSel;
               return bRet;
            }
            i = i - 1;
            fieldVal = fieldVal.substring(0, i);
         }
         // A typed digit that takes the field past 31 days, 12 months, or 99 or 9999 years
         // restarts the field with that digit. At the field start, a 1 in the month or a 3 in the
         // day becomes 10 or 30. Otherwise the digit gets a leading zero and the caret goes to the
         // field end, so inserting 5 before the month 1 yields 05.
         if (c != '\0')
         {
            n = -1;
            field = 0;
            for(; ++n < i;)
               field = field * 10 + checkCh(fieldVal.charAt(n));
            
            n = 31;
            
            if (currentField == MONTH)
               n = 12;
            if (currentField == YEAR)
               n = getShowCentury() ? 9999 : 99;
            if (field > n)
            {
               fieldVal = String.valueOf(c);
               if (m_iCaret == m_iStartSel && 
                   ((c == '1' && currentField == MONTH) ||
                    (c == '3' && currentField == DAY)))
                  fieldVal = fieldVal + "0";
               else
               {
                  fieldVal = "0" + fieldVal;
                  m_iCaret = m_iEndSel;
               }
            }
         }
         // A field that does not parse as an integer, such as the placeholder, is stored as -1.
         field = -1;
         try
         {
            field = (new Integer(fieldVal)).intValue();
         }
         catch (Exception e) {}
      }
      // After the new text is spliced in and stored, the caret advances past a typed character and
      // the selection collapses onto it.
      m_text = m_text.substring(0, m_iStartSel) +
               fieldVal +
               m_text.substring(m_iEndSel);
      setField(field, currentField); 
      if (c != '\0')
         ++m_iCaret;
      m_iEndSel = 
      m_iStartSel = m_iCaret;
      
      return bRet;
   }
      
   /**
    * Finds the month whose name shares the longest case-insensitive prefix with pre, trying at
    * most 14 characters and taking the earliest month among equal lengths. It returns the matched
    * length shifted left 4 bits, OR'ed with the 0-based month: a three-character match on index 4
    * gives (3<<4)|4 = 52. It returns -1 for no match or an empty pre.
    */
   private int findMonth(String pre)
   {
      int    n2, n = pre.length();
      String s;
      
      if (++n > 15)
         n = 15;
      while(--n > 0)
         for(n2=-1; ++n2 < 12;)
         {
            s = getMonthStringAt(n2);
            if (s.length() >= n && 
                pre.substring(0, n).equalsIgnoreCase(s.substring(0, n)))
               return (n << 4) | n2;
         }
      return -1;
   }

   /**
    * Gives 0 for Sunday through 6 for Saturday, built from the 1-based month field. Setting the
    * time again forces the calendar to compute its fields, and any exception gives -1.
    */
   public int getDOW()
   {
      try
      {
         Calendar c = new GregorianCalendar(getField(YEAR), getField(MONTH)-1, getField(DAY));
         c.setTime(c.getTime());
         return c.get(Calendar.DAY_OF_WEEK) - 1;
      }
      catch (Exception e) {}
      return -1;
   }

   /**
    * Returns an empty string for an index outside 0-6 or while day names are hidden.
    */
   public String getDOWStringAt(int idx)
   {
      if (idx < 0 || idx > 6)
         return "";
      if (m_dow == null)
         initDOW();
      return m_dow == null ? "" : m_dow[idx];
   }

   public boolean getFreeEntry()
   {
      return (formatBits & (1 << 21)) != 0;
   }

   public int getMonthFormat() // 0 = mm, 1 = MMM, 2 = MMMM, 3 = MMMM with comma
   {
      return (formatBits >> 18) & 3;
   }

   /**
    * While months are numeric the table stays null, and the 0-based index is returned as text.
    */
   public String getMonthStringAt(int idx)
   {
      if (idx < 0 || idx > 11)
         return "";
      if (m_mon == null)
         initMon();
      return m_mon == null ? String.valueOf(idx) : m_mon[idx];
   }

   /**
    * Reads the last layout slot: code 6 gives 1 and code 7 gives 2, with bit 20 adding 2 to
    * either. Any other code means the name is hidden.
    */
   public int getShowDOW() // 0 = hidden, odd = before the date, even = after it
   {
      int n = 0;
   
      switch ((formatBits >> 15) & 7)
      {
         case 6 :
            n = (formatBits >> 20) & 1;
            n = 1 + (n << 1);
            break;
         case 7 :
            n = (formatBits >> 20) & 1;
            n = 2 + (n << 1);
      }
      return n;
   }

   /**
    * Builds the seven names once, passing PVDate0.dow whether the style is 1 or 2 rather than 3 or
    * 4.
    */
   private void initDOW()
   {
      if (getShowDOW() == 0)
      {
         m_dow = null;
         return;
      }
      if (m_dow != null)
         return;

      m_dow = new String[7];

      for(int i=0; i<7; i++)
         m_dow[i] = PVDate0.dow(i, getShowDOW() < 3, true);
   }
   
   /**
    * Builds the twelve names once, passing PVDate0.month true for MMM and false for the full-name
    * formats.
    */
   private void initMon()
   {
      if (getMonthFormat() == 0)
      {
         m_mon = null;
         return;
      }
      if (m_mon != null)
         return;
      
      m_mon = new String[12];
      
      for(int i=0; i<12; i++)
         m_mon[i] = PVDate0.month(i, getMonthFormat() < 2, true);
   }

   /**
    * The replacement lasts until setShowDOW rebuilds the table, and the text is not re-rendered
    * here.
    */
   public void setDOWStringAt(String s, int idx)
   {
      if (idx < 0 || idx > 6)
         return;
         
      if (getShowDOW() == 0)
         return;
         
      if (m_dow == null)
         initDOW();
      if (m_dow == null)
         return;
      
      m_dow[idx] = s;
   }

   public void setFreeEntry(boolean b)
   {
      formatBits = formatBits & ~(1 << 21);
      if (b)
         formatBits |= 1 << 21;
   }

   /**
    * Copies only bits 18-19 of value into formatBits; the name table and the text are left as they
    * are.
    */
   public void setLong(long value)
   {
      formatBits = (formatBits & ~0xC0000) | (((int)value) & 0xC0000);
   }

   /**
    * Masks the format to 0-3. MMMM_COMA forces a space separator and sets bit 30 of m_2. The name
    * table is then rebuilt for the new format, discarding custom names, and the text is rendered
    * again.
    */
   public void setMonthFormat(int i)
   {
      formatBits = (formatBits & ~0xC0000) | ((i &= 3) << 18);
      
      if (i == MMMM_COMA)
      {
         m_chSep = ' ';
         super.m_2 |= 1 << 30;
      }
      m_mon   = null;
      initMon();
      super.setText(buildText());
   }

   /**
    * Names shorter than 2 characters are ignored and longer ones are cut to 15. Nothing is stored
    * while months are numeric.
    */
   public void setMonthStringAt(String s, int idx)
   {
      if (idx < 0 || idx > 11)
         return;
      
      int n = s.length();
      if (n < 2)
         return;
      if (m_mon == null)
         initMon();
      if (m_mon == null)
         return;
      
      m_mon[idx] = (n > 15 ? s.substring(0, 15) : s);
   }

   /**
    * A null or empty string selects '-', and a letter or digit is rejected, leaving the separator
    * unchanged. Bit 30 of m_2 is set when a day name is shown or the separator is a space, and
    * cleared otherwise.
    */
   public void setSeparator(String s)
   {
      char c = '-';
      
      if (s != null && s.length() > 0)
      {
         c = s.charAt(0);
         
         if (Character.isLetterOrDigit(c))
            return;
      }
      m_chSep = c;
      
      if (getShowDOW() > 0 || c == ' ')
         super.m_2 |= 1 << 30;
      else
         super.m_2 &= ~(1 << 30);

      super.setText(buildText());
   }

   /**
    * Clears slot bits 15-17 and style bit 20. An odd n then puts the name before the date (code
    * 6), an even n puts it after (code 7), and n above 2 sets bit 20. Bit 30 of m_2 follows the
    * same rule as in setSeparator.
    */
   public void setShowDOW(int n) // zero = doesn't show dow
   {
      formatBits = formatBits & ~0x138000;
      m_2 &= ~(1 << 30);
      
      if (n != 0 || m_chSep == ' ')
         m_2 |= 1 << 30;
      
      if (n > 0)
      {
         if ((n & 1) == 0)
            formatBits = (formatBits & ~0x38000) | (7 << 15);
         else
            formatBits = (formatBits & ~0x38000) | (6 << 15);
         if (n > 2)
            formatBits = formatBits | (1 << 20);
      }
      m_dow = null;
      initDOW();
      super.setText(buildText());
   }

   /**
    * Formats 4 March 1987 in the locale's long style, where the day, month and year digits all
    * differ, and reads the field order, separator and month style from that text. A null locale
    * falls back to getLocale, then to the default locale. Text shorter than 6 characters changes
    * nothing.
    */
   public void updateLocale(Locale locale)
   {
      if (locale == null)
         try
         { 
            locale = getLocale();
         }
         catch (Exception ex)
         {
            locale = Locale.getDefault();
         }
      String s = null;
      
      try
      {
         s = DateFormat.getDateInstance(DateFormat.LONG, locale).format((new GregorianCalendar(1987, 3-1, 4)).getTime());
      }
      catch (Exception ex) {}
      
      int n   = s == null ? 0 : s.length() - 1;
      
      if (n < 5)
         return;

      int i;
      // Bit 0 means the day comes before the month and bit 1 that the year leads. Bit 12 marks
      // that the day or month position is known, and bits 4-5 hold the month format, starting at
      // full names.
      int flags = (MMMM << 4);
      char ch, sep = '\0';

      // Bit 3 of m_2 is cleared and bit 27 set before the scan. A '0' can only be zero padding of
      // the day or month, and it clears bit 27.
      for(i=-1, m_2 = (m_2 &~8) | (1 << 27); ++i <= n;)
      {
         ch = s.charAt(i);
         
         switch (ch)
         {
            case '0'   : m_2 &= ~(1 << 27);
                         break;
            case ' '   : sep = ' ';
                         break;
            // Whichever of the day digit 4, the month digit 3 or a month-name letter comes first
            // decides bit 0.
            case '4' :
            case '3' :   if (flags < (1 << 12))
                         {
                            flags |= 1 << 12;
                            if (ch == '4') 
                               flags |= 1;
                         }
                         break;
            // An '8' within the first four characters means the year leads, as in 1987-03-04.
            case '8'   : if (i < 4) 
                            flags |= 2;
                         break;
            // A comma adds MMM to the MMMM bits, giving MMMM_COMA, and a space separator. A space
            // always wins as separator, and any other separator character counts only while none
            // is set.
            default    : if (ch == ',')
                         {
                            flags |= (MMM << 4);
                            sep = ' ';
                            break;
                         }
                       
                         switch (checkCh(ch))
                         {
                            case OtherErr : 
                            case Sep : if (sep == '\0')
                                         sep = ch;
                                      break;
                            case Letter : flags |= (1 << 12);
                         }
         }
      }
      if (sep != '\0')
         m_chSep = sep;
      
      // Example: 4 March 1987 gives day first (flags&3 = 1), a space separator and full names,
      // while March 4, 1987 gives month first, a space separator and MMMM_COMA.
      setFormat(flags & 3);
      setMonthFormat((flags >> 4) & 3);
   }
}
