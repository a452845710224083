package pv.jfcx;

import java.util.Enumeration;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.TreeNode;

/**
 * Explorer of ExNodes: a JPVTree of the nodes beside an ExTable that shows
 * the columns and rows of the node selected in the tree.
 *
 * @see ExNode
 */
public class JPVExplorer extends JSplitPane
{
  public JPVTree m_tree;
  public ExTable m_table;
  /**
   * By default the child nodes show as rows.
   */
  int m_bits = 1; // bit 0: child nodes show as the first rows of the table

  public JPVExplorer(ExNode root) {
    super(JSplitPane.HORIZONTAL_SPLIT);
    m_tree = new JPVTree(root);
    m_table = new ExTable();
    // This comes before any node is shown, so every node already in the tree knows its explorer.
    setExplorer(root);
    // the table keeps its node while the tree has none selected:
    // the tree drops its selection when it reloads its root
    m_tree.addTreeSelectionListener(e -> {
      if (m_tree.getSelectedNode() != null)
        m_table.setNode((ExNode)m_tree.getSelectedNode());
    });
    setLeftComponent(new JScrollPane(m_tree));
    setRightComponent(new JScrollPane(m_table));
  }

  // the explorer shows the node and all its descendants
  void setExplorer(ExNode node) {
    // The depth-first enumeration includes the node itself.
    for (Enumeration e = node.depthFirstEnumeration(); e.hasMoreElements();)
      ((ExNode)e.nextElement()).m_explorer = this;
  }

  // the tree selects the table's node again, and the table shows it again when it is the node
  void fresh(TreeNode node) {
    m_tree.setSelectedNode(m_table.m_node);
    // Only the shown node is rebuilt; a change elsewhere just repaints the table.
    if (node == m_table.m_node)
      m_table.setNode(m_table.m_node);
    else
      m_table.repaint();
  }

  public boolean getShowChildrenInTable() {
    return (m_bits & 1) != 0;
  }

  public void setShowChildrenInTable(boolean b) {
    m_bits &= ~1;
    if (b) m_bits |= 1;
    // This rebuilds the shown node, so its child rows appear or go.
    fresh(m_table.m_node);
  }

  public void insertNodeAt(ExNode node, ExNode parent, int index) {
    // The new subtree learns the explorer before it enters the tree and can be shown.
    setExplorer(node);
    m_tree.insertNodeAt(node, parent, index);
    fresh(node.getParent());
  }

  public void reload(ExNode node) {
    m_tree.reload(node);
    fresh(node);
  }

  public void removeNode(ExNode node) {
    // The parent is read before removal; its child rows change, so the table refreshes if it shows
    // the parent.
    TreeNode parent = node.getParent();
    m_tree.removeNode(node);
    fresh(parent);
  }

  public void setSelectedNode(ExNode node) {
    m_tree.setSelectedNode(node);
  }
}
