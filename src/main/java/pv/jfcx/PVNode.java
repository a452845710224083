package pv.jfcx;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import pv.util.PVIcon;

/**
 *  Node of a JPVTree.
 *  Its own font, colors, height and images come before the tree's; null or 0 leaves the tree's.
 *  The root node holds the tree.
 **/
public class PVNode extends DefaultMutableTreeNode {
  /** state of the node's check button, null for a plain node **/
  public Boolean m_but;
  protected Font m_font;
  protected Color m_clrB, m_clrF;
  protected Icon[] m_img;                 // images by state, JPVTree.CLOSED to LEAF_SEL
  protected JPVTree m_tree;               // set on the root only
  int m_bits = 0;                         // (0-15) height, (16) label not editable
  static final Icon[] m_check = { new PVIcon( Color.darkGray, 13, 13, 14 ), new PVIcon( Color.darkGray, 13, 13, 15 ) };

  /**
   *  Constructor with the node text.
   **/
  public PVNode( Object text ) { super( text ); }

  /**
   *  A copy of the node, without parent and children, with its own array of images.
   **/
  public Object clone() { PVNode n = (PVNode)super.clone(); if( m_img != null ) n.m_img = m_img.clone(); return n; }

  /**
   *  Compare two values: nulls first, values of one Comparable class as they compare, others by text.
   **/
  static int compare( Object a, Object b, boolean bIgnoreCase ) {
    if( a == null || b == null ) return a == b ? 0 : a == null ? -1 : 1;
    if( a.getClass() == b.getClass() && a instanceof Comparable && !( a instanceof String )) return ((Comparable)a).compareTo( b );
    return bIgnoreCase ? a.toString().compareToIgnoreCase( b.toString()) : a.toString().compareTo( b.toString());
  }

  public Color getBackground() { return m_clrB; }

  public Font getFont() { return m_font; }

  public Color getForeground() { return m_clrF; }

  /**
   *  Get the node height, 0 for the tree's.
   **/
  public int getHeight() { return m_bits & 0xffff; }

  /**
   *  Get the node's own image for a state (JPVTree.CLOSED to LEAF_SEL), null for the tree's.
   *  A node with a check button shows the check box instead.
   **/
  public Icon getImageAt( int state ) { if( m_but != null ) return m_check[m_but.booleanValue() ? 1 : 0];
                                        return m_img == null || state < 0 || state > 5 ? null : m_img[state]; }

  /**
   *  Get the tree of this node, which its root holds.
   **/
  public JPVTree getTree() { return ((PVNode)getRoot()).m_tree; }

  public boolean isEditableTreeLabel() { return ( m_bits & 1 << 16 ) == 0; }

  public void setBackground( Color clr ) { m_clrB = clr; }

  public void setEditableTreeLabel( boolean f ) { m_bits |= 1 << 16; if( f ) m_bits &= ~(1 << 16); }

  public void setFont( Font f ) { m_font = f; }

  public void setForeground( Color clr ) { m_clrF = clr; }

  public void setHeight( int h ) { m_bits = m_bits & ~0xffff | h & 0xffff; }

  /**
   *  Set the node's own image for a state, an Icon or an Image; anything else clears it.
   **/
  public void setImageAt( Object obj, int state ) { if( state < 0 || state > 5 ) return; if( m_img == null ) m_img = new Icon[6];
                                                    m_img[state] = obj instanceof Icon ? (Icon)obj : obj instanceof Image ? new ImageIcon((Image)obj) : null; }

  /**
   *  Set the tree; called on the root by JPVTree.
   **/
  public void setTree( JPVTree tree ) { m_tree = tree; }

  /**
   *  Sort the children by text, all the way down, as getTree().getSorting() says.
   **/
  public void sortDescendants() { JPVTree t = getTree(); int n = t == null ? 0 : t.getSorting(); if( n == 0 ) return;
                                  int sign = ( n & 1 ) == 0 ? -1 : 1; boolean bIgnoreCase = n > 2;
                                  sort( (a, b) -> sign * compare( a.toString(), b.toString(), bIgnoreCase )); }

  void sort( Comparator c ) { if( children == null ) return; children.sort( c );
                              for( Object o : children ) ((PVNode)o).sort( c ); }

  /**
   *  Flip the check button.
   **/
  public boolean toggle() { m_but = Boolean.valueOf( !Boolean.TRUE.equals( m_but )); return true; }
}
