package pv.jfcx;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Node of a JPVExplorer: a PVNode with the columns and the data rows that
 * the explorer's ExTable shows while the node is selected.
 * A node may bring its own TableModel (m_model) in place of its rows.
 *
 * @see ExTable
 */
public class ExNode extends PVNode
{
  /** the explorer that shows the node */
  protected JPVExplorer m_explorer = null;
  /** the columns, TableColumns whose identifiers are their headers; null without columns */
  protected Vector m_cols = null;
  /** a model that the node brings in place of its rows */
  protected TableModel m_model = null;
  /**
   * bits 0-1 child nodes as rows: 0 the explorer decides, 1 they show, 2 they don't;
   * 2 not editable, 3 columns can't be dragged, 8-15 first column margin
   */
  protected int m_flags = 0;

  /**
   * Each row is a Vector of cells and may be shorter than the column count; missing cells read as
   * null.
   */
  Vector m_rows = new Vector();                     // Vectors of cells
  Vector m_styles = null;                           // style of each column
  /**
   * Keyed by row identity, not equality, so an image follows its row through sorts, inserts and
   * removals, and two rows with equal cells keep separate images.
   */
  IdentityHashMap m_images = new IdentityHashMap(); // image of each row

  public ExNode(Object text) {
    super(text);
  }

  /** A copy of the node with its own columns, styles, rows and row images; the cells are shared. */
  public Object clone() {
    ExNode n = (ExNode)super.clone();
    n.m_cols = (m_cols == null) ? null : new Vector(m_cols);
    n.m_styles = (m_styles == null) ? null : new Vector(m_styles);
    // The rows are copied, so cell changes in the copy don't reach this node.
    n.m_rows = new Vector();
    n.m_images = new IdentityHashMap();
    for (Object row : m_rows) {
      Vector r = new Vector((Vector)row);
      n.m_rows.addElement(r);
      // The image goes under the new row r, because the map is keyed by the row object and the old
      // key would never be found in the copy.
      n.m_images.put(r, m_images.get(row));
    }
    return n;
  }

  /** The node's text: the first element of a Vector user object. */
  public String toString() {
    Object o = getUserObject();
    if (o instanceof Vector && ((Vector)o).size() > 0)
      return String.valueOf(((Vector)o).elementAt(0));
    return super.toString();
  }

  // columns

  /** Adds a column; style 1 is a Boolean column. */
  public void addColumn(Object header, int style) {
    if (m_cols == null) {
      m_cols = new Vector();
      m_styles = new Vector();
    }
    // The model index is the column's position when added: the third addColumn reads cell 2 of
    // each row.
    TableColumn c = new TableColumn(m_cols.size());
    c.setIdentifier(header);
    c.setHeaderValue(header);
    m_cols.addElement(c);
    m_styles.addElement(Integer.valueOf(style));
  }

  /** The columns of m_model, else of m_cols. */
  public int getColumnCount() {
    // A node with m_model answers for the model and ignores m_cols.
    return (m_model != null) ? m_model.getColumnCount() : (m_cols == null) ? 0 : m_cols.size();
  }

  public TableColumn getColumnAt(int n) {
    return (TableColumn)m_cols.elementAt(n);
  }

  public int getColumnStyleAt(int col) {
    // With no styles, or a column out of range, the answer is style 0, a label.
    return (m_styles == null || col < 0 || col >= m_styles.size()) ? 0 :
      ((Integer)m_styles.elementAt(col)).intValue();
  }

  /** Puts the columns of m_model on the explorer's table. */
  public void howBuildColumns() {
    ExTable t = m_explorer.m_table;
    for (int i = 0; i < m_model.getColumnCount(); i++) {
      TableColumn c = new TableColumn(i);
      c.setHeaderValue(m_model.getColumnName(i));
      t.addColumn(c);
    }
    // The table listens so that the model's changes show; howRemoveColumns drops this listener.
    m_model.addTableModelListener(t);
  }

  /** Takes the columns of m_model off the explorer's table. */
  public void howRemoveColumns() {
    ExTable t = m_explorer.m_table;
    m_model.removeTableModelListener(t);
    // This removes every column of the table, not only those built from m_model.
    while (t.getColumnCount() > 0)
      t.removeColumn(t.getColumnModel().getColumn(0));
  }

  public void setModel(TableModel model) {
    m_model = model;
  }

  // rows

  public int getRowCount() {
    return m_rows.size();
  }

  static Object cell(Vector row, int col) {
    // A column past the row's end reads as null, not as an error.
    return (col < row.size()) ? row.elementAt(col) : null;
  }

