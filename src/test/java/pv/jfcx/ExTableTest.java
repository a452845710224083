/*
 * Drives the table of a JPVExplorer with key presses, header clicks and mouse presses, then
 * compares what the table shows with the rows, cells and children of the nodes behind it. Each
 * test starts from the tree the constructor builds and sees the table of whichever node the tree
 * has selected. keys and column act on and read that table. The last two tests also change the
 * tree and the renderer, so a change to how nodes are copied or drawn shows up here as well as in
 * JPVTreeTest.
 */
package pv.jfcx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

import pv.util.PVIcon;

class ExTableTest
{
	/**
	 * JUnit Jupiter makes a new instance for each test method by default, so every test gets fresh
	 * nodes and a fresh explorer.
	 */
	ExNode root = new ExNode("Root"), beta = new ExNode("Beta"), alpha = new ExNode("Alpha");
	JPVExplorer x;
	ExTable t;

	/** Root: columns Name, Count and Done (Boolean), two rows, two child nodes; the root is selected. */
	ExTableTest()
	{
		root.addColumn("Name", 0);
		root.addColumn("Count", 0);
		// Done is the only column added with 1, and the first test expects column 2 to report
		// Boolean.class.
		root.addColumn("Done", 1);
		// Index 9 lies past the rows there are; the first test expects b before a, so each row
		// goes to the end.
		root.insertRowAt(new Object[] {"b", 2, Boolean.FALSE}, 9);
		root.insertRowAt(new Object[] {"a", 10, Boolean.TRUE}, 9);
		beta.addColumn("Size", 0);
		beta.insertRowAt(new Object[] {7}, 0);
		root.add(beta);
		root.add(alpha);
		x = new JPVExplorer(root);
		// t is the explorer's own table, and every assertion on it reads whatever the explorer put
		// there for the selected node.
		t = x.m_table;
		t.setSize(400, 300);
		x.m_tree.setSelectedNode(root);
	}

	/**
	 * Sends each code in turn with a modifier mask of 0; tests that need Shift pass
	 * InputEvent.SHIFT_DOWN_MASK themselves.
	 */
	void keys(int... codes)
	{
		for (int code : codes)
			Ui.press(t, code, 0);
	}

	/**
	 * Reads column col through the table, so child rows come in too, e.g. [Beta, Alpha, b, a] for
	 * column 0 of the root.
	 */
	Object[] column(int col)
	{
		Object[] o = new Object[t.getRowCount()];
		for (int i = 0; i < o.length; i++)
			o[i] = t.getValueAt(i, col);
		return o;
	}

	@Test
	void selectedNodeShowsItsColumnsRowsAndChildren()
	{
		assertEquals(3, t.getColumnCount());
		assertEquals("Count", t.getColumnName(1));
		// The child nodes take the first rows and the root's two data rows follow them.
		assertEquals("[Beta, Alpha, b, a]", java.util.Arrays.toString(column(0)));
		assertEquals(Boolean.class, t.getColumnClass(2));

		// With the explorer's setting off, the two child rows go away and only the data rows b and
		// a stay.
		x.setShowChildrenInTable(false);
		assertEquals("[b, a]", java.util.Arrays.toString(column(0)));
		// The root's own setting of 1 brings the child rows back after the reload even though the
		// explorer's setting is still off: 2 children + 2 rows = 4.
		root.setShowChildrenInTable(1);
		x.reload(root);
		assertEquals(4, t.getRowCount());

		// Beta has no children and one column, so its table is one cell.
		x.m_tree.setSelectedNode(beta);
		assertEquals(1, t.getColumnCount());
		assertEquals("Size", t.getColumnName(0));
		assertEquals(7, t.getValueAt(0, 0));
	}

	@Test
	void nodeWithItsOwnModelShowsIt()
	{
		ExNode own = new ExNode("Own");
		// One row (p, q) under the columns P and Q, taken from the node's own model and not from
		// addColumn.
		own.setModel(new DefaultTableModel(new Object[][] {{"p", "q"}}, new Object[] {"P", "Q"}));
		x.insertNodeAt(own, root, 9);
		x.setSelectedNode(own);
		assertEquals("Q", t.getColumnName(1));
		assertEquals("q", t.getValueAt(0, 1));
		// Right moves the selection to column 1, so keys act on a node's own model too.
		keys(KeyEvent.VK_RIGHT);
		assertEquals(1, t.getSelectedColumn());
		// Going back to the root shows its three columns again, so the other model is not kept.
		x.setSelectedNode(root);
		assertEquals(3, t.getColumnCount());
	}

