package pv.jfcx;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * JTable that hosts PVTableEditors.
 * An edit on a PVTableEditor starts when its PVTableEditorListeners allow it
 * (beforeStart), then the table calls start and tells them (started).
 * A typed key starts the edit and goes to the editor (tableKey);
 * Escape cancels the edit, Enter and Tab stop it and move on.
 */
public class JPVTable extends JTable
{
	public JPVTable()
	{
		super();
	}

	public JPVTable(TableModel model)
	{
		super(model);
	}

	public boolean editCellAt(int row, int column, EventObject e)
	{
		if (!super.editCellAt(row, column, e))
			return false;

		if (cellEditor instanceof PVTableEditor)
		{
			PVTableEditor editor = (PVTableEditor)cellEditor;
			if (!fireStart(editor, true))
			{
				removeEditor();
				return false;
			}
			// bit 0: started by a typed key, 2: by the mouse
			editor.start((e instanceof KeyEvent) ? 1 : (e instanceof MouseEvent) ? 2 : 0);
			fireStart(editor, false);
		}
		return true;
	}

	// asks the editor's PVTableEditorListeners beforeStart, or tells them started
	boolean fireStart(PVTableEditor editor, boolean bBefore)
	{
		ChangeEvent ch = new ChangeEvent(editor);
		for (CellEditorListener l : editor.m_ls.getListeners(CellEditorListener.class))
		{
			if (!(l instanceof PVTableEditorListener))
				continue;
			if (!bBefore)
				((PVTableEditorListener)l).started(ch);
			else if (!((PVTableEditorListener)l).beforeStart(ch))
				return false;
		}
		return true;
	}

	protected void processKeyEvent(KeyEvent e)
	{
		int row = getSelectionModel().getLeadSelectionIndex();
		int col = getColumnModel().getSelectionModel().getLeadSelectionIndex();

		// the characters that tableKey takes; Enter, Tab and Escape come as KEY_PRESSED
		char ch = e.getKeyChar();
		if (e.getID() == KeyEvent.KEY_TYPED && (ch >= ' ' || ch == '\b') && (isEditing() || (row >= 0 && col >= 0)))
		{
			TableCellEditor editor = isEditing() ? cellEditor : getCellEditor(row, col);
			if (editor instanceof PVTableEditor)
			{
				if (isEditing() || editCellAt(row, col, e))
					((PVTableEditor)editor).tableKey(e, isRowSelected(row));
				return;
			}
		}
		super.processKeyEvent(e);
	}

	// Escape cancels through the editor, also from a focused editor component such as a combo box
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		if (pressed && ks.getKeyCode() == KeyEvent.VK_ESCAPE && isEditing())
		{
			cellEditor.cancelCellEditing();
			return true;
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	protected void processMouseEvent(MouseEvent e)
	{
		super.processMouseEvent(e);
		// a click on a Boolean cell: the press started the edit, the release toggles it
		if (e.getID() == MouseEvent.MOUSE_RELEASED && cellEditor instanceof PVTableEditor &&
			((PVTableEditor)cellEditor).getType() == 21)
			cellEditor.stopCellEditing();
	}
//-----------
	/** bit 18 (0x40000): the mouse is over the editor; PVTableEditor sets it */
	public int m_1 = 0;
}
