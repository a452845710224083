/*
 * A JTable cell editor whose behaviour is chosen by a numeric type code kept in the low 5 bits of
 * m_flags. Types up to 20 edit through a JPVEdit, which handles text, numbers and dates. Type 21
 * keeps a boolean in a hidden Canvas's enabled state. Type 26 edits through a JComboBox, and types
 * 27 and 28 are never editable. start marks editing as begun (0x1000). actionPerformed turns
 * editor actions into Enter, Tab or Escape key presses sent to the table. doEvent ends the session
 * and tells listeners whether the edit stopped or was canceled.
 */
package pv.jfcx;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Date;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

public class PVTableEditor implements TableCellEditor, Serializable,
									  MouseListener, ActionListener,
									  FocusListener
{
	public PVTableEditor()
	{
		this(null, 1);
	}

	public PVTableEditor(int type)
	{
		this(null, type);
	}

	public PVTableEditor(Component c, int type)
	{
		m_comp = c;
		switch(type)
		{
			case 21:
			case 27:
			case 28:
			{
				// The canvas is hidden and never shown. Type 21 keeps its value in the canvas's
				// enabled flag, which doEvent toggles.
				m_comp = new Canvas();
				m_flags = type;
				m_comp.setVisible(false);
				return;
			}

			case 26:
			{
				if(!(m_comp instanceof JComboBox))
				{
					m_comp = new JComboBox();
				}

				m_flags = type | 0x0800;
				((JComboBox)m_comp).registerKeyboardAction(this
						, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true)
						, JComponent.WHEN_IN_FOCUSED_WINDOW);
				return;

			}

			default:
			{
				// Other types above 20 return here with no component and m_flags still 0, so
				// getType reports 0.
				if(type > 20)
					return;

				// A passed component that isn't a JPVEdit is dropped. For types 0-6 a new JPVEdit
				// is created; types 7-20 reuse a passed JPVEdit, or create their own subclass in
				// the cases below.
				if(!(m_comp instanceof JPVEdit))
				{
					m_comp = null;
				}
				JPVEdit jpv = (JPVEdit)m_comp;

				if((type <= 6) && (jpv == null))
					jpv = new JPVEdit();

				switch(type)
				{
					case 1:
					{
						m_flags = 0x0100; // selection style 1
						break;
					}
					case 3:
					{
						jpv.setMaxLength(1);
						m_flags = 0x0200; // selection style 2
						break;
					}
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					{
						if(jpv == null)
							jpv = new JPVNumeric();

						m_flags = 0x0100;
						if(type < 11)
							jpv.m_2 |=  0x8000000;
						break;
					}

					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					{
						if(jpv == null)
						{
							jpv = new JPVDate();
							// A newly created date editor is always stored as type 16.
							type = 16;
						}
						break;
					}
				}

				// 0x0800 sets clicks-to-start (bits 10-11) to 2.
				m_flags |= 0x0800 | type; // two clicks to start

				// Types 7-15 get alignment 2, while types 3 and 16-20 get alignment 1. Types 0-2
				// and 4-6 keep the default.
				if((type < 16) && (type != 3))
				{
					if(type >= 7)
						jpv.setAlignment(2);
				}
				else
					jpv.setAlignment(1);

				jpv.setActionMask(5);
	
				jpv.setUseLocale(true);
	
				if((type == 17) || (type == 19))
					jpv.setLong(0x40000L);
				jpv.setSelectionOnFocus(1);
				jpv.setSelectionKillByMouse(true);
				jpv.setSelectionPaint(1);
	
				jpv.setHideKeyEvent(true);
	
				jpv.setLAF_Borders(false);
	
				jpv.setBorder(new LineBorder(Color.black));
	
				jpv.addActionListener(this);
				jpv.addFocusListener(this);
				jpv.addMouseListener(this);

				m_comp = jpv;
				break;
			}
		}
	}


	public void actionPerformed(ActionEvent e)
	{
		int i = KeyEvent.VK_ENTER;
		// Modifier value 5 sends Tab and 4 sends Escape; anything else sends Enter. Escape also
		// sets the escaped bit, so the next doEvent cancels rather than stops.
		if(getType() == 26)
		{
			m_flags |= 0x2000;
			i = KeyEvent.VK_ESCAPE;
		}
		else if(e.getModifiers() == 5)
			i = KeyEvent.VK_TAB;
		else if(e.getModifiers() == 4)
		{
			m_flags |= 0x2000;
			i = KeyEvent.VK_ESCAPE;
		}

		if(m_table != null)
			m_table.dispatchEvent(new KeyEvent(m_table,
					KeyEvent.KEY_PRESSED, 0, 0, i, (char)i));
	}


	public void addCellEditorListener(CellEditorListener l)
	{
		if(l != null)
		{
			m_ls.add(CellEditorListener.class, l);
		}
	}
	public void cancelCellEditing()
	{
		doEvent(false);
	}

	/**
	 * Does nothing until start has set bit 0x1000, and always returns true. A stop after an escape
	 * becomes a cancel. For type 21, a real stop toggles the stored boolean. Both session bits are
	 * cleared before listeners are called. Listeners are called last-added first, reading the list
	 * in (class, listener) pairs.
	 */
	protected boolean doEvent(boolean bFire)
	{
		// 0x1000: editing started, 0x2000: editing escaped
		if((m_flags & 0x1000) == 0)
			return true;
		if(bFire)
		{
			if((m_flags & 0x2000) != 0)
				bFire = false;

			if(getType() == 21)
			{
				if(bFire)
					m_comp.setEnabled(!m_comp.isEnabled());
			}
		}
		m_flags &= ~0x3000;
		Object lstrs[] = m_ls.getListenerList();
		ChangeEvent ch = new ChangeEvent(this);
		for(int i = lstrs.length - 2; i >= 0; i -= 2)
			if(lstrs[i] == CellEditorListener.class)
			{
				if(bFire)
					((CellEditorListener)lstrs[i + 1]).editingStopped(ch);
				else
					((CellEditorListener)lstrs[i + 1]).editingCanceled(ch);
			}
		return true;
	}

	/**
	 * Called only from mouse events on the JPVEdit. While it lacks focus, this sets or clears bit
	 * 0x40000 in the table's m_1.
	 */
	private void doMouse(int bits)
	{
		if(((JPVEdit)m_comp).hasFocus())
			return;
		if(m_table != null)
			m_table.m_1 = (m_table.m_1 & (~0x40000) ) | bits;
	}


	public void focusGained(FocusEvent e)
	{ }
	public void focusLost(FocusEvent e)
	{
		stopCellEditing();
	}

	/**
	 * doEvent(true) runs first, so listeners are told editing stopped before the value is read.
	 */
	public Object getCellEditorValue()
	{
		int type = getType();

		doEvent(true);

		Object obj = null;
		String s;
		switch(type)
		{
			case 1:
			case 2:
			case 3:
			case 6:
			case 14:
				break;

			case 4:
				((JPVEdit)m_comp).m_2 |= 0x40000000;
			case 5:
				((JPVEdit)m_comp).m_2 |= 0x80000000;
				break;

			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 15:
			{
				double dVal = ((JPVEdit)m_comp).getDouble();

				if(dVal == 2.2e-306)
					return null;

				if(type == 11)
					return new Float((float)dVal);

				if((type == 12) || (type == 13) || (type == 15))
					return new Double(dVal);

				long lval = ((JPVEdit)m_comp).getLong();

				if(type == 7)
					return new Long(lval);

				if(type == 8)
					return new Integer((int)lval);

				if(type == 9)
					return new Short((short)lval);

				// Type 10 narrows to a byte. For example, 300 becomes 44.
				return new Byte((byte)lval);
			}

			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			{
				return ((JPVEdit)m_comp).getDate();
			}
			case 21:
			{
				return new Boolean(m_comp.isEnabled());
			}
			case 26:
			{
				return ((JComboBox)m_comp).getSelectedItem();
			}
			default:
				return null;
		}

		s = ((JPVEdit)m_comp).getText();
		((JPVEdit)m_comp).m_2 &= 0x3fffffff;

		// Types 1, 4, 6 and 14 return the text even when it is empty. Types 2, 3 and 5 return null
		// for empty text, and type 3 returns only its first character.
		if((type != 3) && (type != 2) && (type != 5))
			return s;

		if(s == null)
			return null;

		if(s.length() == 0)
			return null;

		if(type == 3)
			return new Character(s.charAt(0));

		return s;
	}

	public int getClicksToStart()
	{
		// Mouse events must reach exactly this click count before editing can begin; the
		// constructors set it to 2 with flag 0x0800.
		return (m_flags >> 10) & 0x03;
	}
	public int getSelectionStyle()
	{
		return (m_flags >> 8) & 0x03;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
						boolean isSelected, int row, int column)
	{
		if(table instanceof JPVTable)
			m_table = (JPVTable)table;

		// Null cells are edited as empty text.
		if(value == null)
			value = "";

		switch(getType())
		{
			case 1:
			case 2:
			case 3:
			case 6:
			case 14:
				break;

			case 4:
			case 5:
				((JPVEdit)m_comp).m_2 |= 0x40000000;
				break;

			case 7:
			case 8:
			case 9:
			case 10:
			{
				// A number is loaded directly; any other value falls through to setText below.
				if(value instanceof Number)
				{
					((JPVEdit)m_comp).setLong(((Number)value).longValue());
					return m_comp;
				}
				break;
			}
			case 11:
			case 12:
			case 13:
			case 15:
			{
				if(value instanceof Number)
				{
					((JPVEdit)m_comp).setDouble(((Number)value).doubleValue());
					return m_comp;
				}
				break;
			}
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			{
				if(value instanceof Date)
				{
					((JPVEdit)m_comp).setDate((Date)value);
					return m_comp;
				}
				break;
			}
			case 21:
			{
				m_comp.setEnabled("true".equals(value.toString()));
				return m_comp;
			}

			case 26:
				((JComboBox)m_comp).setSelectedItem(value.toString());
			default:
				return m_comp;
		}

		((JPVEdit)m_comp).setText(value.toString());
		if((getType() == 2) || (getType() == 5))
			((JPVEdit)m_comp).m_2 &= 0xbfffffff;

		return m_comp;
	}

	public int getType()
	{
		return (m_flags & 0x001f);
	}

	public boolean isCellEditable(EventObject e)
	{
		if(getType() >= 27)
			return false;

		if((getType() != 21) && (e instanceof MouseEvent))
			return ((MouseEvent)e).getClickCount() == getClicksToStart();

		return true;
	}

	public void mouseClicked(MouseEvent event)
	{
	}
	public void mouseEntered(MouseEvent event)
	{
		doMouse(0x40000);
	}
	public void mouseExited(MouseEvent event)
	{
		doMouse(0);
	}
	public void mousePressed(MouseEvent event)
	{
		doMouse(0x40000);
	}
	public void mouseReleased(MouseEvent event)
	{ }

	public void removeCellEditorListener(CellEditorListener l)
	{
		if(l != null)
		{
			m_ls.remove(CellEditorListener.class, l);
		}
	}

	public void setClicksToStart(int iClicks)
	{
		m_flags = (m_flags & (~0x0C00)) |
					((iClicks & 0x03) << 10);
	}

	public void setSelectionStyle(int iStyle)
	{
		m_flags = (m_flags & ~0x0300) |
					((iStyle & 0x03) << 8);
	}

	public boolean shouldSelectCell(EventObject e)
	{
		return false;
	}

	/**
	 * Only the first call of an editing session acts. Qualifier bit 1 forces selection style 2,
	 * and any qualifier above 1 requests focus. The selection is select((style&1)*1000,
	 * style*1000): style 0 gives (0,0), 1 gives (1000,1000), 2 gives (0,2000).
	 */
	public void start(int iQualifiers)
	{
		if((m_flags & 0x1000) == 0)
		{
			if(m_comp instanceof JPVEdit)
			{
				int iStyle = getSelectionStyle();
				JPVEdit jpv = (JPVEdit)m_comp;

				if((iQualifiers & 1) != 0)
					iStyle = 2;

				if((getType() >= 16) && (getType() <= 20))
				{
					// An empty date field is given the text "1-1-10", which is then selected and
					// sent a Delete key through doKey before selection is applied.
					if(jpv.getText().length() == 0)
					{
						jpv.setText("1-1-10");
						jpv.select(0, 10);
						jpv.doKey((char)KeyEvent.VK_DELETE,true);
					}
				}
				if(iQualifiers > 1)
					jpv.requestFocus();

				jpv.select((iStyle & 1) * 1000, iStyle * 1000);
			}
			else if(m_comp instanceof JComboBox)
				m_comp.requestFocus();
		}
		m_flags |= 0x1000;
	}

	public boolean stopCellEditing()
	{
		return doEvent(true);
	}

	/**
	 * Type 0 and types above 21 ignore keys. For type 21, space commits and toggles while any
	 * other key cancels, and the key is consumed. Other types pass Delete, Backspace and printable
	 * defined characters to the JPVEdit, skipping action keys and control characters.
	 */
	public void tableKey(KeyEvent e, boolean rowSelected)
	{
		int iType = getType();
		if((iType == 0) || (iType > 21))
			return;
		if(iType == 21)
		{
			doEvent(e.getKeyChar() == ' ');
			e.consume();
			return;
		}

		int key = e.getKeyChar();
		if(key == 0)
			key = e.getKeyCode();

		if((key != KeyEvent.VK_DELETE) && (key != KeyEvent.VK_BACK_SPACE))
			if(e.isActionKey() || (key < ' '))
				return;

		if(Character.isDefined((char)key))
		{
			if(m_comp instanceof JPVEdit)
			{
				((JPVEdit)m_comp).doKey((char)key, false);
				((JPVEdit)m_comp).fireChange();
			}
		}
	}
//-----------
	protected EventListenerList m_ls = new EventListenerList();
	public Component m_comp = null;
	/**
	 * Bits 0-4 type, 8-9 selection style, 10-11 clicks to start, 0x1000 editing started, 0x2000
	 * escaped.
	 */
	int m_flags = 0;
	public transient JPVTable m_table = null;
}