	@Test
	void insertAndDeleteRowsAndNodes()
	{
		// The table starts on row 0, so two Downs pass Beta and Alpha and reach b.
		keys(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_INSERT);   // on the first data row
		assertEquals(3, root.getRowCount());
		assertEquals(null, root.getCellAt(0, 0));
		// With Shift, Insert adds a node instead of a row. The node joins the explorer, and the
		// table grows to 3 children + 3 rows = 6.
		Ui.press(t, KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(3, root.getChildCount());
		assertEquals("New Node", x.m_tree.getRoot().getChildAt(2).toString());
		assertSame(x, ((ExNode)root.getChildAt(2)).m_explorer);
		assertEquals(6, t.getRowCount());

		keys(KeyEvent.VK_UP, KeyEvent.VK_DELETE);                        // the new node
		assertEquals(2, root.getChildCount());
		keys(KeyEvent.VK_DOWN, KeyEvent.VK_DELETE);                      // the new row
		assertEquals(2, root.getRowCount());
		// With the new node and the new row gone, b is back in data row 0.
		assertEquals("b", root.getCellAt(0, 0));

		t.setAllowInsertRow(false);
		t.setAllowDeleteRow(false);
		t.setAllowInsertNode(false);
		t.setAllowDeleteNode(false);
		// With all four allows off, Insert and Delete are tried with and without Shift, after
		// moving back up, and neither count changes.
		keys(KeyEvent.VK_INSERT, KeyEvent.VK_DELETE, KeyEvent.VK_HOME, KeyEvent.VK_UP, KeyEvent.VK_UP);
		Ui.press(t, KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK);
		keys(KeyEvent.VK_DELETE);
		assertEquals(2, root.getRowCount());
		assertEquals(2, root.getChildCount());
	}

	@Test
	void headerClicksSortUpThenDown()
	{
		root.setCellAt(Boolean.TRUE, 0, 2);   // by Done the rows would go the other way
		root.setCellAt(Boolean.FALSE, 1, 2);
		JTableHeader h = t.getTableHeader();
		// Header of column 1, Count.
		Rectangle r = h.getHeaderRect(1);
		// a paint between the release and the click asks for the column at another x
		MouseAdapter paint = new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e) { t.columnAtPoint(h.getHeaderRect(2).getLocation()); }
		};
		h.addMouseListener(paint);
		Ui.click(h, r.x + 20, 5, 1);
		h.removeMouseListener(paint);
		// Count holds 2 for b and 10 for a. Ascending as numbers gives b, a; as text, "10" would
		// come before "2" and give a, b. The rows are sorted while the child rows keep their place
		// at the top.
		assertEquals("[Beta, Alpha, b, a]", java.util.Arrays.toString(column(0)));
		Ui.click(h, r.x + 20, 5, 1);
		// A second click on the same header turns the order round: 10 before 2.
		assertEquals("[Beta, Alpha, a, b]", java.util.Arrays.toString(column(0)));

