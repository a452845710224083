/*
 * Builds one frame that shows a checkable tree inside a bordered panel, two date fields, a table
 * with a PVTableEditor on each column, and an explorer over a small node hierarchy. Each component
 * is configured on its own and then added to the frame's content pane in a fixed order.
 */
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;

import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import pv.jfcx.ExNode;
import pv.jfcx.JPVDate;
import pv.jfcx.JPVDateLong;
import pv.jfcx.JPVExplorer;
import pv.jfcx.JPVTable;
import pv.jfcx.JPVTree;
import pv.jfcx.PVNode;
import pv.jfcx.PVPanel;
import pv.jfcx.PVTableEditor;

/** Shows each component of pv.jfcx once in one frame. */
public class Example
{
	public static void main(String[] args)
	{
		JPVTree tree = new JPVTree();
		tree.fillDemoNodes();
		tree.setEnableInsertKey(true);
		tree.setEnableDeleteKey(true);
		tree.setEnableDrag(true);
		tree.setEnableDrop(true);
		tree.setPlusMinus(1);
		tree.setPlusMinusColor(Color.darkGray);
		// Setting m_but makes PVNode draw a check box instead of its image, and TRUE draws it
		// checked.
		PVNode check = new PVNode("Check me");
		check.m_but = Boolean.TRUE;
		tree.addNode(check);

		PVPanel panel = new PVPanel(tree);
		panel.setShadow(1);
		panel.setShadowWidth(6);
		panel.setBorderStyle(3);
		panel.setBorderColor(Color.lightGray);
		panel.setGaps(new Insets(8, 8, 8, 8));

		JPVDateLong dateLong = new JPVDateLong(new Date());
		dateLong.setMonthFormat(JPVDateLong.MMMM);
		dateLong.setShowDOW(2);
		JPanel dates = new JPanel();
		dates.add(new JPVDate(new Date()));
		dates.add(dateLong);

		// There is one entry per model column, so getColumnClass(column) stays in range for all
		// six columns.
		Class<?>[] classes = {String.class, Integer.class, Double.class, Date.class, Boolean.class, String.class};
		JPVTable table = new JPVTable(new DefaultTableModel(new Object[][] {
			{"Apple", 3, 1.25, new Date(), true, "red"}, {"Pear", 5, 0.8, new Date(), false, "green"}},
			new Object[] {"Name", "Count", "Price", "Picked", "Ripe", "Colour"})
		{
			public Class<?> getColumnClass(int column)
			{
				return classes[column];
			}
		});
		// The loop covers columns 0 to 4 only; type 21 on the Boolean column matches JPVTable,
		// which stops that edit on mouse release so a click toggles the value.
		int[] types = {1, 8, 12, 16, 21};
		for (int i = 0; i < types.length; i++)
			table.getColumnModel().getColumn(i).setCellEditor(new PVTableEditor(types[i]));
		// Column 5 is the one column the loop leaves out, and it gets a combo box editor limited
		// to the three colour names.
		table.getColumnModel().getColumn(5).setCellEditor(
			new PVTableEditor(new JComboBox<>(new String[] {"red", "green", "yellow"}), 26));

		ExNode root = new ExNode("Orchard");
		for (String name : new String[] {"Orchard", "Apples", "Pears"})
		{
			// Reusing root for "Orchard" gives the root the same columns and rows as its children,
			// and only the other two nodes are attached under it.
			ExNode node = name.equals("Orchard") ? root : new ExNode(name);
			node.addColumn("Tree", 0);
			node.addColumn("Age", 0);
			node.addColumn("Pruned", 1);
			node.insertRowAt(new Object[] {name + " 1", 4, true}, 9);
			node.insertRowAt(new Object[] {name + " 2", 7, false}, 9);
			if (node != root)
				root.add(node);
		}
		JPVExplorer explorer = new JPVExplorer(root);
		explorer.setSelectedNode(root);
		explorer.setDividerLocation(120);

		JFrame frame = new JFrame("pv.jfcx");
		// GridLayout fills row by row, so the tree and dates share the top row and the table and
		// explorer share the bottom row.
		frame.getContentPane().setLayout(new GridLayout(2, 2, 8, 8));
		frame.getContentPane().setBackground(Color.white);
		frame.getContentPane().add(panel);
		frame.getContentPane().add(dates);
		frame.getContentPane().add(new JScrollPane(table));
		frame.getContentPane().add(explorer);
		frame.setSize(900, 700);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
