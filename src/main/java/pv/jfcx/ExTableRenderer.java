package pv.jfcx;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer of an ExTable: type 0 a label (column 0 shows the row's icon),
 * type 1 a check box for Booleans.
 * The focus cell of the ExTable takes its focus colors (focus cell style bit 0)
 * and the look and feel's focus border (bit 1).
 */
public class ExTableRenderer implements TableCellRenderer
{
  JComponent m_comp;

  public ExTableRenderer(int type) {
    if (type == 1) {
      JCheckBox b = new JCheckBox();
      b.setHorizontalAlignment(JCheckBox.CENTER);
      m_comp = b;
    } else m_comp = new JLabel();
    // Set opaque so that the background set for each cell is painted.
    m_comp.setOpaque(true);
  }

  public JComponent getComponent() {
    return m_comp;
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int col) {
    Color b = isSelected ? table.getSelectionBackground() : table.getBackground();
    Color f = isSelected ? table.getSelectionForeground() : table.getForeground();
    Border border = null;
    Icon icon = null;
    int gap = 4;
    if (table instanceof ExTable) {
      ExTable t = (ExTable)table;
      int style = t.getFocusCellStyle();
      if (row == t.m_iRow && col == t.m_iCol) {
        if ((style & 1) != 0) {
          b = t.getFocusCellBackground();
          f = t.getFocusCellForeground();
        }
        if ((style & 2) != 0)
          border = UIManager.getBorder("Table.focusCellHighlightBorder");
      }
      // the text of column 0 starts after the first column margin
      if (col == 0 && (icon = t.getIconAt(row)) != null)
        gap = Math.max(4, ((t.m_flags >> 24) & 255) - icon.getIconWidth());
    }
    // One component serves every cell, so each call resets colors, border, text and icon;
    // otherwise they would carry over from the last cell.
    m_comp.setBackground(b);
    m_comp.setForeground(f);
    m_comp.setBorder(border);

    if (m_comp instanceof JCheckBox) {
      ((JCheckBox)m_comp).setSelected(Boolean.TRUE.equals(value));
    } else {
      JLabel l = (JLabel)m_comp;
      l.setText((value == null) ? "" : value.toString());
      l.setIcon(icon);
      l.setIconTextGap(gap);
    }
    return m_comp;
  }
}
