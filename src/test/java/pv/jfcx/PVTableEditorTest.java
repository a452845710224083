package pv.jfcx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class PVTableEditorTest
{
	/** A table whose first cell holds the value and is edited by the editor, selected. */
	static JPVTable table(Object value, PVTableEditor editor)
	{
		JPVTable t = new JPVTable(new DefaultTableModel(new Object[][] {{value, "b"}, {"c", "d"}}, new Object[] {"A", "B"}));
		t.getColumnModel().getColumn(0).setCellEditor(editor);
		t.setSize(300, 100);
		t.changeSelection(0, 0, false, false);
		return t;
	}

	@Test
	void integerCellTakesTypedDigits()
	{
		PVTableEditor editor = new PVTableEditor(8);
		JPVTable t = table(7, editor);
		Ui.type(t, "4x2");
		assertTrue(t.isEditing());
		Ui.type(editor.m_comp, "\n");
		assertEquals(42, t.getValueAt(0, 0));
		assertEquals(1, t.getSelectedRow());
	}

	@Test
	void emptiedDoubleCellCommitsNull()
	{
		JPVTable t = table(1.5, new PVTableEditor(12));
		Ui.type(t, "\b");
		Ui.press(t, KeyEvent.VK_ENTER, 0);
		Ui.type(t, "\n");    // the key's KEY_TYPED starts no edit on the next row
		assertNull(t.getValueAt(0, 0));
		assertFalse(t.isEditing());
	}

	@Test
	void escapeCancelsTabAndFocusLossCommit()
	{
		PVTableEditor editor = new PVTableEditor(1);
		JPVTable t = table("old", editor);
		Ui.type(t, "new");
		Ui.type(editor.m_comp, "\u001b");
		assertFalse(t.isEditing());
		assertEquals("old", t.getValueAt(0, 0));

		Ui.type(t, "new");
		Ui.type(editor.m_comp, "\t");
		assertEquals("new", t.getValueAt(0, 0));
		assertEquals(1, t.getSelectedColumn());

		t.changeSelection(0, 0, false, false);
		Ui.type(t, "lost");
		Ui.focusLost(editor.m_comp);
		assertEquals("lost", t.getValueAt(0, 0));
	}

	@Test
	void characterCellKeepsOneCharacter()
	{
		JPVTable t = table('a', new PVTableEditor(3));
		Ui.type(t, "xy");
		Ui.press(t, KeyEvent.VK_ENTER, 0);
		assertEquals('x', t.getValueAt(0, 0));
	}

	@Test
	void dateCellTakesTypedDate()
	{
		JPVTable t = table(new GregorianCalendar(2024, 0, 15).getTime(), new PVTableEditor(16));
		Ui.type(t, "12/25/24");
		Ui.press(t, KeyEvent.VK_ENTER, 0);
		assertEquals(new GregorianCalendar(2024, 11, 25).getTime(), t.getValueAt(0, 0));
	}

	@Test
	void booleanCellTogglesOnClickAndSpace()
	{
		JPVTable t = table(Boolean.TRUE, new PVTableEditor(21));
		Rectangle r = t.getCellRect(0, 0, false);
		Ui.click(t, r.x + 5, r.y + 5, 1);
		assertEquals(Boolean.FALSE, t.getValueAt(0, 0));
		Ui.type(t, " ");
		assertEquals(Boolean.TRUE, t.getValueAt(0, 0));
	}

	@Test
	void comboCellCommitsSelectedItem()
	{
		JComboBox<String> combo = new JComboBox<>(new String[] {"red", "green", "blue"});
		JPVTable t = table("red", new PVTableEditor(combo, 26));
		Ui.type(t, "b");
		assertTrue(t.isEditing());
		combo.setSelectedItem("blue");
		Ui.press(t, KeyEvent.VK_ENTER, 0);
		assertEquals("blue", t.getValueAt(0, 0));
	}

	@Test
	void beforeStartCanRefuseTheEdit()
	{
		PVTableEditor editor = new PVTableEditor(1);
		JPVTable t = table("old", editor);
		boolean[] allow = {false}, started = {false};
		editor.addCellEditorListener(new PVTableEditorListener()
		{
			public boolean beforeStart(ChangeEvent e) { return allow[0]; }
			public void started(ChangeEvent e) { started[0] = true; }
		});
		Ui.type(t, "x");
		assertFalse(t.isEditing());
		assertFalse(started[0]);
		assertEquals("old", t.getValueAt(0, 0));

		allow[0] = true;
		Ui.type(t, "x");
		assertTrue(t.isEditing());
		assertTrue(started[0]);
	}
}