  public Object getCellAt(int row, int col) {
    return (row < 0 || row >= m_rows.size()) ? null : cell((Vector)m_rows.elementAt(row), col);
  }

  public void setCellAt(Object value, int row, int col) {
    Vector r = (Vector)m_rows.elementAt(row);
    // The row grows with null cells first: a row of 2 cells set at column 4 becomes 5 long, with
    // cells 2 and 3 null. The row itself must exist.
    if (r.size() <= col)
      r.setSize(col + 1);
    r.setElementAt(value, col);
  }

  /** Answers whether the cell, or with a negative row any cell of the column, can be edited. */
  public boolean isCellEditable(int row, int col) {
    // Row and column are ignored, so editing is allowed or refused for the whole node.
    return getEditable();
  }

  /**
   * Inserts a row, a Vector or an array of cells (null: an empty row),
   * at the index; an index past the end appends.
   */
  public void insertRowAt(Object row, int index) {
    // A Vector becomes the row itself, uncopied. Any other object that is not an array gives an
    // empty row.
    Vector r = (row instanceof Vector) ? (Vector)row : new Vector();
    if (row instanceof Object[])
      r.addAll(Arrays.asList((Object[])row));
    // The index is clamped: 9 on 2 rows appends at 2, and -1 inserts at 0.
    m_rows.insertElementAt(r, Math.max(0, Math.min(index, m_rows.size())));
  }

  public void removeRowAt(int row) {
    // The image leaves with its row, so the map holds no removed rows.
    m_images.remove(m_rows.remove(row));
  }

  /** Sorts the rows by the column; bIgnoreCase compares text without regard to case. */
  public void sortData(boolean ascending, boolean bIgnoreCase, int col) {
    int sign = ascending ? 1 : -1;
    // List sort is stable, so rows with equal cells keep their order.
    m_rows.sort((a, b) -> sign * compare(cell((Vector)a, col), cell((Vector)b, col), bIgnoreCase));
    if (m_explorer != null)
      m_explorer.m_table.repaint();
  }

  /**
   * Sorts the child nodes by their text (col -1 or 0) or by the cell of the column
   * in their Vector user object; bIgnoreCase compares text without regard to case.
   */
  public void sortChildren(boolean ascending, boolean bIgnoreCase, int col) {
    int sign = ascending ? 1 : -1;
    if (children != null)
      children.sort((a, b) -> sign * compare(key(a, col), key(b, col), bIgnoreCase));
    if (m_explorer != null)
      m_explorer.m_table.repaint();
  }

  static Object key(Object node, int col) {
    Object o = ((ExNode)node).getUserObject();
    // Column 0 and -1 both sort by the node's text. A child without a Vector user object has a
    // null key for higher columns.
    return (col < 1) ? node.toString() : (o instanceof Vector) ? cell((Vector)o, col) : null;
  }

  // images

  /** The node's own image in the tree, null for the tree's. */
  public Icon getTreeImage() {
    return getImageAt(isLeaf() ? JPVTree.LEAF : JPVTree.CLOSED);
  }

  public Icon getTableImageAt(int row) {
    return (row < 0 || row >= m_rows.size()) ? null : (Icon)m_images.get(m_rows.elementAt(row));
  }

  public void setTableImageAt(Icon icon, int row) {
    m_images.put(m_rows.elementAt(row), icon);
  }

  // properties

  public boolean getAllowDragColumns() {
    // A set bit refuses: bit 3 set means the columns can't be dragged.
    return (m_flags & 8) == 0;
  }

  public boolean getEditable() {
    return (m_flags & 4) == 0;
  }

  /** The width of the first column's margin, where a double click opens a child node. */
  public int getFirstColumnMargin() {
    return (m_flags >> 8) & 255;
  }

  public void setAllowDragColumns(boolean b) {
    // The bit is set first and then cleared when b is true.
    m_flags |= 8; if (b) m_flags &= ~8;
  }

  public void setEditable(boolean b) {
    m_flags |= 4; if (b) m_flags &= ~4;
  }

  public void setFirstColumnMargin(int i) {
    // Only 0-255 fits: 300 is stored as 44.
    m_flags = (m_flags & ~0xFF00) | ((i & 255) << 8);
  }

  /** 0: the explorer decides whether the child nodes show as rows, 1: they do, 2: they don't. */
  public void setShowChildrenInTable(int i) {
    // Only bits 0-1 change; the other flags stay.
    m_flags = (m_flags & ~3) | (i & 3);
  }
}
