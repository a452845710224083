/*
 * Checks PVPanel's insets, inner rectangle and painting for panels built by panel, each with a
 * five-pixel shadow, a blue border of a chosen style and gaps of 1, 2, 3 and 4 around a yellow
 * view.
 */
package pv.jfcx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class PVPanelTest
{
	static PVPanel panel(int shadow, int style)
	{
		JPanel view = new JPanel();
		view.setBackground(Color.yellow);
		PVPanel p = new PVPanel(view);
		p.setShadow(shadow);
		p.setShadowWidth(5);
		p.setBorderStyle(style);
		p.setBorderColor(Color.blue);
		p.setGaps(new Insets(1, 2, 3, 4));
		p.setSize(200, 100);
		return p;
	}

	/**
	 * Each side adds its gap, its border and, only on the shadow's sides, the shadow: for panel(1,
	 * 3) the bottom is 3 + 2 + 5 = 10 and the right 4 + 2 + 5 = 11, while the top is 1 + 2 and the
	 * left 2 + 2.
	 */
	@Test
	void insetsTakeShadowBorderAndGaps()
	{
		// shadow on the bottom right (5), lowered border (2), gaps 1, 2, 3, 4
		assertEquals(new Insets(3, 4, 10, 11), panel(1, 3).getInsets());
		// shadow on the top left, line border (1)
		assertEquals(new Insets(7, 8, 4, 5), panel(4, 1).getInsets());
		// no shadow, no border: the gaps alone
		assertEquals(new Insets(1, 2, 3, 4), panel(0, 0).getInsets());

		// With false the gaps are left in: 200 less two 2-pixel borders and the 5-pixel shadow
		// gives 191 wide, 100 gives 91 high, starting past the border at 2, 2.
		Rectangle r = new Rectangle(0, 0, 200, 100);
		panel(1, 3).adjustRect(r, false);
		assertEquals(new Rectangle(2, 2, 191, 91), r);
	}

	@Test
	void paintsShadowBorderAndGaps()
	{
		PVPanel p = panel(1, 3);
		JPanel parent = new JPanel(null);
		parent.setBackground(Color.white);
		parent.add(p);
		p.doLayout();

		// The shadow covers x 195 to 199, the border x 193 and 194, and the right gap x 189 to
		// 192.
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		p.paint(g);
		g.dispose();

		assertEquals(Color.gray.getRGB(), img.getRGB(197, 50));        // shadow
		assertEquals(Color.white.getRGB(), img.getRGB(197, 2));        // beside the shadow
		assertEquals(Color.blue.darker().getRGB(), img.getRGB(0, 50)); // lowered border
		assertEquals(Color.yellow.getRGB(), img.getRGB(50, 2));        // top gap
		assertEquals(Color.yellow.getRGB(), img.getRGB(190, 50));      // right gap
	}
}
