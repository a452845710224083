/*
 * A scroll pane that reserves space around its view for a shadow, a border and four colored gaps,
 * and paints them. Settings live mostly in the packed int m_bits. adjustRect and paintBorder step
 * through the same layers in the same order: shadow, then border, then gaps. getInsets derives its
 * values from adjustRect, so the layout area matches the painted frame. Setters store a value,
 * then call doLayout or invalidate.
 */
package pv.jfcx;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.border.Border;

import pv.util.PVBorder;

public class PVPanel extends JScrollPane
{
	protected Color m_clrB = null;
	protected Color m_clrS = Color.gray;
	protected int m_iBodr = -1;
	/**
	 * The default 40 is binary 101000: shadow type 0, shadow width 5, all gaps 0, preferred size
	 * not set.
	 */
	int m_bits = 40;
	// bits 0-2 shadow type, 3-7 shadow width, 8-13 top gap, 14-19 left gap,
	// 20-25 bottom gap, 26-29 right gap, 30 preferred size set

//--------
	public PVPanel()
	{
		this(null);
	}

	public PVPanel(Component vc)
	{
		super(vc);
	}

	public void adjustRect(Rectangle r)
	{
		adjustRect(r,true);
	}
	
	/**
	 * Shrinks r by the same layers that paintBorder paints, using null graphics. b controls
	 * whether the four gaps are also removed.
	 */
	public void adjustRect(Rectangle r,boolean b)
	{
		PVBorder.shadow(null, r, null, null, getShadow(), getShadowWidth());

		int iBodr = getBorderStyle();
		// Style -1 uses the Swing border and takes its left inset as the width of all four sides.
		// Style 0 has no border.
		if (iBodr == -1)
		{
			Border bd = getBorder();
			if (bd != null)
			{
				int wb = bd.getBorderInsets(this).left;
				r.x += wb;
				r.y += wb;
				r.width -= wb + wb;
				r.height -= wb + wb;
			}
		}
		else if (iBodr != 0)
		{
			PVBorder.draw(null, r, iBodr, null);
		}
		
		if (b)
		{
			int i;
			r.y += i = getGap(0);
			r.height -= i;
			r.x += i = getGap(1);
			r.width -= i;
			r.height -= getGap(2);
			r.width -= getGap(3);
		}
	}

	public Color getBorderColor()
	{
		return (m_clrB == null) ? getBackground() : m_clrB;
	}

	public int getBorderStyle()
	{
		return m_iBodr;
	}

	/**
	 * Side 0 is top, 1 left, 2 bottom, 3 right. For example, side 2 shifts by 2*6+8=20 and keeps 6
	 * bits (0-63), while side 3 keeps only 4 bits (0-15).
	 */
	public int getGap(int side)
	{
		int i = m_bits >> ((side * 6) + 8);
		return i & ((side != 3) ? 63 : 15);
	}

	public Insets getGaps()
	{
		return new Insets(getGap(0), getGap(1), getGap(2), getGap(3));
	}

	/**
	 * Each inset is what adjustRect removed from that side. For example, if a 100x50 size leaves
	 * x=3, y=2, w=90, h=40, the insets are top 2, left 3, bottom 8, right 7.
	 */
	public Insets getInsets()
	{
		Rectangle r = new Rectangle(getSize());
		Insets insets = new Insets(0, 0, r.height, r.width);

		adjustRect(r);
		insets.right -= (r.x + r.width);
		insets.bottom -= (r.y + r.height);
		insets.top = r.y;
		insets.left = r.x;
		return insets;
	}

	public Dimension getPreferredSize()
	{
		// Without an explicit preferred size (bit 30), the current size is reported. Any dimension
		// below 2 becomes 200.
		Dimension d = new Dimension(
			((m_bits & (1 << 30)) == 0) ? getSize() : super.getPreferredSize());

		if (d.width < 2)
		{
			d.width = 200;
		}

		if (d.height < 2)
		{
			d.height = 200;
		}

		return d;
	}

	public int getShadow()
	{
		return m_bits & 0x07;
	}

