package pv.jfcx;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* A JPVEdit component edits one line of text.
* Every typed character goes to doKey, which asks filterChar first: a subclass
* that takes the character there keeps the text, the caret and the selection itself.
* Tab and Escape don't go to filterChar.
* <pre>
* Action codes (ActionEvent.getModifiers()): 1 Enter, 4 Escape, 5 Tab.
* </pre>
*/
public class JPVEdit extends JComponent
{
	/** Set in m_1 while the edit has the focus; the other bits of m_1 and m_2 belong to the subclasses. */
	static final int HASFOCUS1 = 0x80000000;

	protected int m_1 = 0;
	protected int m_2 = 0;
	protected String m_text;
	protected int m_iCaret = 0;
	protected int m_iStartSel = 0;
	protected int m_iEndSel = 0;
	protected int m_iMax = 0;
	protected int m_mask = -1;
	// bits 0-1 alignment, 2-3 selection on focus, 4 selection painted without focus,
	// 6 key events hidden, 7 LAF borders, 8 overwrite mode,
	// 9 the caret placed since the focus was lost
	int m_bits = 0x80;
	transient int m_iPress = 0;

	/** Construct an empty JPVEdit. */
	public JPVEdit()
	{
		this("", true);
	}
	/** Construct a JPVEdit(String, boolean) component.
	* @param text - initial text
	* @param isArrowColorDefault - kept for the subclasses, the edit draws no arrows
	*/
	public JPVEdit(String text, boolean isArrowColorDefault)
	{
		m_text = text;
		init0();
	}

