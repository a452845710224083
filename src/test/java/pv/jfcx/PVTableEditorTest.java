/*
 * Drives PVTableEditor through a JPVTable with key, mouse and focus events from Ui, using one
 * editor type number per test. Each test builds a two-by-two table whose first cell holds the
 * value under test and uses the editor. It starts an edit by typing or clicking, then ends it by
 * Enter, Tab, Escape or focus loss. It checks the committed value, the selection and whether
 * editing stopped. Listeners added to the editor check the cancel and beforeStart callbacks.
 */
package pv.jfcx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class PVTableEditorTest
{
	/** A table whose first cell holds the value and is edited by the editor, selected. */
	static JPVTable table(Object value, PVTableEditor editor)
	{
		// Only column 0 gets the editor, and cell 0, 0 is selected so keys typed at the table land
		// on it.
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
		// The x is dropped, so 4 and 2 make 42; Enter on the editor's component then commits and
		// moves the selection down to row 1.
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
		// Backspace clears 1.5, and the empty text commits as null, not zero.
		Ui.type(t, "\b");
		Ui.press(t, KeyEvent.VK_ENTER, 0);
		Ui.type(t, "\n");    // the key's KEY_TYPED starts no edit on the next row
		assertNull(t.getValueAt(0, 0));
		assertFalse(t.isEditing());
	}

	@Test
	void type15CellTakesADouble()
	{
		JPVTable t = table(1.5, new PVTableEditor(15));
		Ui.type(t, "2.5");
		Ui.press(t, KeyEvent.VK_ENTER, 0);
		assertEquals(2.5, t.getValueAt(0, 0));
	}

	@Test
	void escapeCancelsTabAndFocusLossCommit()
	{
		PVTableEditor editor = new PVTableEditor(1);
		JPVTable t = table("old", editor);
		Ui.type(t, "new");
		// Escape restores the old value; Tab then commits and moves one column right, and losing
		// focus commits as well.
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

	/** The second press of a double click on the first cell, as the look and feel passes it on. */
	static void doubleClick(JPVTable t, int x)
	{
		Rectangle r = t.getCellRect(0, 0, false);
		// A press with a click count of 2, x pixels into cell 0, 0 and five below its top.
		Ui.mouse(t, MouseEvent.MOUSE_PRESSED, r.x + x, r.y + 5, 2, 0);
	}

	@Test
	void longDateCellTakesTabAndEscape()
	{
		JPVDateLong d = new JPVDateLong();
		JPVTable t = table(JPVDateTest.date(2024, 1, 15), new PVTableEditor(d, 17));
		doubleClick(t, 5);
		Ui.focus(d);
		// Up raises the month by one before Tab commits it; in the second round Escape keeps the
		// value from the first.
		Ui.press(d, KeyEvent.VK_UP, 0);
		Ui.type(d, "\t");
		assertEquals(JPVDateTest.date(2024, 2, 15), t.getValueAt(0, 0));
		assertEquals(1, t.getSelectedColumn());

		t.changeSelection(0, 0, false, false);
		doubleClick(t, 5);
		Ui.focus(d);
		Ui.press(d, KeyEvent.VK_UP, 0);
		Ui.type(d, "\u001b");
		assertFalse(t.isEditing());
		assertEquals(JPVDateTest.date(2024, 2, 15), t.getValueAt(0, 0));
	}

	@Test
	void selectionStyleHoldsWhenTheFocusArrives()
	{
		PVTableEditor editor = new PVTableEditor(1);
		JPVTable t = table("v4", editor);
		// Type 1 after a double click leaves the caret after the text, so Z is appended, while
		// type 2 opened by F2 puts it first, so Y comes before v4; both hold after the editor gets
		// focus.
		doubleClick(t, 60);
		Ui.focus(editor.m_comp);
		Ui.type(editor.m_comp, "Z\n");
		assertEquals("v4Z", t.getValueAt(0, 0));

		editor = new PVTableEditor(2);
		t = table("v4", editor);
		Ui.focus(t);
		Ui.press(t, KeyEvent.VK_F2, 0);
		Ui.focus(editor.m_comp);
		Ui.type(editor.m_comp, "Y\n");
		assertEquals("Yv4", t.getValueAt(0, 0));
	}

	@Test
	void characterCellKeepsOneCharacter()
	{
		JPVTable t = table('a', new PVTableEditor(3));
		// Only the first typed character is kept.
		Ui.type(t, "xy");
		Ui.press(t, KeyEvent.VK_ENTER, 0);
		assertEquals('x', t.getValueAt(0, 0));
	}

	@Test
	void dateCellTakesTypedDate()
	{
		JPVTable t = table(new GregorianCalendar(2024, 0, 15).getTime(), new PVTableEditor(16));
		// Read as month, day and two-digit year, giving December 25, 2024; GregorianCalendar
		// counts months from 0, hence 11.
		Ui.type(t, "12/25/24");
		Ui.press(t, KeyEvent.VK_ENTER, 0);
		assertEquals(new GregorianCalendar(2024, 11, 25).getTime(), t.getValueAt(0, 0));
	}

	@Test
	void booleanCellTogglesOnClickAndSpace()
	{
		JPVTable t = table(Boolean.TRUE, new PVTableEditor(21));
		Rectangle r = t.getCellRect(0, 0, false);
		// One click flips TRUE to FALSE, and a typed space flips it back.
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
	void escapeOnFocusedComboCancelsThroughTheEditor()
	{
		JComboBox<String> combo = new JComboBox<>(new String[] {"red", "green", "blue"});
		PVTableEditor editor = new PVTableEditor(combo, 26);
		JPVTable t = table("red", editor);
		// One-element arrays let the anonymous listeners change the results.
		int[] canceled = {0};
		editor.addCellEditorListener(new CellEditorListener()
		{
			public void editingStopped(ChangeEvent e) { }
			public void editingCanceled(ChangeEvent e) { canceled[0]++; }
		});
		Ui.type(t, "b");
		Ui.focus(combo);
		combo.setSelectedItem("blue");
		// Escape goes to the focused combo, yet it must cancel through the editor exactly once and
		// leave red in the cell.
		Ui.press(combo, KeyEvent.VK_ESCAPE, 0);
		assertFalse(t.isEditing());
		assertEquals(1, canceled[0]);
		assertEquals("red", t.getValueAt(0, 0));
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
		// beforeStart returning false stops the edit before started is called, so typing changes
		// nothing.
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