	public Color getShadowColor()
	{
		return (m_clrS == null) ? Color.gray : m_clrS;
	}

	public int getShadowWidth()
	{
		return (m_bits >> 3) & 0x1F;
	}

	public void invalidate()
	{
		enableEvents(AWTEvent.MOUSE_EVENT_MASK |
					 AWTEvent.MOUSE_MOTION_EVENT_MASK);

		// Runs on every invalidate, so the background is reset to null each time; in AWT a null
		// background follows the parent's.
		setBackground(null);
		super.invalidate();
	}

	protected void paintBorder(Graphics g)
	{
		if (g == null)
			return;
		try
		{
		// Any exception, such as one from a missing parent, ends painting silently.
		Rectangle r = new Rectangle(getSize());

		PVBorder.shadow(g, r, getShadowColor(), getParent().getBackground(), getShadow(), getShadowWidth());

		int iBodr = getBorderStyle();
		if (iBodr == -1)
		{
			Border bd = getBorder();
			if (bd != null)
			{
				bd.paintBorder(this, g, r.x, r.y, r.width, r.height);
				int wb = bd.getBorderInsets(this).left;
				r.x += wb;
				r.y += wb;
				r.width -= wb + wb;
				r.height -= wb + wb;
			}
		}
		else if (iBodr != 0)
		{
			PVBorder.draw(g, r, iBodr, getBorderColor());
		}

		int i;

		// The top gap spans the full width inside the border. The left and right gaps span the
		// height left after the top and bottom are taken.
		if ((i = getGap(0)) > 0)
		{
			paintGap(g, 0, r.x, r.y, r.width, i);
			r.y += i;
			r.height -= i;
		}

		if ((i = getGap(1)) > 0)
		{
			paintGap(g, 1, r.x, r.y, i, r.height);
			r.x += i;
			r.width -= i;
		}

		if ((i = getGap(2)) > 0)
		{
			r.height -= i;
			paintGap(g, 2, r.x, r.y + r.height, r.width, i);
		}

		if ((i = getGap(3)) > 0)
		{
			paintGap(g, 3, r.x + r.width - i, r.y, i, r.height);
		}
		}
		catch(Exception e){}
	}

	protected void paintGap(Graphics g, int side, int x, int y, int w, int h)
	{
		try
		{
		// Gaps take the background of the viewport's view. Without a view, nothing is filled.
		g.setColor(getViewport().getView().getBackground());
		 
		}
		catch(Exception e){return;}
		g.fillRect(x, y, w, h);
	}

	public void setBorderColor(Color c)
	{
		m_clrB = c;
		invalidate();
	}

	public void setBorderStyle(int i)
	{
		m_iBodr = i;
		doLayout();
	}

	public void setGaps(Insets i)
	{
		// 0xC00000ff keeps the shadow bits (0-7) and bits 30-31. It clears all gaps, so a null
		// argument resets them to 0. For example, Insets(2,3,4,5) stores 2<<8 | 3<<14 | 4<<20 |
		// 5<<26.
		m_bits &= 0xC00000ff;
		if(i != null)
			m_bits |= ((i.top & 63 ) << 8) | ((i.left & 63) << 14) |
					  ((i.bottom & 63) << 20) | ((i.right & 15 ) << 26);

		doLayout();
	}

	public void setPreferredSize(Dimension d)
	{
		if (d == null)
		{
			// Clearing bit 30 makes getPreferredSize fall back to the current size.
			m_bits &= 0xBFFFFFFF;
		}
		else 
		{
			m_bits |= (1 << 30);
		}

		super.setPreferredSize(d);
	}

	public void setShadow(int iType)
	{
		m_bits = (m_bits & (~7)) | (iType & 7);
		doLayout();
	}

	public void setShadowColor(Color c)
	{
		m_clrS = c;
		invalidate();
	}

	public void setShadowWidth(int iWidth)
	{
		m_bits = (m_bits & (~(0x1F << 3))) |
				 ((iWidth & 0x1F) << 3);

		doLayout();
	}
	
	public Object m_image = null;
}
