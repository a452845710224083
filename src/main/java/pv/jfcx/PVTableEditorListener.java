/*
 * Listener with empty stop and cancel handlers. beforeStart always returns true, and started does
 * nothing.
 */
package pv.jfcx;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class PVTableEditorListener implements CellEditorListener
{
    public boolean beforeStart(ChangeEvent e)
	{
		return true;
	}

	public void editingCanceled(ChangeEvent e)
	{ }

	public void editingStopped(ChangeEvent e)
	{ }


	public void started(ChangeEvent e)
	{
	}
}
