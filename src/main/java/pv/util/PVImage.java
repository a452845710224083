package pv.util;

import java.awt.Color;

/**
 * Color helpers for the generated images.
 */
public class PVImage
{
	/**
	 * Answers a shade of c that stands out from it: darker for a light color,
	 * lighter for a dark one.
	 * @param step the change of each color component, 0 for the default of 64
	 */
	public static Color shift(Color c, int step)
	{
		if (step == 0)
			step = 64;

		if (c.getRed() + c.getGreen() + c.getBlue() > 384)
			step = -step;

		return new Color(limit(c.getRed() + step), limit(c.getGreen() + step),
			limit(c.getBlue() + step));
	}

	static int limit(int i)
	{
		return Math.max(0, Math.min(255, i));
	}
}