	/** Sets up the events, the cursor and the look; called by the constructor and after deserialising. */
	protected void init0()
	{
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK |
					 AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		setFocusTraversalKeysEnabled(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		setOpaque(true);
		updateUI();
	}

	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException
	{
		s.defaultReadObject();
		init0();
	}

	public void updateUI()
	{
		LookAndFeel.installColorsAndFont(this, "TextField.background", "TextField.foreground", "TextField.font");
		if ((m_bits & 0x80) != 0)
			setBorder(UIManager.getBorder("TextField.border"));
	}

	// listeners and events

	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}
	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}
	public void addChangeListener(ChangeListener l)
	{
		listenerList.add(ChangeListener.class, l);
	}
	public void removeChangeListener(ChangeListener l)
	{
		listenerList.remove(ChangeListener.class, l);
	}

	/** Fires an ActionEvent with the code as its modifiers, when the action mask lets the code pass. */
	public void fireAction(int actionCode)
	{
		if ((actionCode & m_mask) == 0)
			return;
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText(), actionCode);
		for (ActionListener l : listenerList.getListeners(ActionListener.class))
			l.actionPerformed(e);
	}

	/** Fires a ChangeEvent to the change listeners. */
	public void fireChange()
	{
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
			l.stateChanged(e);
	}

	// editing

	/** Answers true when the subclass took the character; the default editing follows false. */
	protected boolean filterChar(char ch)
	{
		return false;
	}

	/** Edits with a typed character (Up and Down come as '\u1026' and '\u1028'), repaints and may fire a change. */
	public void doKey(char ch, boolean bFireChange)
	{
		// the subclasses set m_text themselves: the caret and the selection stay inside it
		int n = getText().length();
		m_iCaret = Math.min(m_iCaret, n);
		m_iStartSel = Math.min(m_iStartSel, n);
		m_iEndSel = Math.min(m_iEndSel, n);

		if (ch == '\t' || ch == 27 || !filterChar(ch))
		{
			String s = getText();
			int a = m_iStartSel, b = m_iEndSel;
			switch (ch)
			{
			case '\n':
				fireAction(1);
				break;
			case 27:
				fireAction(4);
				break;
			case '\t':
				if ((m_mask & 5) != 0 && listenerList.getListenerCount(ActionListener.class) > 0)
					fireAction(5);
				else if (EventQueue.getCurrentEvent() instanceof KeyEvent &&
						 ((KeyEvent)EventQueue.getCurrentEvent()).isShiftDown())
					transferFocusBackward();
				else
					transferFocus();
				break;
			case '\u1026':
			case '\u1028':
				break;
			case 8:
			case 127:
				if (a == b)
				{
					if (ch == 8)
						a--;
					else
						b++;
				}
				if (a >= 0 && b <= s.length())
				{
					m_text = s.substring(0, a) + s.substring(b);
					m_iCaret = m_iStartSel = m_iEndSel = a;
				}
				break;
			default:
				s = typed(ch);
				if (ch >= ' ' && (m_iMax <= 0 || s.length() <= m_iMax))
				{
					m_text = s;
					m_iCaret = m_iStartSel = m_iEndSel = a + 1;
				}
			}
		}
		repaint();
		if (bFireChange)
			fireChange();
	}

	/** Answers the text that the default editing makes of a typed character. */
	String typed(char ch)
	{
		String s = getText();
		int b = m_iEndSel;
		if (b == m_iStartSel && !getInsertEditMode() && b < s.length())
			b++;
		return s.substring(0, m_iStartSel) + ch + s.substring(b);
	}

	// the characters that doKey takes from KEY_TYPED
	static boolean isTyped(char ch)
	{
		return (ch >= ' ') ? ch != KeyEvent.CHAR_UNDEFINED : "\n\t\u001b\b".indexOf(ch) >= 0;
	}

	void moveCaret(int i, boolean bExtend)
	{
		i = Math.max(0, Math.min(i, getText().length()));
		int anchor = (m_iCaret == m_iStartSel) ? m_iEndSel : m_iStartSel;
		m_iStartSel = m_iEndSel = m_iCaret = i;
		if (bExtend)
			select(anchor, i);
		repaint();
	}

	protected void processKeyEvent(KeyEvent e)
	{
		int code = e.getKeyCode();
		boolean bShift = e.isShiftDown();
		boolean bHandled = true;
		if (e.getID() == KeyEvent.KEY_TYPED)
		{
			if (bHandled = isTyped(e.getKeyChar()))
				doKey(e.getKeyChar(), true);
		}
		else if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_LEFT ||
				 code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_HOME || code == KeyEvent.VK_END ||
				 code == KeyEvent.VK_INSERT)
		{
			if (e.getID() == KeyEvent.KEY_PRESSED)
				switch (code)
				{
				case KeyEvent.VK_UP:
					doKey('\u1026', true);
					break;
				case KeyEvent.VK_DOWN:
					doKey('\u1028', true);
					break;
				case KeyEvent.VK_LEFT:
					moveCaret(m_iCaret - 1, bShift);
					break;
				case KeyEvent.VK_RIGHT:
					moveCaret(m_iCaret + 1, bShift);
					break;
				case KeyEvent.VK_HOME:
					moveCaret(0, bShift);
					break;
				case KeyEvent.VK_END:
					moveCaret(getText().length(), bShift);
					break;
				default:
					m_bits ^= 0x100;
				}
		}
		else
			bHandled = isTyped(e.getKeyChar()); // its KEY_TYPED follows

		if (bHandled && (m_bits & 0x40) != 0)
			e.consume();
		super.processKeyEvent(e);
	}

	protected void processFocusEvent(FocusEvent e)
	{
		if (e.getID() == FocusEvent.FOCUS_GAINED)
		{
			m_1 |= HASFOCUS1;
			onSetFocus();
		}
		else if (e.getID() == FocusEvent.FOCUS_LOST)
		{
			m_1 &= ~HASFOCUS1;
			m_bits &= ~0x200;
			onLostFocus();
		}
		super.processFocusEvent(e);
	}

	/** Called when the edit gains the focus: applies the selection on focus, unless the caret was placed since the focus was lost. */
	protected void onSetFocus()
	{
		int n = getText().length();
		switch (((m_bits & 0x200) != 0) ? 0 : (m_bits >> 2) & 3)
		{
		case 1:
			select(0, n);
			break;
		case 2:
			select(n, n);
			break;
		}
		repaint();
	}

	/** Called when the edit loses the focus. */
	protected void onLostFocus()
	{
		repaint();
	}

	protected void processMouseEvent(MouseEvent e)
	{
		if (e.getID() == MouseEvent.MOUSE_PRESSED && isEnabled())
		{
			requestFocus();
			m_iPress = offset(e.getX());
			select(m_iPress, m_iPress);
		}
		super.processMouseEvent(e);
	}

	protected void processMouseMotionEvent(MouseEvent e)
	{
		if (e.getID() == MouseEvent.MOUSE_DRAGGED && isEnabled())
			select(m_iPress, offset(e.getX()));
		super.processMouseMotionEvent(e);
	}

	// the text position nearest to x
	int offset(int x)
	{
		FontMetrics fm = getFontMetrics(getFont());
		String s = getText();
		int i = 0, x0 = textX(fm, s);
		while (i < s.length() && x0 + fm.stringWidth(s.substring(0, i)) + fm.charWidth(s.charAt(i)) / 2 < x)
			i++;
		return i;
	}

	// painting

	int textX(FontMetrics fm, String s)
	{
		Insets in = getInsets();
		int free = getWidth() - in.left - in.right - 4 - fm.stringWidth(s);
		switch (m_bits & 3)
		{
		case 1:
			return in.left + 2 + free / 2;
		case 2:
			return in.left + 2 + free;
		}
		return in.left + 2;
	}

	protected void paintComponent(Graphics g)
	{
		if (isOpaque())
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		String s = getText();
		int n = s.length();
		Insets in = getInsets();
		FontMetrics fm = getFontMetrics(getFont());
		int x = textX(fm, s), h = fm.getHeight();
		int y = in.top + (getHeight() - in.top - in.bottom - h) / 2;
		boolean bFocus = (m_1 & HASFOCUS1) != 0;

		if (m_iStartSel < m_iEndSel && (bFocus || (m_bits & 0x10) != 0))
		{
			int a = fm.stringWidth(s.substring(0, Math.min(m_iStartSel, n)));
			g.setColor(UIManager.getColor("TextField.selectionBackground"));
			g.fillRect(x + a, y, fm.stringWidth(s.substring(0, Math.min(m_iEndSel, n))) - a, h);
		}
		g.setFont(getFont());
		g.setColor(isEnabled() ? getForeground() : UIManager.getColor("TextField.inactiveForeground"));
		g.drawString(s, x, y + fm.getAscent());
		if (bFocus)
		{
			int c = x + fm.stringWidth(s.substring(0, Math.max(0, Math.min(m_iCaret, n))));
			g.drawLine(c, y, c, y + h - 1);
		}
	}

	public Dimension getPreferredSize()
	{
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		Insets in = getInsets();
		FontMetrics fm = getFontMetrics(getFont());
		return new Dimension(Math.max(fm.stringWidth(getText()), fm.charWidth('0') * 8) + in.left + in.right + 5,
			fm.getHeight() + in.top + in.bottom + 2);
	}

	// properties

	public boolean getInsertEditMode()
	{
		return (m_bits & 0x100) == 0;
	}

	public String getText()
	{
		return (m_text == null) ? "" : m_text;
	}

	public void setText(String text)
	{
		m_text = (text == null) ? "" : text;
		m_iCaret = m_iStartSel = m_iEndSel = m_text.length();
		repaint();
	}

	/** Selects the text between the positions, kept inside the text; the caret goes to end. */
	public void select(int start, int end)
	{
		int n = getText().length();
		start = Math.max(0, Math.min(start, n));
		m_iCaret = end = Math.max(0, Math.min(end, n));
		m_iStartSel = Math.min(start, end);
		m_iEndSel = Math.max(start, end);
		m_bits |= 0x200;
		repaint();
	}

	/** Sets the codes that fireAction lets pass. */
	public void setActionMask(int mask)
	{
		m_mask = mask;
	}

	/** Sets the alignment of the text: 0 left, 1 centre, 2 right. */
	public void setAlignment(int i)
	{
		m_bits = (m_bits & ~3) | (i & 3);
		repaint();
	}

	/** Consumes the key events that the edit handles. */
	public void setHideKeyEvent(boolean b)
	{
		m_bits &= ~0x40;
		if (b)
			m_bits |= 0x40;
	}

	/** true: the look and feel's text field border; false keeps the border set with setBorder. */
	public void setLAF_Borders(boolean b)
	{
		m_bits &= ~0x80;
		if (b)
		{
			m_bits |= 0x80;
			updateUI();
		}
	}

	/** Sets the maximum length of the text, 0 for none. */
	public void setMaxLength(int i)
	{
		m_iMax = i;
	}

	/** Kept for PVTableEditor: every mouse press drops the selection. */
	public void setSelectionKillByMouse(boolean b)
	{
	}

	/** Sets what gaining the focus does: 0 keeps the selection, 1 selects all, 2 puts the caret at the end. */
	public void setSelectionOnFocus(int i)
	{
		m_bits = (m_bits & ~0x0c) | ((i & 3) << 2);
	}

	/** 1 paints the selection also without the focus. */
	public void setSelectionPaint(int i)
	{
		m_bits &= ~0x10;
		if (i == 1)
			m_bits |= 0x10;
	}

	/** true calls updateLocale(getLocale()). */
	public void setUseLocale(boolean b)
	{
		if (b)
			updateLocale(getLocale());
	}

	/** Takes the formats of the locale; the base leaves the text as it is. */
	public void updateLocale(Locale locale)
	{
	}

	// values

	/** Answers the number in the text, 2.2e-306 when the text holds no number. */
	public double getDouble()
	{
		try
		{
			return Double.parseDouble(getText().trim());
		}
		catch (NumberFormatException e)
		{
			return 2.2e-306;
		}
	}

	public void setDouble(double value)
	{
		setText((value == (long)value) ? String.valueOf((long)value) : String.valueOf(value));
	}

	public long getLong()
	{
		try
		{
			return Long.parseLong(getText().trim());
		}
		catch (NumberFormatException e)
		{
			return (long)getDouble();
		}
	}

	public void setLong(long value)
	{
		setText(String.valueOf(value));
	}

	/** Answers the date of the text in DateFormat SHORT, null when the text is no date. */
	public Date getDate()
	{
		try
		{
			return DateFormat.getDateInstance(DateFormat.SHORT, getLocale()).parse(getText());
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	public void setDate(Date date)
	{
		setText((date == null) ? "" : DateFormat.getDateInstance(DateFormat.SHORT, getLocale()).format(date));
	}
}
