/*
 * Shows one ExNode in a table: an optional block of child node rows on top, then the node's data
 * rows, through a built-in AbstractTableModel unless the node supplies its own model. setNode
 * swaps the node, its columns and the row offset m_iNodes; the model maps table rows below
 * m_iNodes to child nodes and later rows to data rows shifted by m_iNodes. Keyboard, mouse and
 * drag handlers move a focus cell (m_iRow, m_iCol) kept apart from the JTable selection, and
 * moveToFocusCell then applies it to the selection, the scroll position and the editor. Header
 * clicks reach sort through the custom column model, which records the hit column in m_col.
 * Switches and small state live as bit fields in m_flags.
 */
package pv.jfcx;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeCellRenderer;

/**
 * JTable that shows the data of an ExNode.
 * The child nodes may be shown as the first rows of the table, followed
 * by the data rows of the node. All properties are kept as bits in m_flags;
 * the highest byte holds the first column margin of the current node.
 *
 * Column 0 always stays the first column and cannot be moved.
 * Clicking the header sorts the data (and optionally the child nodes)
 * by the clicked column.
 *
 * @see ExNode
 */
public class ExTable extends JTable
{
  // attributes

  Color m_curB = null, m_curF = null;
  /**
   * Bit layout, read off the accessors: bits 0-2 focus cell style, bits 3-7 when set mean not
   * editable, no row insert, no row delete, no node insert, no node delete, bits 8-9 selection
   * style, 10 update on Enter only, 11 keep the editor during a mouse move, 12 no data sorting,
   * 13-14 node sort mode, 15 sort on double click, 17-23 last sorted view column plus one, 24-31
   * first column margin. 771 is 768+3, so focus cell style 3 and selection style 3 with every
   * allow switch on.
   */
  int m_flags = 771;

  /**
   * Node on show; it is null after deserialization until setNode runs, and the event handlers
   * return early while it is null.
   */
  transient ExNode m_node = null;
  /**
   * Built-in model created by init0; setNode compares dataModel against it to tell whether the
   * node brought its own model.
   */
  transient TableModel m_defModel = null;
  /**
   * Number of child node rows shown above the data rows; table row r >= m_iNodes is data row r -
   * m_iNodes.
   */
  transient int m_iNodes = 0;
  /**
   * Lazily created 1x1 placeholder returned by getIconAt.
   */
  transient ImageIcon m_dummy = null;
  /**
   * Focus cell row and column in view coordinates, plus the view column last hit by
   * getColumnIndexAtX, which sort turns into a flag value.
   */
  transient int m_iRow = 0, m_iCol = 0, m_col = 0;

  // properties

  public boolean getEditable() { return (m_flags & 8) == 0; }
  /**
   * The allow bits store the negation, so a cleared bit, the default, means the action is allowed.
   */
  public boolean getAllowInsertRow() { return (m_flags & (1<< 4)) == 0; }
  public boolean getAllowDeleteRow() { return (m_flags & (1<< 5)) == 0; }
  public boolean getAllowInsertNode(){ return (m_flags & (1<< 6)) == 0; }
  public boolean getAllowDeleteNode(){ return (m_flags & (1<< 7)) == 0; }
  /**
   * Bits 15, 10 and 12 below are read directly or inverted as their getters show; 15 and 10
   * default to off.
   */
  public boolean getDoubleClickSort(){return (m_flags & (1<<15)) != 0; }
  public boolean getUpdateOnEnterOnly(){ return (m_flags & (1<<10)) != 0; }
  /** -1: sort nodes, 0: no node sorting, 1: sort nodes and reload the tree */
  public int getAllowSortNodes()   { return ((m_flags >>> 13) & 3)-1; }
  public boolean getAllowSortData() { return (m_flags & (1<<12)) == 0; }

