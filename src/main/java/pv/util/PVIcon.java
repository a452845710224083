package pv.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Generated image of a tree node, a plus/minus sign or a check box.
 * <pre>
 * styles:  0 closed folder, 1 open folder,
 *          leaf images: 2 page, 3 ball, 4 diamond, 5 triangle, 6 square,
 *                       7 page with lines, 8 card, 9 bullet,
 *          10 minus and 11 plus in a square, 12 minus and 13 plus in a circle,
 *          14 check box, 15 checked check box
 * </pre>
 * Images are filled with the color; the plus and minus signs and their outline
 * are drawn in the color on a shifted shade of it.
 */
public class PVIcon implements Icon
{
	protected Color m_clr;
	protected int m_w, m_h, m_style;

//--------
	public PVIcon(Color c, int w, int h, int style)
	{
		m_clr = c;
		m_w = w;
		m_h = h;
		m_style = style;
	}

	public int getIconHeight()
	{
		return m_h;
	}

	public int getIconWidth()
	{
		return m_w;
	}

	public void paintIcon(Component comp, Graphics g, int x, int y)
	{
		int w = m_w - 1, h = m_h - 1, i;
		Color c = m_clr, line = c.darker().darker();

		g.translate(x, y);
		switch (m_style)
		{
		case 0:
			shape(g, c, line, new int[] {0, w / 3, w / 3 + 2, w, w, 0},
				new int[] {1, 1, 3, 3, h, h});
			break;

		case 1:
			shape(g, PVImage.shift(c, 0), line, new int[] {0, w / 3, w / 3 + 2, w - 2, w - 2, 0},
				new int[] {1, 1, 3, 3, h, h});
			shape(g, c, line, new int[] {w / 4, w, w - w / 4, 0},
				new int[] {h / 3 + 1, h / 3 + 1, h, h});
			break;

		case 2:
		case 7:
			shape(g, c, line, new int[] {0, w - 3, w, w, 0}, new int[] {0, 0, 3, h, h});
			g.drawLine(w - 3, 0, w - 3, 3);
			g.drawLine(w - 3, 3, w, 3);
			if (m_style == 7)
				for (i = 5; i < h - 1; i += 2)
					g.drawLine(2, i, w - 2, i);
			break;

		case 3:
			g.setColor(c);
			g.fillOval(0, 0, w, h);
			g.setColor(line);
			g.drawOval(0, 0, w, h);
			break;

		case 4:
			shape(g, c, line, new int[] {w / 2, w, w / 2, 0}, new int[] {0, h / 2, h, h / 2});
			break;

		case 5:
			shape(g, c, line, new int[] {0, w, 0}, new int[] {0, h / 2, h});
			break;

		case 6:
			shape(g, c, line, new int[] {0, w, w, 0}, new int[] {0, 0, h, h});
			break;

		case 8:
			g.setColor(c);
			g.fillRoundRect(0, 0, w, h, 5, 5);
			g.setColor(line);
			g.drawRoundRect(0, 0, w, h, 5, 5);
			g.drawLine(2, h / 3, w - 2, h / 3);
			break;

		case 9:
			g.setColor(line);
			g.drawOval(0, 0, w, h);
			g.setColor(c);
			g.fillOval(w / 4, h / 4, w - w / 2 + 1, h - h / 2 + 1);
			break;

		case 10:
		case 11:
		case 12:
		case 13:
			g.setColor(PVImage.shift(c, 0));
			if (m_style < 12)
				g.fillRect(0, 0, w, h);
			else
				g.fillOval(0, 0, w, h);
			g.setColor(c);
			if (m_style < 12)
				g.drawRect(0, 0, w, h);
			else
				g.drawOval(0, 0, w, h);
			g.drawLine(2, h / 2, w - 2, h / 2);
			if ((m_style & 1) != 0)
				g.drawLine(w / 2, 2, w / 2, h - 2);
			break;

		case 14:
		case 15:
			shape(g, Color.white, c, new int[] {0, w, w, 0}, new int[] {0, 0, h, h});
			if (m_style == 15)
				for (i = 0; i < 2; i++)
				{
					g.drawLine(3, h / 2 + i, w / 2 - 1, h - 3 + i);
					g.drawLine(w / 2 - 1, h - 3 + i, w - 3, 3 + i);
				}
			break;
		}
		g.translate(-x, -y);
	}

	// fills the polygon with the color and outlines it with the line color
	static void shape(Graphics g, Color c, Color line, int[] xs, int[] ys)
	{
		g.setColor(c);
		g.fillPolygon(xs, ys, xs.length);
		g.setColor(line);
		g.drawPolygon(xs, ys, xs.length);
	}
}
