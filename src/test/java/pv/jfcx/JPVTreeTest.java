/*
 * Checks JPVTree's Delete and Insert keys, drag and drop, check buttons, sorting, renderer and
 * plus/minus icons on the demo tree from fillDemoNodes. Listener logs each PVTreeListener call
 * with the node and target names and answers with its answer field, so a test can set -2 to veto
 * and then compare the whole log. drag plays a press, two drags and a release from one node's row
 * to another's; ExTableTest uses it too. child reads nodes by their position under the root, so
 * after a move, insert or delete the same index can point to another node.
 */
package pv.jfcx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTreeUI;

import org.junit.jupiter.api.Test;

import pv.util.PVIcon;

class JPVTreeTest
{
	/** Records the events and answers as the test says. */
	static class Listener implements PVTreeListener
	{
		List<String> events = new ArrayList<>();
		int answer = -1;
		boolean keep = true;

		/**
		 * An entry reads e.g. "dragOver Node 2 Node 4"; with no target only the name and the node
		 * are logged.
		 */
		int log(String s, PVTreeEvent e) { events.add(s + " " + e.getNode() + (e.getTarget() == null ? "" : " " + e.getTarget())); return answer; }
		public int beforeDeleteKey(PVTreeEvent e) { return log("beforeDelete", e); }
		public void afterDeleteKey(PVTreeEvent e) { log("afterDelete", e); }
		/**
		 * While answer is -1 this passes back the proposed index and logs nothing, so inserts go
		 * where the tree puts them. Any other answer is logged and returned.
		 */
		public int beforeInsertKey(PVTreeEvent e) { return answer == -1 ? e.getIndex() : log("beforeInsert", e); }
		/**
		 * keep is returned so a test can make the tree keep its old selection.
		 */
		public boolean afterInsertKey(PVTreeEvent e) { log("afterInsert", e); return keep; }
		public int startDrag(PVTreeEvent e) { return log("startDrag", e); }
		public int dragOver(PVTreeEvent e) { return log("dragOver", e); }
		public int beforeDrop(PVTreeEvent e) { return log("beforeDrop", e); }
		public void afterDrop(PVTreeEvent e) { log("afterDrop", e); }
	}

	static JPVTree demo()
	{
		JPVTree tree = new JPVTree();
		tree.fillDemoNodes();
		// The tree gets a UI and a size, so getPathBounds has rows to give for the mouse tests.
		tree.setUI(Ui.treeUI());
		tree.setSize(300, 600);
		return tree;
	}

	static PVNode child(JPVTree tree, int i)
	{
		return (PVNode)tree.getRoot().getChildAt(i);
	}

	@Test
	void deleteAndInsertKeysAskTheListener()
	{
		JPVTree tree = demo();
		Listener l = new Listener();
		tree.addPVTreeListener(l);
		tree.setEnableDeleteKey(true);
		tree.setEnableInsertKey(true);
		PVNode n2 = child(tree, 1);
		tree.setSelectedNode(n2);

		l.answer = -2;
		// With -2 the Delete key leaves Node 2 at index 1.
		Ui.press(tree, KeyEvent.VK_DELETE, 0);
		assertSame(n2, child(tree, 1));
		Ui.press(tree, KeyEvent.VK_INSERT, 0);
		// The vetoed insert leaves the root's child count at 12.
		assertEquals(12, tree.getRoot().getChildCount());

		l.answer = -1;
		Ui.press(tree, KeyEvent.VK_DELETE, 0);
		assertEquals("Node 3", child(tree, 1).toString());
		// The insert is logged with its new node, "New Node", and its target, the root. Only the
		// second delete, answered -1, also logs afterDelete.
		assertEquals(Arrays.asList("beforeDelete Node 2", "beforeInsert New Node Root", "beforeDelete Node 2", "afterDelete Node 2"), l.events);

		// Insert puts a new node before the selected one and selects it
		PVNode n3 = child(tree, 1);
		tree.setSelectedNode(n3);
		Ui.press(tree, KeyEvent.VK_INSERT, 0);
		assertEquals("New Node", child(tree, 1).toString());
		assertSame(child(tree, 1), tree.getSelectedNode());

		// afterInsertKey answering false keeps the old selection
		l.keep = false;
		// 12 after the delete and the first insert, 13 now. The selection stays on the first new
		// node, which this insert pushed from index 1 to 2.
		Ui.press(tree, KeyEvent.VK_INSERT, 0);
		assertEquals(13, tree.getRoot().getChildCount());
		assertSame(child(tree, 2), tree.getSelectedNode());

		// With the key disabled nothing is removed, though the listener would answer -1.
		tree.setEnableDeleteKey(false);
		Ui.press(tree, KeyEvent.VK_DELETE, 0);
		assertEquals(13, tree.getRoot().getChildCount());

		// with no listener Insert puts the new node before the selected one too
		JPVTree plain = demo();
		plain.setEnableInsertKey(true);
		plain.setSelectedNode(child(plain, 1));
		Ui.press(plain, KeyEvent.VK_INSERT, 0);
		assertEquals("New Node", child(plain, 1).toString());
		assertSame(child(plain, 1), plain.getSelectedNode());
	}

