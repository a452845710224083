package pv.jfcx;

/**
* A JPVNumeric component edits a number: digits, a leading minus and one decimal point.
* No decimal point is taken while m_2 bit 27 (0x8000000) is set.
* Empty, getDouble answers 2.2e-306.
*/
public class JPVNumeric extends JPVEdit
{
	/** Construct an empty JPVNumeric. */
	public JPVNumeric()
	{
		super("", true);
	}

	/** Takes the characters that leave a number, or the start of one. */
	protected boolean filterChar(char ch)
	{
		if (ch < ' ' || ch == 127 || ch == '\u1026' || ch == '\u1028')
			return false;
		return !typed(ch).matches(((m_2 & 0x8000000) != 0) ? "-?\\d*" : "-?\\d*\\.?\\d*");
	}
}
