/*
 * Checks the date fields JPVDate and JPVDateLong and the edit field JPVEdit through key presses,
 * typed text, focus changes and mouse events, reading getDate and getText after each step. date
 * gives the expected Date from a month counted from 1. caret puts the caret at a position with
 * Home and then Rights, so typed digits and arrow keys can be aimed at one field of the text. Each
 * test builds its own field, so settings such as the format or the limits do not carry from one
 * test to the next.
 */
package pv.jfcx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.FontMetrics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class JPVDateTest
{
	/**
	 * GregorianCalendar counts months from 0, so date(2024, 12, 25) passes 11. The time is
	 * midnight in the default time zone.
	 */
	static Date date(int y, int m, int d)
	{
		return new GregorianCalendar(y, m - 1, d).getTime();
	}

	/**
	 * Home first makes the count start at 0 whatever the caret position was; e.g. 3 on
	 * "01/15/2024" stands just before the day digits.
	 */
	static void caret(JPVEdit e, int i)
	{
		Ui.press(e, KeyEvent.VK_HOME, 0);
		while (i-- > 0)
			Ui.press(e, KeyEvent.VK_RIGHT, 0);
	}

	@Test
	void typedDigitsGiveTheDate()
	{
		JPVDate d = new JPVDate();
		Ui.focus(d);
		// Eight digits with no separators fill month, day and year in turn.
		Ui.type(d, "12252024");
		assertEquals(date(2024, 12, 25), d.getDate());
		Ui.focusLost(d);
		// Only after focus is lost does the text show in full, with separators and leading zeros.
		assertEquals("12/25/2024", d.getText());
	}

	@Test
	void digitsThatCantBeAreCoerced()
	{
		JPVDate d = new JPVDate(date(2024, 1, 15));
		Ui.focus(d);
		caret(d, 0);
		Ui.type(d, "9");     // 901 is no month: 09
		assertEquals(date(2024, 9, 15), d.getDate());
		Ui.type(d, "4");     // a day of 41 can't be: 04
		assertEquals(date(2024, 9, 4), d.getDate());

		d = new JPVDate();
		Ui.focus(d);
		Ui.type(d, "13");    // no month 13: the 3 goes on to the day
		Ui.type(d, "2024");
		assertEquals(date(2024, 1, 3), d.getDate());
	}

	@Test
	void arrowsStepTheFieldAtTheCaretOrTheDelta()
	{
		JPVDate d = new JPVDate(date(2023, 12, 31));
		Ui.focus(d);
		// Caret 3 is in the day field of "12/31/2023": Up on day 31 rolls the month and the year,
		// giving Jan 1, 2024.
		caret(d, 3);
		Ui.press(d, KeyEvent.VK_UP, 0);
		assertEquals(date(2024, 1, 1), d.getDate());
		Ui.press(d, KeyEvent.VK_DOWN, 0);
		assertEquals(date(2023, 12, 31), d.getDate());
		caret(d, 0);
		// Caret 0 is in the month field: Up goes from Dec 2023 to Jan 2024, and day 31 is kept.
		Ui.press(d, KeyEvent.VK_UP, 0);
		assertEquals(date(2024, 1, 31), d.getDate());
		caret(d, 0);
		Ui.press(d, KeyEvent.VK_DOWN, 0);
		assertEquals(date(2023, 12, 31), d.getDate());

		d.setDelta(7);
		// With a delta set, Up steps days rather than the month at the caret: Dec 31, 2023 + 7
		// days = Jan 7, 2024.
		Ui.press(d, KeyEvent.VK_UP, 0);
		assertEquals(date(2024, 1, 7), d.getDate());
		d.setDelta(400);
		// With a delta of 400 the test expects Down to go from Jan 7, 2024 to Jan 7, 2023.
		Ui.press(d, KeyEvent.VK_DOWN, 0);
		assertEquals(date(2023, 1, 7), d.getDate());
	}

	@Test
	void limitsClampTheDate()
	{
		JPVDate d = new JPVDate(date(2024, 1, 15));
		d.setLowerLimit(date(2024, 1, 10));
		d.setUpperLimit(date(2024, 1, 20));
		// Jan 5 lies below the lower limit of Jan 10 and is raised to it.
		d.setDate(date(2024, 1, 5));
		assertEquals(date(2024, 1, 10), d.getDate());
		Ui.focus(d);
		caret(d, 0);
		// Stepping the month from Jan 10 would give Feb 10, past the upper limit of Jan 20, so the
		// date stops at Jan 20.
		Ui.press(d, KeyEvent.VK_UP, 0);
		assertEquals(date(2024, 1, 20), d.getDate());
	}

	@Test
	void emptyFieldGivesNullOrTheDefault()
	{
		JPVDate d = new JPVDate(date(2024, 1, 15));
		Ui.focus(d);
		caret(d, 0);
		Ui.press(d, KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK);
		// With everything from the start to the end selected, the Delete character empties the
		// field.
		Ui.type(d, "\u007f");
		Ui.focusLost(d);
		assertNull(d.getDate());
		assertEquals("", d.getText());

		d.setDefaultNull(date(2000, 1, 1));
		// An empty field answers the default date and not null.
		assertEquals(date(2000, 1, 1), d.getDate());
		d.setDate(date(2000, 1, 1));
		// A date equal to the default is shown as an empty text.
		assertEquals("", d.getText());

		d.setAllowNull(false);
		d.setDate(null);
		// Once null is not allowed, null is replaced by the default date, which is then shown.
		assertEquals("01/01/2000", d.getText());
	}

	@Test
	void formatAndLocaleOrderTheFields()
	{
		JPVDate d = new JPVDate(date(2024, 3, 5));
		// The default order is month, day, year with leading zeros and the century.
		assertEquals("03/05/2024", d.getText());
		d.setFormat(JPVDate.DMY);
		assertEquals("05/03/2024", d.getText());
		d.setFormat(JPVDate.YM);
		assertEquals("2024/03", d.getText());
		d.setFormat(JPVDate.YMD);
		d.setSeparator("-");
		d.setLeadingZero(false);
		d.setShowCentury(false);
		// 2024-03-05 with the year cut to two digits and no zeros: 24-3-5.
		assertEquals("24-3-5", d.getText());

		d.updateLocale(Locale.GERMANY);
		// For the German locale the order becomes day.month.year with leading zeros, and the
		// two-digit year stays.
		assertEquals("05.03.24", d.getText());
		d.updateLocale(Locale.US);
		assertEquals("3/5/24", d.getText());

		// a shorter text set while the caret stands at the end of a longer one
		d.setDate(date(2024, 12, 25));
		Ui.focus(d);
		Ui.press(d, KeyEvent.VK_END, 0);
		d.setDate(date(2024, 1, 5));
		Ui.type(d, "3");
		// The new text is 6 characters while the caret stood at 8, and the test expects the typed
		// 3 to leave "1/5/24" unchanged.
		assertEquals("1/5/24", d.getText());
	}

	@Test
	void longDateTakesMonthNamesAndShowsTheDayOfWeek()
	{
		JPVDateLong d = new JPVDateLong();
		d.setMonthFormat(JPVDateLong.MMMM);
		Ui.focus(d);
		Ui.type(d, "Ma");
		// The two letters, with the separator shown after them, are expected as the start of the
		// text.
		assertEquals("Ma-", d.getText().substring(0, 3));
		Ui.type(d, "r152024");
		assertEquals(date(2024, 3, 15), d.getDate());
		Ui.focusLost(d);
		d.setShowDOW(2);
		// With the day of the week shown, ", Fri" follows the date; 2024-03-15 is a Friday.
		assertEquals("March-15-2024, Fri", d.getText());

		d.updateLocale(Locale.US);
		// The US locale puts the day after the month name with a comma.
		assertEquals("March 15, 2024, Fri", d.getText());

		d.setFreeEntry(true);
		d.setShowDOW(0);
		Ui.focus(d);
		caret(d, 0);
		Ui.press(d, KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK);
		// In free entry the whole text is replaced and parsed after the newline.
		Ui.type(d, "Dec 24, 2025\n");
		assertEquals(date(2025, 12, 24), d.getDate());
	}

	@Test
	void editInsertsOverwritesDeletesAndFiresActions()
	{
		JPVEdit e = new JPVEdit();
		List<Integer> codes = new ArrayList<>();
		Ui.focus(e);
		Ui.type(e, "abc");
		// The caret goes back to between b and c, and X is inserted there.
		Ui.press(e, KeyEvent.VK_LEFT, 0);
		Ui.type(e, "X");
		assertEquals("abXc", e.getText());
		Ui.press(e, KeyEvent.VK_INSERT, 0);
		// Insert switches to overwrite, so Y replaces c. The backspace then removes Y.
		Ui.type(e, "Y\b");
		assertEquals("abX", e.getText());
		caret(e, 1);
		// Caret 1 stands after a, so the Delete character removes b.
		Ui.type(e, "\u007f");
		assertEquals("aX", e.getText());
		Ui.press(e, KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK);
		// Shift+Home selects from the caret back to the start, "a", and Z replaces it.
		Ui.type(e, "Z");
		assertEquals("ZX", e.getText());
		e.setMaxLength(3);
		Ui.press(e, KeyEvent.VK_INSERT, 0);
		// Insert switches back to inserting. 1 goes in after Z, and 2 would make four characters,
		// past the maximum length of 3.
		Ui.type(e, "12");
		assertEquals("Z1X", e.getText());

		e.addActionListener(a -> codes.add(a.getModifiers()));
		Ui.type(e, "\n\u001b\t");
		e.setActionMask(1);
		Ui.type(e, "\n\u001b\t");
		// The first three entries come from the first Enter, Escape and Tab, and the last two from
		// the round after setActionMask(1).
		assertEquals(Arrays.asList(1, 4, 5, 1, 5), codes);
	}

	@Test
	void editMousePlacesCaretAndDragSelects()
	{
		JPVEdit e = new JPVEdit();
		e.setText("abcdef");
		e.setSize(200, 24);
		FontMetrics fm = e.getFontMetrics(e.getFont());
		// The press lands after "ab" and the drag after "abcd", so "cd" is selected and X replaces
		// it.
		int x = e.getInsets().left + 2;
		Ui.mouse(e, MouseEvent.MOUSE_PRESSED, x + fm.stringWidth("ab"), 10, 1, 0);
		Ui.mouse(e, MouseEvent.MOUSE_DRAGGED, x + fm.stringWidth("abcd"), 10, 1, 0);
		Ui.type(e, "X");
		assertEquals("abXef", e.getText());
	}

	@Test
	void clickPlacesWhereTheKeysAct()
	{
		JPVDate d = new JPVDate(date(2024, 1, 15));
		d.setSize(200, 24);
		Ui.focus(d);
		FontMetrics fm = d.getFontMetrics(d.getFont());
		// The click must put the caret in the day field, so Up steps the day (15 to 16) and not
		// the month.
		Ui.click(d, d.textX(fm, d.getText()) + fm.stringWidth("01/1") + 1, 10, 1);   // on the day's 5
		Ui.press(d, KeyEvent.VK_UP, 0);
		assertEquals(date(2024, 1, 16), d.getDate());
	}
}