	static void drag(JPVTree tree, PVNode from, PVNode to, int modifiers)
	{
		// Both points are 30 pixels right and 5 down from the top left of a node's row bounds.
		Rectangle a = tree.getPathBounds(new javax.swing.tree.TreePath(from.getPath()));
		Rectangle b = tree.getPathBounds(new javax.swing.tree.TreePath(to.getPath()));
		Ui.mouse(tree, MouseEvent.MOUSE_ENTERED, a.x + 30, a.y + 5, 0, 0);
		Ui.mouse(tree, MouseEvent.MOUSE_PRESSED, a.x + 30, a.y + 5, 1, modifiers);
		// A drag of one pixel over the node's own row comes first; the log in
		// dragMovesOrCopiesNodes shows it gives startDrag and no dragOver.
		Ui.mouse(tree, MouseEvent.MOUSE_DRAGGED, a.x + 31, a.y + 6, 1, modifiers);
		Ui.mouse(tree, MouseEvent.MOUSE_DRAGGED, b.x + 30, b.y + 5, 1, modifiers);
		Ui.mouse(tree, MouseEvent.MOUSE_RELEASED, b.x + 30, b.y + 5, 1, modifiers);
	}

	@Test
	void dragMovesOrCopiesNodes()
	{
		JPVTree tree = demo();
		Listener l = new Listener();
		tree.addPVTreeListener(l);
		tree.setEnableDrag(true);
		tree.setEnableDrop(true);
		PVNode n1 = child(tree, 0), n2 = child(tree, 1), n4 = child(tree, 3);

		drag(tree, n2, n4, 0);
		assertSame(n4, n2.getParent());
		assertSame(n2, tree.getSelectedNode());
		// Exactly these four entries are expected: the drag over Node 2's own row adds no
		// dragOver.
		assertEquals(Arrays.asList("startDrag Node 2", "dragOver Node 2 Node 4", "beforeDrop Node 2 Node 4", "afterDrop Node 2 Node 4"), l.events);

		drag(tree, n1, n4, InputEvent.CTRL_DOWN_MASK);
		assertSame(tree.getRoot(), n1.getParent());
		// The copy goes in at index 0 of Node 4, before the Node 2 moved there earlier.
		PVNode copy = (PVNode)n4.getChildAt(0);
		assertNotSame(n1, copy);
		assertEquals("Node 1", copy.toString());

		// a node can't be dropped onto its own child
		tree.expand(n4);
		drag(tree, n4, n2, 0);
		assertSame(tree.getRoot(), n4.getParent());

		// a veto of the drop leaves the nodes in place
		l.answer = -2;
		// Index 2 under the root, since Node 2 left the root earlier.
		drag(tree, n1, child(tree, 2), 0);
		assertSame(tree.getRoot(), n1.getParent());
	}

	@Test
	void pressOnCheckButtonTogglesIt()
	{
		JPVTree tree = demo();
		tree.setEnableDrag(true);
		PVNode n = child(tree, 2);
		// A Boolean in m_but is what the press toggles.
		n.m_but = Boolean.FALSE;
		Rectangle r = tree.getPathBounds(new javax.swing.tree.TreePath(n.getPath()));
		// 5 pixels into the row, with dragging enabled as well.
		Ui.click(tree, r.x + 5, r.y + 5, 1);
		assertEquals(Boolean.TRUE, n.m_but);
		// After the toggle the node's image 0 is expected to differ from an unchecked 13 by 13
		// check box drawn with style 14.
		assertFalse(Arrays.equals(Ui.pixels(n.getImageAt(0)), Ui.pixels(new PVIcon(Color.darkGray, 13, 13, 14))));
	}

	@Test
	void sortingOrdersChildrenAllTheWayDown()
	{
		JPVTree tree = new JPVTree();
		for (String s : new String[] {"b", "C", "a"})
			tree.addNode(new PVNode(s));
		PVNode b = child(tree, 0);
		b.add(new PVNode("y"));
		b.add(new PVNode("x"));

		tree.setSorting(1);
		// With 1, "C" comes before "a": the character 'C' (67) is smaller than 'a' (97), so case
		// counts.
		assertEquals("C", child(tree, 0).toString());
		assertEquals("a", child(tree, 1).toString());
		// The children of b are sorted too: x before y.
		assertEquals("x", b.getChildAt(0).toString());
		tree.setSorting(4);
		assertEquals("C", child(tree, 0).toString());
		assertEquals("b", child(tree, 1).toString());
		// With 4 the order is C, b, a and y before x: the letters from the end of the alphabet,
		// with case not counting.
		assertEquals("y", b.getChildAt(0).toString());
	}