  /**
   * Each allow setter first forces the bit to the disallowed state and clears it again only when
   * allowed.
   */
  public void setEditable(boolean b) {
    m_flags |= 8; if (b) m_flags &= ~8;
  }
  public void setAllowInsertRow(boolean b) {
    m_flags |= 1<< 4; if (b) m_flags &= ~(1<< 4);
  }
  public void setAllowDeleteRow(boolean b) {
    m_flags |= 1<< 5; if (b) m_flags &= ~(1<< 5);
  }
  public void setAllowInsertNode(boolean b) {
    m_flags |= 1<< 6; if (b) m_flags &= ~(1<< 6);
  }
  public void setAllowDeleteNode(boolean b) {
    m_flags |= 1<< 7; if (b) m_flags &= ~(1<< 7);
  }
  public void setDoubleClickSort(boolean b) {
    m_flags &= ~(1<<15); if (b) m_flags |= 1<<15;
  }
  public void setUpdateOnEnterOnly(boolean b) {
    m_flags &= ~(1<<10); if (b) m_flags |= 1<<10;
  }
  /**
   * Two-bit mode: b false stores 1 (getter 0, no node sorting), b with sub stores 2 (getter 1,
   * sort and reload the tree), b without sub stores 0 (getter -1, sort only).
   */
  public void setAllowSortNodes(boolean b, boolean sub) {
    m_flags &= ~(3<<13);
    if (!b) m_flags |= 1<<13;
    else if (sub) m_flags |= 1<<14;
  }
  public void setAllowSortData(boolean b) {
    m_flags |= 1<<12; if (b) m_flags &= ~(1<<12);
  }

  /**
   * Raw bit field, including the margin byte and the last sorted column.
   */
  public int getFlags() { return m_flags; }

  // colors of the focus cell; null means the look and feel default
  public Color getFocusCellBackground() {
    return m_curB==null ? UIManager.getColor("Table.focusCellBackground") : 
      m_curB;
  }
  public void setFocusCellBackground(Color b) { m_curB = b; }
  public Color getFocusCellForeground() {
    return m_curF==null ? UIManager.getColor("Table.focusCellForeground") : 
      m_curF;
  }
  public void setFocusCellForeground(Color b) { m_curF = b; }

  /**
   * Only the low three bits are kept, so a style of 9 is stored as 1.
   */
  public int getFocusCellStyle() { return (m_flags & 7); }
  public void setFocusCellStyle(int o) {
    m_flags = (m_flags & ~7)|(o & 7);
  }

  public int getSelectionStyle() {
    return ((m_flags >> 8) & 3);
  }
  public void setSelectionStyle(int o) {
    // Only two bits are kept; style 2 makes moveToFocusCell select whole rows, so column selection
    // is switched off for it.
    m_flags = (m_flags & ~(3<<8)) | ((o & 3)<<8);
    if (o == 2)
      setColumnSelectionAllowed(false);
  }

  // methods

  // value of a child node row; column 0 shows the node's text
  Object cellAt(int row, int col) {
    // The table row serves directly as the child index because child rows come first; a Vector
    // user object supplies one value per column, any other user object fills column 0 only.
    Object o = m_node.getChildAt(row);
    if (o != null) {
      o = ((ExNode)o).getUserObject();
    }
    if (o instanceof Vector) {
      // A vector shorter than the column leaves that cell empty.
      if (((Vector)o).size() <= col) return null;
      o = ((Vector)o).elementAt(col);
      // Column 0 falls through and is turned into text like a plain user object.
      if (col > 0) return o;
    }
    return (col == 0 && o != null) ? o.toString() : null;
  }

  void fresh() {
    resizeAndRepaint(); // the table
  }

  void check() { // take the focus cell from the current selection
    // Negative selection indices, meaning nothing selected, leave the focus cell unchanged.
    int i = getSelectedColumn();
    if (i >= 0 && m_iCol != i)
      m_iCol = i;
    i = getSelectedRow();
    if (i >= 0 && m_iRow != i && m_iRow != getSelectedRow())
      m_iRow = i;
  }

