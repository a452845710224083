import java.awt.Color;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import pv.jfcx.PVPanel;

/** Shows each component of pv.jfcx once in one frame. */
public class Example
{
	public static void main(String[] args)
	{
		PVPanel panel = new PVPanel(new JTextArea("A view inside a PVPanel"));
		panel.setShadow(1);
		panel.setShadowWidth(6);
		panel.setBorderStyle(3);
		panel.setBorderColor(Color.lightGray);
		panel.setGaps(new Insets(8, 8, 8, 8));

		JFrame frame = new JFrame("pv.jfcx");
		frame.getContentPane().setBackground(Color.white);
		frame.getContentPane().add(panel);
		frame.setSize(640, 480);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
