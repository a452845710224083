import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;

import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;

import pv.jfcx.JPVDate;
import pv.jfcx.JPVDateLong;
import pv.jfcx.JPVTree;
import pv.jfcx.PVNode;
import pv.jfcx.PVPanel;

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

		JFrame frame = new JFrame("pv.jfcx");
		frame.getContentPane().setLayout(new GridLayout(2, 2, 8, 8));
		frame.getContentPane().setBackground(Color.white);
		frame.getContentPane().add(panel);
		frame.getContentPane().add(dates);
		frame.setSize(900, 700);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