		r = h.getHeaderRect(0);
		Ui.click(h, r.x + 20, 5, 1);
		// Sorting by Name orders the child rows as well: Alpha before Beta.
		assertEquals("[Alpha, Beta, a, b]", java.util.Arrays.toString(column(0)));
		Ui.click(h, r.x + 20, 5, 1);
		assertEquals("[Beta, Alpha, b, a]", java.util.Arrays.toString(column(0)));
	}

	@Test
	void spaceTogglesBooleanCell()
	{
		// Two Downs reach data row 0 (b) and two Rights reach column 2, Done, which is FALSE
		// there.
		keys(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_SPACE);
		assertEquals(Boolean.TRUE, root.getCellAt(0, 2));
		keys(KeyEvent.VK_SPACE);
		assertEquals(Boolean.FALSE, root.getCellAt(0, 2));
	}

	@Test
	void editingChildRowRenamesNode() throws Exception
	{
		// on the event thread, where the text field's caret follows its text
		EventQueue.invokeAndWait(() -> {
			Ui.focus(t);
			// Down then Up leaves the selection on row 0, Beta's child row.
			keys(KeyEvent.VK_DOWN, KeyEvent.VK_UP);
			Ui.press(t, KeyEvent.VK_X, 'x', 0);
			// One x is expected at the end of the name, though both the press and the typing carry
			// an x.
			Ui.type(t, "x");
			keys(KeyEvent.VK_ENTER);
		});
		assertEquals("Betax", beta.toString());
		// The table cell shows the new name, as well as the node.
		assertEquals("Betax", t.getValueAt(0, 0));
	}

	@Test
	void doubleClickInMarginOpensChildNode()
	{
		root.setFirstColumnMargin(20);
		x.reload(root);
		// Row 1 is Alpha's child row; x 5 lies inside the 20 pixel margin.
		Rectangle r = t.getCellRect(1, 0, false);
		// the second press of the double click: the look and feel takes the first,
		// which the headless toolkit can't serve
		Ui.mouse(t, MouseEvent.MOUSE_PRESSED, 5, r.y + 3, 2, 0);
		assertSame(alpha, x.m_tree.getSelectedNode());
		// Alpha has no columns, so its table shows none.
		assertEquals(0, t.getColumnCount());
	}

	@Test
	void anotherNodeStartsAtItsFirstCell()
	{
		root.setFirstColumnMargin(20);
		x.reload(root);
		// From row 0, three Downs and a Right leave the selection on row 3, column 1 of the root's
		// table, a cell Beta's one-row, one-column table does not have.
		keys(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT);
		Rectangle r = t.getCellRect(0, 0, false);
		Ui.mouse(t, MouseEvent.MOUSE_PRESSED, 5, r.y + 3, 2, 0);    // Beta, one row
		Ui.mouse(t, MouseEvent.MOUSE_RELEASED, 5, r.y + 3, 2, 0);
		keys(KeyEvent.VK_UP, KeyEvent.VK_LEFT);
		assertEquals(0, t.getSelectedRow());
		assertEquals(0, t.getSelectedColumn());
	}

	@Test
	void copiedNodeKeepsItsOwnImagesAndRows()
	{
		// A 10 by 10 square from style 6.
		Icon icon = new PVIcon(Color.red, 10, 10, 6);
		beta.setImageAt(icon, JPVTree.LEAF);
		beta.setTableImageAt(icon, 0);
		x.m_tree.setUI(Ui.treeUI());
		x.m_tree.setSize(300, 300);
		x.m_tree.setEnableDrag(true);
		x.m_tree.setEnableDrop(true);
		// Ctrl makes the drag a copy, and the copy becomes Alpha's first child.
		JPVTreeTest.drag(x.m_tree, beta, alpha, InputEvent.CTRL_DOWN_MASK);
		ExNode copy = (ExNode)alpha.getChildAt(0);
		// The copy shows the same image object in its table.
		assertSame(icon, copy.getTableImageAt(0));
		// Every change below is made to the copy; the assertions after it expect Beta's image,
		// cell value 7, one column and one row to stay as they were.
		copy.setImageAt(null, JPVTree.LEAF);
		copy.setCellAt(8, 0, 0);
		copy.addColumn("More", 0);
		copy.insertRowAt(null, 0);
		assertSame(icon, beta.getImageAt(JPVTree.LEAF));
		assertEquals(7, beta.getCellAt(0, 0));
		assertEquals(1, beta.getColumnCount());
		assertEquals(1, beta.getRowCount());
	}

	@Test
	void rendererMarksFocusCellAndShowsRowIcons()
	{
		Icon icon = new PVIcon(Color.red, 10, 10, 6);
		root.setTableImageAt(icon, 0);
		t.setFocusCellBackground(Color.red);
		// Row 2, column 0 is data row 0's first cell, and it has the focus.
		keys(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN);
		JLabel l = (JLabel)t.prepareRenderer(t.getCellRenderer(2, 0), 2, 0);
		// The focus cell takes the colour set by setFocusCellBackground.
		assertEquals(Color.red, l.getBackground());
		// The data row shows the image set on the root at index 0.
		assertSame(icon, l.getIcon());

		// a child row without its own image shows the tree's
		l = (JLabel)t.prepareRenderer(t.getCellRenderer(1, 0), 1, 0);
		// Alpha's row does not have the focus, so it keeps the table's background.
		assertEquals(t.getBackground(), l.getBackground());
		assertSame(((JPVTree.Renderer)x.m_tree.getCellRenderer()).getImageAt(JPVTree.LEAF), l.getIcon());
	}
}