	@Test
	void rendererTakesNodeValuesBeforeTheTrees()
	{
		JPVTree tree = demo();
		// Generated images and not the look and feel's, before addNotify sets the renderer up.
		tree.setLAF_Images(false);
		tree.addNotify();
		JPVTree.Renderer r = (JPVTree.Renderer)tree.getCellRenderer();
		PVNode own = child(tree, 0), plain = child(tree, 1);
		Icon icon = new PVIcon(Color.red, 10, 10, 6);
		own.setImageAt(icon, JPVTree.CLOSED);
		own.setForeground(Color.red);
		own.setBackground(Color.green);

		// The flags are selected, expanded, leaf and hasFocus; not expanded and no leaf asks for
		// the CLOSED image.
		r.getTreeCellRendererComponent(tree, own, false, false, false, 1, false);
		assertSame(icon, r.getIcon());
		assertEquals(Color.red, r.getForeground());
		// m_clr is expected to hold the node's background.
		assertEquals(Color.green, r.m_clr);
		r.getTreeCellRendererComponent(tree, plain, false, false, false, 2, false);
		// A node with no values of its own gets the renderer's CLOSED image and its non-selection
		// text colour.
		assertSame(r.getImageAt(JPVTree.CLOSED), r.getIcon());
		assertEquals(r.getTextNonSelectionColor(), r.getForeground());

		// focus border style 2: a yellow dotted rectangle; hidden images
		r.setFocusBorder(2);
		// Selected and focused, so the focus border is drawn.
		r.getTreeCellRendererComponent(tree, plain, true, false, false, 2, true);
		r.setSize(80, 18);
		BufferedImage img = new BufferedImage(80, 18, BufferedImage.TYPE_INT_RGB);
		r.paint(img.getGraphics());
		int yellow = 0;
		for (int i = 0; i < 80; i++)
			yellow += (img.getRGB(i, 1) == Color.yellow.getRGB()) ? 1 : 0;
		// More than 20 of the 80 pixels in pixel row 1 are expected to be yellow.
		assertTrue(yellow > 20);
		r.setHideImages(true);
		r.getTreeCellRendererComponent(tree, own, false, false, false, 1, false);
		// Hidden images show no icon even for a node that has its own.
		assertNull(r.getIcon());
		r.setHideImages(false);

		// a value that is no image gives the state its default image back
		Icon generated = r.getImageAt(JPVTree.OPENED);
		r.setImageAt(icon, JPVTree.OPENED);
		r.setImageAt(null, JPVTree.OPENED);
		// Setting null after another image is expected to give back the same pixels as the
		// generated image.
		assertArrayEquals(Ui.pixels(generated), Ui.pixels(r.getImageAt(JPVTree.OPENED)));
		// The leaf icon is taken out of the look and feel defaults to test a missing one; the
		// finally block puts it back and turns generated images on again so later tests see the
		// defaults.
		Object leaf = UIManager.getLookAndFeelDefaults().remove("Tree.leafIcon");
		try
		{
			tree.setLAF_Images(true);
			r.setImageAt(null, JPVTree.LEAF);    // a look and feel without the image leaves none
			assertNull(r.getImageAt(JPVTree.LEAF));
		}
		finally
		{
			UIManager.getLookAndFeelDefaults().put("Tree.leafIcon", leaf);
			tree.setLAF_Images(false);
		}

		// the generated images of the six states all differ
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < i; j++)
				assertFalse(Arrays.equals(Ui.pixels(r.getImageAt(i)), Ui.pixels(r.getImageAt(j))), i + " and " + j);
	}

	@Test
	void collapsedIconShowsOnCollapsedNodes()
	{
		JPVTree tree = demo();
		Icon icon = new PVIcon(Color.red, 9, 9, 11);
		tree.setCollapsedIcon(icon);
		assertSame(icon, tree.getCollapsedIcon());
		// The collapsed icon reaches the BasicTreeUI, and the expanded one stays different.
		assertSame(icon, ((BasicTreeUI)tree.getUI()).getCollapsedIcon());
		assertNotSame(icon, ((BasicTreeUI)tree.getUI()).getExpandedIcon());

		// With plus/minus 1 the collapsed and expanded icons differ, and the UI still shows the
		// tree's collapsed icon.
		tree.setPlusMinus(1);
		assertNotEquals(Arrays.toString(Ui.pixels(tree.getCollapsedIcon())), Arrays.toString(Ui.pixels(tree.getExpandedIcon())));
		assertSame(tree.getCollapsedIcon(), ((BasicTreeUI)tree.getUI()).getCollapsedIcon());
	}
}