  void init0() {
    // Enabling these masks makes AWT call the process*Event overrides below even without
    // registered listeners.
    enableEvents(AWTEvent.FOCUS_EVENT_MASK|AWTEvent.KEY_EVENT_MASK|
                 AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK);

    tableHeader.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // columnAtPoint goes through the column model's getColumnIndexAtX, whose override stores
        // the hit in m_col before sort reads it.
        tableHeader.columnAtPoint(e.getPoint()); // sets m_col
        sort(e.getClickCount());
      }
    });

    // After deserialization m_defModel is null again, so readObject gets a fresh model here and it
    // becomes dataModel.
    if (m_defModel == null)
    m_defModel = dataModel = new AbstractTableModel() {

      /**
       * The column type is taken from the column style of the node,
       * otherwise from the first cell of the column.
       */
      public Class getColumnClass(int col) {
        Object o = null;
        if (m_node != null) {
          // Column style 1 marks a Boolean column; otherwise the class of the first data row's
          // value is used, String when the node or that value is missing.
          if (m_node.getColumnStyleAt(col) == 1) {
            return Boolean.class;
          }
          o = m_node.getCellAt(0, col);
        }
        return (o == null) ? String.class : o.getClass();
      }

      public int getColumnCount() {
        return (m_node == null) ? 0 : m_node.getColumnCount();
      }

      public String getColumnName(int n) {
        Object o = (m_node==null) ? null :m_node.getColumnAt(n);
        if (o != null) o = ((TableColumn)o).getIdentifier();
        return (o==null) ? "" : o.toString();
      }

      public int getRowCount() {
        // Child rows count in the total only while setNode has set m_iNodes.
        return (m_node==null) ? 0 : m_node.getRowCount() + m_iNodes;
      }

      // remember to check m_node==null
      public Object getValueAt(int row, int col) {
        Object o = null;
        if (m_node != null) {
          // With 2 child rows, table row 1 reads child 1 through cellAt and table row 5 reads data
          // row 3.
          o = (row >= m_iNodes) ? m_node.getCellAt(row-m_iNodes,col) :
            cellAt(row, col);
        }
        return o!=null ? o : "";
      }

      public boolean isCellEditable(int row,int col) {
        if (m_node != null && getEditable()) {
          // Data rows defer to the node; a child row is editable only when the parent, asked with
          // the negative row index row-1-m_iNodes, and the child itself, asked with row -1, both
          // allow the column.
          if (row >= m_iNodes) return m_node.isCellEditable(row-m_iNodes,col);
          if (!m_node.isCellEditable(row-1-m_iNodes, col)) return false;
          ExNode node = (ExNode)m_node.getChildAt(row);
          return node == null ? false : node.isCellEditable(-1, col);
        }
        return false;
      }

      public void setValueAt(Object x, int row, int col) {
        // Negative indices and a missing node are ignored without effect.
        if (col < 0 || row < 0 || m_node == null) return;
        if (row >= m_iNodes) {
          m_node.setCellAt(x, row-m_iNodes, col);
        } else {
          ExNode node = (ExNode)m_node.getChildAt(row);
          if (node == null) return;
          Object o = node.getUserObject();
          // A plain user object becomes element 0 of a new Vector so other columns can be stored
          // beside it; editing column 0 instead replaces the object itself and reloads the tree.
          if (!(o instanceof Vector)) {
            if (col == 0) {
              node.setUserObject(x);
              node.m_explorer.reload(node);
              return;
            }
            Vector v = new Vector();
            v.addElement(o);
            o = v;
            node.setUserObject(o);
          }
          // Pads with nulls until index col exists: size 1 and col 3 add three nulls, giving size
          // 4.
          for (int i = ((Vector)o).size(); i++ <= col;) {
            ((Vector)o).addElement(null);
          }
          ((Vector)o).setElementAt(x, col);
          // Reloading the child in the explorer shows the changed values there as well.
          node.m_explorer.reload(node);
        }
      }
    };

    // Column model that remembers the last column hit and keeps
    // column 0 at its place.
    setColumnModel( new DefaultTableColumnModel() {

      // super returns -1 for an x outside all columns, and sort rejects that value.
      public int getColumnIndexAtX(int x) {
        // remembered for sort()
        return m_col = super.getColumnIndexAtX(x);
      }

      public void moveColumn(int x, int y) {
        // anything is allowed besides moving to or from column 0.
        if (x == 0 || y == 0) return;
        super.moveColumn(x, y);
      }
    });
  }

  ExTable() {
    m_flags = 771;
    init0();

    setShowGrid(false);
    // A null background makes the header inherit its parent's background.
    tableHeader.setBackground(null);
  }

  // set node, all cols are recreated
  boolean setNode(ExNode node) {
    // Child rows are dropped first and are recounted below only for the built-in model.
    m_iNodes = 0;
    if (m_node != null) {
      // Columns are removed here only for the built-in model; a node with its own model removes
      // its columns itself; the count is capped at getColumnCount so no more columns are removed
      // than the table holds.
      if (dataModel == m_defModel) {
        if (m_node.m_cols != null) {
          int n = m_node.m_cols.size();
          if (n > getColumnCount()) n = getColumnCount();
          while (--n >= 0) {
            super.removeColumn((TableColumn)m_node.m_cols.elementAt(n));
          }
        }
      } else m_node.howRemoveColumns();
    }
    if (node != m_node) { // the focus cell starts at the first cell of another node
      m_iRow = m_iCol = 0;
      clearSelection();
    }
    m_node = node;
    // the highest byte holds the first column margin of the node
    m_flags &= 0xFFFFFF;

    if (node == null) {
      return false;
    }
    // The margin goes into the top byte that getIconAt and processMouseEvent read.
    m_flags |= node.getFirstColumnMargin()<<24;
    tableHeader.setReorderingAllowed(node.getAllowDragColumns());

    if (node.m_model != null) { // the node brings its own model
      dataModel = node.m_model;
      node.howBuildColumns();
      // Only the built-in model path returns true.
      return false;
    }

    dataModel = m_defModel;
    boolean flag = false;
    // Node flag bits 0-1: both clear defer to the explorer's showChildrenInTable setting, bit 0
    // set shows the children, bit 1 alone shows none.
    if ((m_node.m_flags & 3) == 0) {
      flag = m_node.m_explorer.getShowChildrenInTable();
    }
    else if ((m_node.m_flags & 1) == 1) {
      m_iNodes = m_node.getChildCount();
      flag = true;
    }
    if (flag) m_iNodes = m_node.getChildCount();

    if (m_node.m_cols != null) {
      int col = -1;
      while (++col < m_node.m_cols.size()) {
        TableColumn c = (TableColumn)m_node.m_cols.elementAt(col);

        // keep a renderer already set by the user
        setRenderer(c, ((m_node.getCellAt(0,col)
                         instanceof Boolean))?1:0, false);
        // The node's own TableColumn objects are added, so the same objects are removed again on
        // the next setNode.
        super.addColumn(c);
      }
    }
    resizeAndRepaint();
    return true;
  }

  void moveToFocusCell() {
    // move the selection and the view to the focus cell
    if ((m_flags & (1<<11)) == 0) {
      if (getUpdateOnEnterOnly())
        removeEditor();
      else
        editingStopped(null);
    }
    selectionModel.setAnchorSelectionIndex(m_iRow);
    columnModel.getSelectionModel().setAnchorSelectionIndex(m_iCol);
    // Style 3 falls through to also select the row, giving a single cell; style 2 selects the row
    // only; styles 0 and 1 change only the anchors.
    switch (getSelectionStyle()) {
      case 3:
        setColumnSelectionInterval(m_iCol, m_iCol);
      case 2:
        setRowSelectionInterval(m_iRow, m_iRow);
    }
    Rectangle r = getCellRect(m_iRow, m_iCol, true);
    scrollRectToVisible(r);
    fresh();
  }

  /**
   * Handles one key on the focus cell or the node and returns true when moveToFocusCell should
   * follow; false passes the key on to JTable.
   */
  boolean doKey(KeyEvent e) {
    int code = e.getKeyCode();

    switch (code) {
      case KeyEvent.VK_DOWN:
        if (m_iRow+1 < getRowCount()) m_iRow++;
        break;

      case KeyEvent.VK_UP:
        if (m_iRow > 0) m_iRow--;
        break;

      case KeyEvent.VK_LEFT:
        if (m_iCol > 0) m_iCol--;
        break;

      case KeyEvent.VK_RIGHT:
        // Right is bounded by the node's column count, not the view's.
        if (m_iCol+1 < m_node.getColumnCount()) m_iCol++;
        break;

      case KeyEvent.VK_DELETE:
        // Deleting needs the built-in model and both the table and the node editable.
        if (getEditable() && m_node.getEditable() &&
            m_iRow >= 0 && dataModel == m_defModel) {
          // Rows below m_iNodes delete a child node through the explorer, later rows delete data
          // row m_iRow - m_iNodes.
          if (m_iRow < m_iNodes) {
            if (!getAllowDeleteNode() ||
                !((ExNode)m_node.getChildAt(m_iRow)).getEditable()) {
              return false;
            }
            m_iNodes--;
            m_node.m_explorer.removeNode((ExNode)m_node.getChildAt(m_iRow));
          } else {
            if (!getAllowDeleteRow() ||
                !isCellEditable(m_iRow, m_iCol))
              return false;
            m_node.removeRowAt(m_iRow-m_iNodes);
          }
          // Keeps the focus inside the table: with 2 child rows and 3 data rows, deleting row 4
          // leaves rows 0-3 and moves the focus to 3.
          if (m_iRow >= m_iNodes + m_node.getRowCount())
            m_iRow--;
        } else return false;
        break;

      case KeyEvent.VK_INSERT:
        // A blocked insert still returns true, so the focus cell is only refreshed.
        if (!getEditable() || !m_node.getEditable() ||
            dataModel != m_defModel) break;

        // A node is inserted at m_iRow when the focus is on a child row before the last one, or
        // with Shift on any child row or the first data row; otherwise a data row. With 3 child
        // rows, row 1 inserts a node, row 2 a data row unless Shift is held.
        if (m_iRow+1 < m_iNodes && m_iNodes > 0 ||
            m_iRow <= m_iNodes && e.isShiftDown()) {
          if (!getAllowInsertNode()) return false;
          m_iNodes++;
          m_node.m_explorer.insertNodeAt(new ExNode("New Node"),m_node,m_iRow);
        } else {
          if (!getAllowInsertRow()) return false;
          m_node.insertRowAt(null, m_iRow-m_iNodes);
          // When the focus was on a child row it moves to the first data row.
          if (m_iRow < m_iNodes) m_iRow = m_iNodes;
        }
        if (m_iRow < 0) m_iRow = 0;
        break;

      case KeyEvent.VK_SPACE:
        // Space toggles a Boolean cell; with Shift held, null is stored instead.
        if (getColumnClass(m_iCol) == Boolean.class) {
          if (!isCellEditable(m_iRow, m_iCol)) return false;
          Object o = getValueAt(m_iRow,m_iCol);
          boolean b = (o instanceof Boolean) ?
            ((Boolean)o).booleanValue() : false;
          setValueAt((e.isShiftDown()) ? null : new Boolean(!b),
                     m_iRow, m_iCol);
          fresh();
          break;
        }
        return false;

      case KeyEvent.VK_PAGE_UP:
      case KeyEvent.VK_PAGE_DOWN:
        Component parent = getParent();
        // The page step is the row span between y=5 and the parent's height minus 5 in table
        // coordinates: with a 200 pixel parent and 16 pixel rows, rows 0 and 12 give a step of 12;
        // a lower point below the last row gives -1, so the row count is used, and the step is at
        // least 2.
        int pr = rowAtPoint(new Point(5,5));
        int nr = rowAtPoint(new Point(5,parent.getSize().height-5));
        pr = nr - pr;
        if (pr < 0) pr = getRowCount();
        if (pr < 2) pr = 2;
        if (code == KeyEvent.VK_PAGE_UP) {
          if (m_iRow > pr)
            m_iRow -= pr;
          else
            m_iRow = 0;
        } else {
          // Page Down stops at the last row.
          int pe = getRowCount()-1;
          if (m_iRow+pr < pe)
            m_iRow += pr;
          else
            m_iRow = pe;
        }
        break;

      default: return false;
    }
    return true;
  }

  void sort(int click) {
    // Only single and double clicks count.
    if (m_node == null || click > 2) return;
    if (m_node.m_cols == null)
      return; // we do nothing if no columns

    // Parsed as (click == 1) == getDoubleClickSort(): a single click sorts only without
    // double-click sort, a double click only with it.
    if (click == 1 == getDoubleClickSort()) return;

    int col = -1;
    if (m_col < 0 || m_col >= columnModel.getColumnCount()) return;
    // Maps the view column to its index in the node's column list by object identity; a column not
    // in the list ends the sort. m_col is left incremented and then shifted until the next header
    // click resets it.
    for (TableColumn c = columnModel.getColumn(m_col++);;) {
      if (++col >= m_node.m_cols.size()) return;
      if (m_node.m_cols.elementAt(col) == c) break;
    }

    m_iCol = 0; m_iRow = 0;
    // Bits 17-23 hold the last sorted view column plus one, so 0 means none. Clicking view column
    // 2 stores 3<<17 and sorts with b true; clicking it again finds the same value, sorts with b
    // false and clears the bits, so a third click starts over with true.
    int old = (m_flags & (127<<17));
    m_col <<= 17;
    boolean b = (m_col != old); // same column again reverses the order
    m_flags &= ~(127<<17); // reset sorts
    if (b) m_flags |= m_col;
    if (getAllowSortData()) {
      m_node.sortData(b, true, col);
    }
    // Child nodes are sorted only when the first column of the node's list was clicked.
    if (col > 0) return;

    // col now holds the node sort mode: 0 none, -1 sort, 1 sort and reload the tree.
    col = getAllowSortNodes();
    if (col == 0) return;
    m_node.sortChildren(b, true, -1);
    if (col > 0)
      m_node.m_explorer.reload(m_node);
  }

  /**
   * Child rows use the child's tree image, else the tree renderer's leaf or closed image, else the
   * icon of the label the tree renderer returns; data rows use the node's table image.
   */
  public Icon getIconAt(int row) {
    if (m_node == null) return null;
    Icon icon = null;
    if (row < m_iNodes) {
      icon = ((ExNode)m_node.getChildAt(row)).getTreeImage();
      if (icon == null) {
        JTree tree = m_node.m_explorer.m_tree;
        TreeCellRenderer cr = tree.getCellRenderer();
        boolean b = m_node.getChildAt(row).isLeaf();
        if (cr instanceof JPVTree.Renderer) {
          icon = ((JPVTree.Renderer)cr).getImageAt(b?JPVTree.LEAF:JPVTree.CLOSED);
        }
        if (icon == null && cr != null) {
          Component c = cr.getTreeCellRendererComponent(
            tree, null, false, false, b, tree.getMinSelectionRow(), false);
          if (c instanceof JLabel)
            icon = ((JLabel)c).getIcon();
        }
      }
    } else {
      icon = m_node.getTableImageAt(row-m_iNodes);
    }
    // A nonzero top byte means a first column margin is set; rows without an icon then get the
    // blank placeholder.
    if (icon == null && (m_flags & ~0xFFFFFF) != 0) {
      // blank placeholder icon while a first column margin is set
      if (m_dummy == null) {
        // createImage returns null while the table is not displayable, so getGraphics throws; the
        // exception is swallowed, m_dummy stays null and creation is tried again on a later call.
        try {
          Image img = createImage(1, 1);
          Graphics g = img.getGraphics();
          if (g != null) {
            g.setColor(getBackground());
            g.fillRect(0,0,2,2);
          }
          m_dummy = new ImageIcon(img);
        } catch (Exception e) {}
      }
      icon = m_dummy;
    }
    return icon;
  }

  // the table takes the keyboard focus so that doKey gets the keys
  public boolean isFocusTraversable() {
    return true;
  }

  protected void processKeyEvent(KeyEvent e) {
    // With no node or no rows, keys are swallowed without reaching JTable.
    if (m_node == null || getRowCount() == 0) return;
    // Only key presses without an active editor or Ctrl reach doKey, with Shift only for Insert;
    // keys doKey declines go to JTable, after which check copies JTable's selection into the focus
    // cell.
    if (cellEditor == null && e.getID() == KeyEvent.KEY_PRESSED && !e.isControlDown() &&
        (!e.isShiftDown() || e.getKeyCode() == KeyEvent.VK_INSERT)) {
      if (doKey(e)) {
        moveToFocusCell();
        return;
      }
    }
    super.processKeyEvent(e);
    check();
  }

  protected void processMouseEvent(MouseEvent e) {
    // Mouse events are swallowed entirely while no node or column is shown.
    if (m_node == null || getColumnCount() < 1) return;

    int x = e.getX();
    Point p = new Point(x, e.getY());

    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      if (getUpdateOnEnterOnly())
        removeEditor();

      int row = rowAtPoint(p);
      if (row >= 0) m_iRow = row;
      int col = columnAtPoint(p);
      if (col >= 0) m_iCol = col;
      // moveToFocusCell then leaves any editor untouched; the bit is cleared again right after.
      if (getColumnClass(m_iCol) == Boolean.class) { // toggle boolean with simple click
        m_flags |= 1<<11; // keep the editor while moving the focus
      } else {
        // double click within the first column margin selects the node
        if (m_iRow < m_iNodes &&
            e.getClickCount() == 2 &&
            p.x < ((m_flags >> 24) & 255) + 3) { 
          // A double click left of the margin plus 3 pixels on a child row, e.g. x < 19 for a 16
          // pixel margin, selects that child in the explorer and skips JTable handling.
          m_node.m_explorer.setSelectedNode((ExNode)m_node.getChildAt(m_iRow));
          return;
        }
      }
      moveToFocusCell();
      m_flags &= ~(1<<11);
    }

    // Double clicks in the first view column or outside any column never reach JTable.
    if (e.getClickCount() < 2 || columnAtPoint(p) > 0) {
      super.processMouseEvent(e);
    }

    if (e.getID() == MouseEvent.MOUSE_RELEASED) {
      // On release the table takes focus and syncs the focus cell with the selection.
      if (!hasFocus()) requestFocus();
      check();
    }
  }

	protected void processMouseMotionEvent(MouseEvent e)
	{
		super.processMouseMotionEvent(e);
		// Drags move the focus cell only while no editor is active and rows exist.
		if (cellEditor != null || getRowCount() == 0) return;
		if (e.getID() == MouseEvent.MOUSE_DRAGGED)
		{
      if (m_node == null) return;
			Point p = new Point(e.getX(), e.getY());

      int row = rowAtPoint(p);
      int col = columnAtPoint(p);

      // Outside our table,
      // select one of boundary cells as approximation.
      if (col < 0) {
        // Points left of 20 pixels snap to the first column, others to the last; rows snap the
        // same way with 10 pixels at the top.
        col = p.x < 20 ? 0 : getColumnCount()-1;
        if (col < 0) col = 0;
      }

      if (row < 0) {
        row = p.y < 10 ? 0 : getRowCount()-1;
        if (row < 0) row = 0;
      }

      // moveToFocusCell runs only when the cell changes, so a drag within one cell does no work.
      if (m_iRow != row || m_iCol != col) {
        m_iRow = row;
        m_iCol = col;
        moveToFocusCell();
			}
		}
	}

  private void readObject(ObjectInputStream s)
    throws ClassNotFoundException, IOException {
    s.defaultReadObject();
    // Transient fields come back as defaults with m_node null; init0 restores the event masks, the
    // header listener, a fresh built-in model and the column model.
    init0();
  }

  /**
   * Installs an ExTableRenderer of the given type on the column.
   * A negative type removes the renderer. An existing ExTableRenderer
   * is kept unless force is set.
   */
  public void setRenderer(TableColumn c, int type, boolean force) {
    TableCellRenderer tcr = c.getCellRenderer();
    TableCellRenderer cr = null;
    if (type >= 0) {
      if (tcr instanceof ExTableRenderer && !force) return;
      // The renderer's component takes the table's current font.
      cr = new ExTableRenderer(type);
      ((ExTableRenderer)cr).getComponent().setFont(getFont());
    }
    // A negative type stores null, so JTable falls back to its class-based default renderer.
    c.setCellRenderer(cr);
  }
}
