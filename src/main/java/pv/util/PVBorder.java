package pv.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;

/**
 * Shadows and borders painted around a rectangle.
 * <pre>
 * shadow types:  0 none, else the side or corner the shadow falls on:
 *                1 bottom right, 2 bottom left, 3 top right, 4 top left,
 *                5 bottom, 6 right, 7 left
 * border styles: 0 none, 1 line (1 pixel), 2 raised, 3 lowered, 4 etched (2 pixels)
 * </pre>
 * With a null Graphics the methods only shrink the rectangle by what they would paint.
 */
public class PVBorder
{
	// x and y direction of the shadow of each type
	static final int[] m_dx = {0, 1, -1, 1, -1, 0, 1, -1};
	static final int[] m_dy = {0, 1, 1, -1, -1, 1, 0, 0};

//--------
	/** Paints a shadow of width w on the side the type says and shrinks r to the rest. */
	public static void shadow(Graphics g, Rectangle r, Color shadow, Color background, int type, int w)
	{
		if (type < 1 || type > 7 || w < 1)
			return;

		int dx = m_dx[type], dy = m_dy[type];
		Rectangle c = new Rectangle(r.x + ((dx < 0) ? w : 0), r.y + ((dy < 0) ? w : 0),
			r.width - ((dx != 0) ? w : 0), r.height - ((dy != 0) ? w : 0));

		if (g != null)
		{
			Area a = new Area(r);
			a.subtract(new Area(c));
			g.setColor(background);
			((Graphics2D)g).fill(a);

			a = new Area(new Rectangle(c.x + dx * w, c.y + dy * w, c.width, c.height));
			a.subtract(new Area(c));
			g.setColor(shadow);
			((Graphics2D)g).fill(a);
		}
		r.setBounds(c);
	}

	/** Paints a border of the style in shades of the color and shrinks r by its width. */
	public static void draw(Graphics g, Rectangle r, int style, Color color)
	{
		if (style < 1 || style > 4)
			return;

		int x = r.x, y = r.y, w = r.width, h = r.height;
		int i = (style == 1) ? 1 : 2;

		r.setBounds(x + i, y + i, w - i - i, h - i - i);
		if (g == null)
			return;

		Color hi = color.brighter(), lo = color.darker();
		switch (style)
		{
		case 1:
			g.setColor(color);
			g.drawRect(x, y, w - 1, h - 1);
			break;

		case 2:
			bevel(g, x, y, w, h, hi, lo.darker());
			bevel(g, x + 1, y + 1, w - 2, h - 2, color, lo);
			break;

		case 3:
			bevel(g, x, y, w, h, lo, hi);
			bevel(g, x + 1, y + 1, w - 2, h - 2, lo.darker(), color);
			break;

		case 4:
			g.setColor(lo);
			g.drawRect(x, y, w - 2, h - 2);
			g.setColor(hi);
			g.drawRect(x + 1, y + 1, w - 2, h - 2);
			break;
		}
	}

	static void bevel(Graphics g, int x, int y, int w, int h, Color topLeft, Color bottomRight)
	{
		g.setColor(topLeft);
		g.drawLine(x, y, x + w - 2, y);
		g.drawLine(x, y, x, y + h - 2);
		g.setColor(bottomRight);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
	}

	/** Paints a dotted rectangle in the current color, its corners as drawRect places them. */
	public static void focus(Graphics g, int x, int y, int w, int h)
	{
		for (int i = 0; i <= w; i += 2)
		{
			g.drawLine(x + i, y, x + i, y);
			g.drawLine(x + i, y + h, x + i, y + h);
		}

		for (int i = 0; i <= h; i += 2)
		{
			g.drawLine(x, y + i, x, y + i);
			g.drawLine(x + w, y + i, x + w, y + i);
		}
	}
}
