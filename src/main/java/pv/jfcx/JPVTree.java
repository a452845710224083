package pv.jfcx;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import pv.util.PVBorder;
import pv.util.PVIcon;
import pv.util.PVImage;

/**
 *  Tree of PVNode objects with generated or LAF node images, custom plus/minus icons,
 *  Insert/Delete key editing and drag and drop of nodes.
 *  <pre>
 *            <b>JPVTree extended events</b>  (see PVTreeListener)
 *
 *       beforeDeleteKey, afterDeleteKey, beforeInsertKey, afterInsertKey,
 *       startDrag, dragOver, beforeDrop, afterDrop
 *
 *  example:
 *  <td align=middle><nobr>
 *  <font face=monospace color=green>&nbsp; JPVTree tree = new JPVTree();<br>
 *  &nbsp; PVNode node = new PVNode( "some node..." );<br>
 *  &nbsp; tree.addNode( node );<br>
 *  <br>
 *  &nbsp; panel.add( new JScrollPane( tree ));<br>
 *  </font></nobr></td>
 *
 *  Most of the functionality is based on querying values from PVNode objects,
 *  so all nodes of this tree are expected to be instances of PVNode.
 *  </pre>
 **/

public class JPVTree extends JTree {
  /**
   * Static, so one drag can start in one JPVTree and drop in another. It is created lazily by
   * setDragCursors. The cursor for drag state s (1..3, from configFlags bits 30-31) is m_drag[2 +
   * s].
   */
  protected static transient Object[] m_drag;          // drag data: 0=dragged node, 1=drop target, 2=drop tree, 3..5=cursors
  protected Color m_clrImg, m_clrPlus, m_clrFocB, m_clrFocF;
  protected transient Icon m_plus, m_minus;
  protected transient EventListenerList m_acts;        // event listeners

  /** index values for the various images used when painting:  0=closed, 1=open, 2=leaf, +3 if selected **/
  public final static int CLOSED=0, OPENED=1, LEAF=2, CLOSED_SEL=3, OPENED_SEL=4, LEAF_SEL=5;

 /**
  *  JPVTree extended cell renderer.
  *  <pre>
  *             <b>Renderer properties</b>
  *
  *       focusBackground    Color   this color completely overrides the default
  *       focusBorder        int     0,1=rectangle, 2=yellow focus, 4=black rectangle, 5=white inner rectangle
  *       focusForeground    Color   this color completely overrides the default
  *       hideImages         boolean do not show node images
  *
  *            <b>methods</b>
  *
  *       setBackgroundNonSelectionColor( Color clr )
  *       setBackgroundSelectionColor( Color clr )
  *       setBorderSelectionColor( Color c )
  *       setFocusBackground( Color clr )
  *       setFocusBorder( int style )
  *       setFocusBorderFull( boolean f )
  *       setFocusForeground( Color clr )
  *       setHideImages( boolean hide )
  *       setImageAt( Object obj, int index )
  *       setTextNonSelectionColor( Color clr )
  *       setTextSelectionColor( Color clr )
  *
  *  example:
  *  <td align=middle><nobr>
  *  <font face=monospace color=green>&nbsp; ((JPVTree.Renderer)tree.getCellRenderer()).setImageAt( myImage, JPVTree.CLOSED );<br>
  *  </font></nobr></td>
  **/
  public static class Renderer extends DefaultTreeCellRenderer {
    /**
     * Setters below return early while this is null, because the DefaultTreeCellRenderer
     * constructor calls them before the owner is assigned.
     */
    private final JPVTree owner; // all state of this renderer is kept in the owner tree itself
    protected transient Icon m_closed, m_open, m_leaf;   // icons for selected closed, open and leaf nodes
    protected transient boolean m_foc; 
    protected transient Color m_clr;
    protected transient int m_h;

  /**
   *  Renderer constructor.
   **/
    public Renderer( JPVTree tree ) {
      // m_h starts at 0, so getPreferredSize uses the tree's node height until a row has been
      // rendered.
      super(); owner = tree; m_foc = false; m_h = 0;
      m_clr = null; // null tells renderer color is not being overridden on this node
    }

  /**
   *  Get focusBackground. Default=selected background color.
   **/
    public Color getFocusBackground() { return owner.m_clrFocB == null ? getBackgroundSelectionColor() : owner.m_clrFocB; }
    
  /**
   *  Get focusBorder.
   **/
    public int getFocusBorder() { return owner.stateFlags & 7; }
    
  /**
   *  Get full border size.
   **/
    public boolean getFocusBorderFull() { return (owner.stateFlags & 8) != 0; }
    
  /**
   *  Get focusForeground. Default=selected foreground color.
   **/
    public Color getFocusForeground() { return owner.m_clrFocF == null ? getTextSelectionColor() : owner.m_clrFocF; }
    
  /**
   *  Get hideImages.
   **/
    public boolean getHideImages() { return (owner.stateFlags & 0x1000) != 0; }
    
  /**
   *  Get the icon stored for the specified node state.
   **/
    public Icon getImageAt( int index ) { switch( index ) { case OPENED: return openIcon; case LEAF: return leafIcon;
                                                            // Any index outside 1..5, including negatives, falls
                                                            // through to closedIcon.
                                                            case CLOSED_SEL: return m_closed; case OPENED_SEL: return m_open;
                                                            case LEAF_SEL: return m_leaf; } return closedIcon;
    }

  /**
   *  Return the node size.
   *  Adds one pixel of width and uses the node height (or the tree node height).
   **/
    public Dimension getPreferredSize() { Dimension dim = super.getPreferredSize();
                                          // m_h is -1 when the node gives no height, so the tree's
                                          // rowHeight is used. JTree treats a getRowHeight of 0 as
                                          // variable row heights and asks this renderer for each
                                          // row.
                                          dim.width++; dim.height = m_h > 0 ? m_h : owner.getNodeHeight();
                                          return dim;
    }
    
  /**
   *  Return the replaceable cell renderer.
   **/
    public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded,
                                                   boolean leaf, int row, boolean focus ) {
      // Every non-null value is cast to PVNode, so a node of any other type throws
      // ClassCastException here.
      if( value == null ) return this;
      Font f = ((PVNode)value).getFont();
      if( f == null ) f = tree.getFont(); setFont( f );
      String s = "";
      // hidden text for the first row after Shift+Alt+F1
      if( (owner.configFlags & 0x10000000) != 0 && row <= 0 ) {
        // Each character is 'A' plus one 5-bit group of the constant, lowest group first, so 11
        // groups use 55 bits.
        for( int n=0; n<11; n++ ) s += (char)( 65L + ( 16123002742581525L >> n*5 & 31 ));
      } else s = tree.convertValueToText( value, sel, expanded, leaf, row, focus );

      // The height is re-read on every call. Anything not positive is stored as -1 so
      // getPreferredSize falls back to the tree height.
      setText( s ); m_h = (m_h = ((PVNode)value).getHeight()) > 0 ? m_h : -1;
      Color c1 = null;
      // A non-null m_clr makes paint fill the text area. For unselected nodes it is the node's own
      // background and may be null, which means no fill.
      if( sel ) { m_clr = focus?getFocusBackground():getBackgroundSelectionColor();
                  c1 = focus?getFocusForeground():getTextSelectionColor(); }
      else { m_clr = ((PVNode)value).getBackground(); c1 = ((PVNode)value).getForeground(); }
      // A null node foreground falls back to the renderer's non-selection text color.
      setForeground( c1 == null ? getTextNonSelectionColor() : c1 ); m_foc = focus;
      /** set appropriate icon for selected and open state or for leaf   **/
      int n = 0; Icon icon = null;
      if( !getHideImages() ) {
        // In expandSelected mode the selected node always gets the OPENED image, even for a leaf,
        // and unselected nodes never do. A leafStyle of 0 makes leaves share the CLOSED image.
        if( sel && owner.getExpandSelected() ) n = OPENED;
        else if( leaf ) n=owner.getLeafStyle()==0 ? CLOSED : LEAF;
        else if( expanded && !owner.getExpandSelected() ) n = OPENED;
        // Adds 3 to reach the selected variant, e.g. LEAF (2) becomes LEAF_SEL (5).
        if( sel && owner.getSelectedImages() ) n += CLOSED_SEL;

        // The node's own image takes precedence, and the renderer's slot is used only when the
        // node returns null.
        if(( icon = ((PVNode)value).getImageAt(n) ) == null ) icon = getImageAt( n );
      }
      setIcon( icon );
      // Opacity follows the tree, so paint fills the whole cell only when the tree is opaque.
      setOpaque( owner.isOpaque() );
      return this;
    }
    
  /**
   *  Paint node.
   **/
    public void paint( Graphics g ) {
      int w = getWidth(), h = getHeight(), x; Icon icon;
      if( isOpaque() ) { g.setColor( getBackgroundNonSelectionColor() ); g.fillRect(0,0,w,h); }
      // Text starts 3 pixels past the icon, e.g. a 16-pixel icon gives x=19 and text at 21.
      // Without an icon x stays 1.
      x=1; if(( icon = getIcon()) != null ) { icon.paintIcon( this, g, 0, (h-icon.getIconHeight())/2 ); x += icon.getIconWidth()+2; }
            // The highlight covers only the text area, from x to the right edge and rows 1..h-1,
            // leaving the icon on the tree background.
            if( m_clr != null ) { g.setColor(m_clr); g.fillRect(x,1,w-x,h-1); }
            if( icon != null ) icon.paintIcon( this, g, 0, (h-icon.getIconHeight())/2 );
            
      g.setColor( getForeground()); Font f = getFont(); g.setFont( f );
      // Vertically centers by font size, not font metrics. With h=18 and fh=12 the baseline is
      // 3+1+10 = 14.
      int fh = f.getSize(); g.drawString( getText(), x+2, (h-fh)/2 + 1+ fh*10/12 );
      if( m_foc ) {
        /** draw the simple focus borders - black rect, white rect, yellow focus **/
        boolean full = getFocusBorderFull(); int fw = ( full ? w : w-x ) - 1; if( full ) x = 0;
        // Style 4 draws a black outer rectangle. Every other style uses the border selection color
        // for it.
        int n = getFocusBorder(); g.setColor( n==4?Color.black:getBorderSelectionColor());
        // Styles 0 and 1 stop at the single rectangle. Style 2 adds the yellow focus pattern.
        // Styles 3, 6 and 7 match no case and draw a second inner rectangle in the same color.
        g.drawRect(x,1,fw,h-2); switch( n ) { case 0: case 1: return;
                                              case 2: g.setColor(Color.yellow); PVBorder.focus( g, x,1,fw,h-2 ); return;
                                              case 4: case 5: g.setColor(n==4?getBorderSelectionColor():Color.white); }
        // For styles 4 and 5 the inner rectangle is one pixel inside the outer one and uses the
        // color chosen just above.
        g.drawRect(x+1,2,fw-2,h-4);
      }
    }

  /**
   *  Set image to use for a node state.
   *  Note: if hideImages property is true the image is cleared.
   **/
    void set( Object obj, int n, boolean persist ) {
      // Indexes outside CLOSED..LEAF_SEL are ignored silently.
      if( n < 0 || n > LEAF_SEL || owner == null ) return;
      // Marks slot n as user-set (bit 18+n, e.g. LEAF sets bit 20) so checkIcon never replaces it.
      if( persist ) owner.stateFlags |= 1 << 18 << n;
      
      // While hideImages is on, pi stays null, so every slot is cleared whatever obj is.
      Icon pi = null; if( !getHideImages()) {
        if( obj instanceof Icon ) pi = (Icon)obj;
        else if( obj instanceof Image ) pi = new ImageIcon((Image)obj);
        else if( persist ) { owner.stateFlags &= ~(1 << 18 << n ); set( null, n, false ); owner.checkIcon(n); return; } }

      switch( n ) { case CLOSED: closedIcon = pi; return;
                    case OPENED: openIcon = pi; return;
                    case LEAF: leafIcon = pi; return;
                    case CLOSED_SEL: m_closed = pi; return;
                    case OPENED_SEL: m_open = pi; return;
                    case LEAF_SEL: m_leaf = pi; return; }
    }

  /**
   *  Set background color to use when not selected.
   *  Note: a null value selects the LAF default color.
   **/
    public void setBackgroundNonSelectionColor( Color clr ) {
      if( owner == null ) return; // called by the super constructor before owner is set
      if( clr == null ) {
                     // Bit 27 records that the color comes from the LAF, so checkLAF re-reads it
                     // after a LAF change.
                     owner.stateFlags |= 1<<27;
        if(( clr = UIManager.getColor( "Tree.textBackground" )) == null )
          if(( clr = UIManager.getColor( "Tree.background" )) == null ) clr = Color.white;
      } else owner.stateFlags = owner.stateFlags & ~(1<<27) | (1<<25);
      backgroundNonSelectionColor = clr;
    }

  /**
   *  Set background color to use when selected.
   **/
    public void setBackgroundSelectionColor( Color clr ) {
      if( owner == null ) return; // called by the super constructor before owner is set
      // The LAF bit is cleared first and set again only for null.
      owner.stateFlags &= ~(1<<29);
      // Returning to the LAF color also drops the focusBackground override, so focus follows the
      // new selection color.
      if( clr == null ) { owner.stateFlags |= 1<<29; if(( clr = UIManager.getColor("Tree.selectionBackground")) == null ) clr = Color.blue; owner.m_clrFocB = null; }
      backgroundSelectionColor = clr;
    }

  /**
   *  Set border color to use when selected.
   **/
    public void setBorderSelectionColor( Color clr ) {
      if( owner == null ) return; // called by the super constructor before owner is set
      // An explicit color always turns off the full focus border (bit 3).
      owner.stateFlags &= ~(1 << 31 | 8); // ( BIT 31 and BIT 3 )
      // With null, bit 3 is set again only when the LAF asks for the focus border around the icon.
      if( clr == null ) { owner.stateFlags |= 1 << 31; if( (clr = UIManager.getColor("Tree.selectionBorderColor")) == null ) clr = Color.black;
                          Object o = UIManager.get("Tree.drawsFocusBorderAroundIcon");
                          // Only a Boolean TRUE counts; a missing or other-typed value leaves the
                          // full border off.
                          if( o instanceof Boolean && ((Boolean)o).booleanValue() ) owner.stateFlags |= 8; }
      borderSelectionColor = clr;
    }

  /**
   *  Set background color to use when renderer has focus.
   **/
    public void setFocusBackground( Color clr ) { owner.m_clrFocB = clr; }
    
  /**
   *  Set focus border style.
   *  @param style. 0,1=rectangle, 2=yellow focus, 4=black rectangle, 5=white inner rectangle
   **/
    public void setFocusBorder( int style ) { owner.stateFlags = owner.stateFlags & ~7 | style & 7; }
    
  /**
   *  Set full border size.
   **/
    public void setFocusBorderFull( boolean f ) { owner.stateFlags &= ~8; if( f ) owner.stateFlags |= 8; }
    
  /**
   *  Set foreground color to use when renderer has focus.
   **/
    public void setFocusForeground( Color clr ) { owner.m_clrFocF = clr; }
    
  /**
   *  Set hideImages flag state.
   *  If this is enabled, the renderer will not paint node images.
   **/
    public void setHideImages( boolean b ) { owner.stateFlags |= 1 << 25 | 1 << 12;
                                             // Bit 25 is forced on so checkIcon(-1) passes its
                                             // early return, then every slot that is not user-set
                                             // is regenerated or cleared.
                                             if( !b ) owner.stateFlags &= ~(1 << 12); owner.checkIcon(-1); }

  /**
   *  Set the icon to use for a node state.
   **/
    public void setImageAt( Object obj, int n ) { set( obj, n, true ); }

  /**
   *  Set text color to use when not selected.
   **/
    public void setTextNonSelectionColor( Color clr ) {
      if( owner == null ) return; // called by the super constructor before owner is set
      owner.stateFlags &= ~(1 << 28);
      if( clr == null ) { owner.stateFlags |= 1 << 28; if(( clr = UIManager.getColor( "Tree.textForeground" )) == null ) clr = Color.black; }
      textNonSelectionColor = clr;
    }

  /**
   *  Set text color to use when selected.
   **/
    public void setTextSelectionColor( Color clr ) {
      if( owner == null ) return; // called by the super constructor before owner is set
      owner.stateFlags &= ~(1 << 30);
      // As with the selection background, null also drops the focusForeground override.
      if( clr == null ) { owner.stateFlags |= 1 << 30; if(( clr = UIManager.getColor("Tree.selectionForeground")) == null ) clr = Color.white; owner.m_clrFocF = null; }
      textSelectionColor = clr;
    }
  }

  /**
   * 0xfc000821 sets bits 0, 5, 11 and 26-31: focus border style 1, leafStyle 2, LAF on, and LAF
   * font and colors.
   */
  int stateFlags = 0xfc000821;   // (0-2) focus border, (3) full focus border, (4-7) leaf style, (8) added to container, (9) expandSelected
  /**
   * 167 is 0b10100111: width field 7 and height field 5, which gives 17x13 images. Indent fields
   * of 0 mean unset, so both indents read as -1.
   */
  int configFlags = 167;         // image width-10 (0-4), image height-8 (5-8)
                     // stateFlags: (10) design time, (11) LAF, (12) hide images, (13) demo nodes, (14) no selected images, (15-17) sorting,
                     // (18-23) images set by user, (24) internal images, (25) images need refresh, (26) LAF font, (27-31) LAF colors
                     // configFlags: (10) keepMetalUI, (11) images loaded, (12-15) left indent+1, (16-20) right indent+1, (21) plusMinus set,
                     // (22-23) plusMinus style, (24) Delete key, (25) Insert key, (26) drag, (27) drop, (28) hidden text, (29) Ctrl down, (30-31) drag state

  /**
   *  Empty constructor.
   *  A new root node will be created for this tree and installed in the JTree model.
   **/
  public JPVTree() { this( null ); }

  /**
   *  Constructor with root node.
   *  @see updateUI
   **/
  public JPVTree( PVNode root ) { super(new DefaultTreeModel( root = root==null ? new PVNode("Root") : root ));
                                  // JTree's constructor calls the overridden updateUI while these
                                  // fields are still 0. They take their values only after super
                                  // returns, so updateUI runs again below with them in place.
                                  stateFlags = 0xfc000821; configFlags = 167; root.setTree( this );
                                  // Stored directly in the field. getRowHeight always reports 0,
                                  // so this value reaches the UI only through the renderer's
                                  // preferred height.
                                  rowHeight = 18;
                                  updateUI(); setFont( getFont()); }

  /**
   *  Add a node to this tree.
   **/
  public void addNode( PVNode node ) { insertNodeAt( node, null, -1 ); }

  /**
   *  Component notifies this when added to the containment heirachy.
   **/
  public void addNotify() { super.addNotify(); if( Beans.isDesignTime() ) stateFlags |= (1 << 10);
                            // Bit 8 enables checkIcon. No images are generated or fetched until
                            // the tree is in a container.
                            stateFlags |= 1 << 8; checkIcon(-1); }

  /**
   *  Register to receive various events for this tree.
   **/
  public void addPVTreeListener( PVTreeListener x ) { if( x != null )
                                                        listenerList.add( PVTreeListener.class, x ); }

  /**
   *  Checks and replaces any unset images from the defaults supplied by the LAF or with generated icons.
   *  The stateFlags integers are used here as little bit register arrays.
   *  @param index the image needing refresh. -1 means all images
   **/
  protected void checkIcon( int index ) { if(( stateFlags & 1 << 8 ) == 0 ) return;
                                          // A full pass runs only when bit 25 requests a refresh.
                                          // A single index is always checked.
                                          if( index < 0 && ( stateFlags & 1 << 25 ) == 0 ) return;
                                          for( int n=0; n<6; n++ )
                                            if( ( stateFlags & 1<<18<<n ) == 0 && ( index < 0 || n == index )) {
                                              // With keepMetalUI (bit 10) and images already
                                              // loaded (bit 11), LAF icons are not fetched again.
                                              if( getLAF_Images() ) { if( (configFlags & 3<<10) == 3<<10 ) continue;
                                                                      // n%3 maps the selected slots onto the same LAF key,
                                                                      // e.g. OPENED_SEL (4) uses "Tree.openIcon".
                                                                      String s; switch( n%3 ) { case OPENED: s="openIcon";break;
                                                                                                case LEAF: s="leafIcon";break;
                                                                                                default: s="closedIcon"; }
                                                                      ((Renderer)cellRenderer).set( UIManager.getIcon( "Tree." + s ), n, false ); }
                                              else doIcon(n);
                                              // A single-index request returns without reloading
                                              // or clearing bit 25. If that slot is user-set, the
                                              // loop ends and the full reload below runs instead.
                                              if( index >= 0 ) return; }
                                            // Reloading the model makes every row re-measured with
                                            // the new images.
                                            configFlags |= 1<<11; stateFlags &= ~(1<<25); reload();
  }
  
  /**
   *  Synchronize components to values from available images and the current LAF.
   **/
  void checkLAF() { if( getPlusMinus() > 0 && m_plus == null ) setPlusMinus( getPlusMinus() );
                    // LAF fonts and colors are not re-read when keepMetalUI and images loaded are
                    // both set.
                    if(( configFlags & 3<<10) != 3<<10 ) {
                      // The LAF font is taken from "Table.font", not a tree key.
                      if(( stateFlags & 1 << 26 ) != 0 ) setFont( UIManager.getFont("Table.font"));
                      if(( stateFlags & 1 << 27 ) != 0 ) { setBackground( UIManager.getColor( "Tree.background" ));
                                                           ((Renderer)cellRenderer).setBackgroundNonSelectionColor( null ); }
                      if(( stateFlags & 1 << 28 ) != 0 ) ((Renderer)cellRenderer).setTextNonSelectionColor( null );
                      if(( stateFlags & 1 << 29 ) != 0 ) ((Renderer)cellRenderer).setBackgroundSelectionColor( null );
                      if(( stateFlags & 1 << 30 ) != 0 ) ((Renderer)cellRenderer).setTextSelectionColor( null );
                      if(( stateFlags & 1 << 31 ) != 0 ) ((Renderer)cellRenderer).setBorderSelectionColor( null ); } // go through each color in turn...
                    // Every LAF change forces a full image refresh.
                    stateFlags |= 1 << 25; checkIcon(-1);
  }

  /**
   *  Collapse node.
   **/
  public void collapse( PVNode node ) { doNode( node, 3 ); }
  
  /**
   * Also sets the cursor on the tree currently under the mouse, so the drag cursor shows across
   * trees. m_drag must already exist.
   */
  void cursor( Cursor cur ) { setCursor( cur ); if( m_drag[2] != null ) ((Component)m_drag[2]).setCursor( cur ); }

  /**
   *  Generate a custom node icon.
   *  @param n node state: 0=closed, 1=open, 2=leaf, +3 if selected
   **/
  protected void doIcon( int n ) {
    // Decodes the packed size: width = field + 10 (10..41), height = field + 8 (8..23).
    int w = (configFlags & 31) + 10, h = (configFlags >> 5 & 15) + 8;
    // Selected slots (3..5) use a color shifted by PVImage.shift.
    Color c = getImageColor(); if( n > LEAF ) c = PVImage.shift( c, 0 );
    // Leaf styles change the width. Style 6 is square. Styles below 6 are incremented and
    // narrowed, e.g. h=13 gives w = 13 - 3 = 10.
    int style = n % 3; if( style == LEAF ) { style=getLeafStyle(); if( style == 6 ) w=h;
                           else if( style < 6 ) { style++; w=h-((h-6)/2); }
                                else { if( style > 10 ) { style-=4; w=(h<<3)/11; }
                                           else w = (h*7) >> 3;
                                       // Styles 11..15 are first lowered by 4 with w = 8h/11 (9
                                       // for h=13), and 7..10 use w = 7h/8 (11 for h=13). Results
                                       // above 8 drop by 2. An unselected leaf at 8 or below is
                                       // drawn white.
                                       if( style > 8 ) style-=2; else if( n == LEAF ) c=Color.white;
                                       if( style == 9 ) w=h-2; } }
    ((Renderer)cellRenderer).set( new PVIcon( c, w,h, style ), n, false );
  }

  /**
   *  Expand, collapse or scroll to node.
   *  @param func 0=expand, 1=select, 2=scroll, 3=collapse, 4=isExpanded
   **/
  boolean doNode( PVNode node, int func ) { if( node == null ) return false; TreePath path=null;
                                           // Any failure, including a node from another tree
                                           // (model returns null), leaves path null and makes the
                                           // call a no-op.
                                           try { path = new TreePath( model( node ).getPathToRoot( node )); } catch( Exception e ) {}
                                           // The return value is meaningful only for func 4. All
                                           // other functions return false.
                                           if( path == null ) return false;
                                           if( func == 0 ) expandPath( path );
                                           else if( func == 3 ) collapsePath( path ); // note: scrolling should be done after selection
                                           else if( func == 4 ) return isExpanded( path );
                                           else { if( func == 1 ) setSelectionPath( path ); scrollPathToVisible( path ); } return false;
  }

  /**
   *  Expand node.
   **/
  public void expand( int row ) { doNode( nodeAt( row ), 0 ); }

  /**
   *  Expand node.
   **/
  public void expand( PVNode node ) { doNode( node, 0 ); }

  /**
   *  Fill root with two levels of named nodes.
   **/
  public void fillDemoNodes() { DefaultMutableTreeNode n; int i = 0; while( i++ < 12 ) {
                                  // Only nodes 1, 4 and 5 get children: 1 and 5 get three each, 4
                                  // gets one.
                                  n = new PVNode( "Node " + i ); if( i < 8 && ( i & 2 ) == 0 ) {
                                    n.add( new PVNode( "Child " + i + "_1" )); if(( i & 1 ) != 0 ) {
                                     n.add( new PVNode( "Child " + i + "_2" )); n.add( new PVNode( "Child " + i + "_3" )); }}
                                  // Bit 13 marks demo content; reset clears it.
                                  getRoot().add( n ); } expand( getRoot() ); stateFlags |= 0x2000;
  }

  /**
   *  Fire PVTreeEvent to PVTreeListeners.
   *  @param event 0 is Delete, 1 is Delete after, 2 is Insert, 3 is Insert after, 4=drag start, 5=dragging over, 6=before drop, 7=after drop
   **/
  protected int firePVEvent( PVNode node, PVNode target, int event, int index ) { int result = event == 2 ? index : -1, r;
                                                                               Object[] listeners = listenerList.getListenerList();
                                                                               // The listener list holds class/listener pairs. It
                                                                               // is walked from the end, so the first-registered
                                                                               // listener that returns a non-default value decides.
                                                                               for( int i=listeners.length-2; i>=0; i-=2 ) {
                                                                                 if( listeners[i]==PVTreeListener.class)
                                                                                   switch( event ) { default: continue;
                                                                                                     case 0: if(( r = ((PVTreeListener)listeners[i+1]).beforeDeleteKey( new PVTreeEvent(this, node, null, 0 ))) != -1 ) result=r;
                                                                                                             continue;
                                                                                                     case 1: ((PVTreeListener)listeners[i+1]).afterDeleteKey( new PVTreeEvent(this, node, null, 0 )); continue;
                                                                                                     case 2: result=index; if(( r = ((PVTreeListener)listeners[i+1]).beforeInsertKey( new PVTreeEvent(this, node, target, index ))) != index ) result=r;
                                                                                                             continue;
                                                                                                     // Any listener returning false from afterInsertKey
                                                                                                     // turns the result into -2. Events 1 and 7 always
                                                                                                     // return -1.
                                                                                                     case 3: if( !((PVTreeListener)listeners[i+1]).afterInsertKey( new PVTreeEvent(this, node, target, index )) ) result=-2;
                                                                                                             continue;
                                                                                                     case 4: if(( r = ((PVTreeListener)listeners[i+1]).startDrag( new PVTreeEvent(this, node, null, index ))) != -1 ) result=r;
                                                                                                             continue;
                                                                                                     case 5: if(( r = ((PVTreeListener)listeners[i+1]).dragOver( new PVTreeEvent(this, node, target, index ))) != -1 ) result=r;
                                                                                                             continue;
                                                                                                     case 6: if(( r = ((PVTreeListener)listeners[i+1]).beforeDrop( new PVTreeEvent(this, node, target, index ))) != -1 ) result=r;
                                                                                                             continue;
                                                                                                     case 7: ((PVTreeListener)listeners[i+1]).afterDrop( new PVTreeEvent(this, node, target, index ));
                                                                                   }
                                                                               } return result;
  }

  /**
   *  Get icon for collapsed state.
   **/
  public Icon getCollapsedIcon() { return m_plus; }

  /**
   *  Get enableDeleteKey property.
   **/
  public boolean getEnableDeleteKey() { return ( configFlags & 1 << 24) != 0; }

  /**
   *  Get enableDrag property.
   **/
  public boolean getEnableDrag() { return (configFlags & 1 << 26 ) != 0; }

  /**
   *  Get enableDrop property.
   **/
  public boolean getEnableDrop() { return (configFlags & 1 << 27 ) != 0; }

  /**
   *  Get enableInsertKey property.
   **/
  public boolean getEnableInsertKey() { return (configFlags & 1 << 25 ) != 0; }

  /**
   *  Get expandSelected flag.
   **/
  public boolean getExpandSelected() { return ( stateFlags & 1 << 9 ) != 0; }

  /**
   *  Get icon for expanded state.
   **/
  public Icon getExpandedIcon() { return m_minus; }

  /**
   *  Get imageColor property.
   **/
  public Color getImageColor() { return m_clrImg == null ? new Color( 0xCCDD66 ) : m_clrImg; }

  /**
   *  Get image size.
   *  @see setImageSize
   **/
  public Dimension getImageSize() { return new Dimension( (configFlags & 31) + 10, (configFlags >> 5 & 15) + 8 ); }

  /**
   *  Return if using Metal LAF UI.
   **/
  public boolean getKeepMetalUI() { return (configFlags & 1 << 10 ) != 0; }

  /**
   *  Get the LAF property.
   **/
  public boolean getLAF() { return (stateFlags & 1 << 11 ) != 0; }

  /**
   *  Get the lafImages property (use LAF images or internal icons).
   **/
  public boolean getLAF_Images() { return (stateFlags & 1 << 24 ) == 0; }

  /**
   *  Get leafStyle property.
   **/
  public int getLeafStyle() { return stateFlags >> 4 & 15; }

  /**
   *  Get left child indent.
   **/
  public int getLeftChildIndent() { return (configFlags >> 12 & 15) - 1; }

  /**
   *  Return node hight.
   **/
  public int getNodeHeight() { return rowHeight; }

  /**
   *  Get plusMinus property.
   *  Note: returns -1 if the property has not been set.
   **/
  public int getPlusMinus() { return ( configFlags & 1 << 21 ) == 0 ? -1 : configFlags >> 22 & 3; }

  /**
   *  Get plusMinusColor property.
   **/
  public Color getPlusMinusColor() { return m_clrPlus == null ? Color.white : m_clrPlus; }

  /**
   *  Get right child indent.
   **/
  public int getRightChildIndent() { return (configFlags >> 16 & 31) - 1; }

  /**
   *  Return the root node of this tree.
   **/
  public PVNode getRoot() { return (PVNode)getModel().getRoot(); }

  /**
   *  Always returns 0; the node height is available from getNodeHeight().
   **/
  public int getRowHeight() { return 0; }

  /**
   *  Get selectedImages property.
   **/
  public boolean getSelectedImages() { return ( stateFlags & 1 << 14 ) == 0; }

  /**
   *  Return which node is selected.
   **/
  public PVNode getSelectedNode() { TreePath p = getSelectionPath(); return p == null ? null : (PVNode)p.getLastPathComponent(); }

  /**
   *  Get sorting order.
   *  @returns 0=none, 1=ascending, 2=descending
   **/
  public int getSorting() { int n = stateFlags >> 15 & 7; return n < 4 ? 0 : 1 + ( n & 3 ); }

  /**
   *  Insert a node at the given index.
   *  @param node specifies the node to insert.
   *  @param parent optional specification of parent node.
   *  @param index in parent nodes child list, or -1 to append.
   **/
  public void insertNodeAt( PVNode node, PVNode parent, int index ) { if( node == null ) return;
                                                                      if( parent == null ) parent = getRoot();
                                                                      // A negative or too large index appends.
                                                                      if( index < 0 || index > parent.getChildCount() ) index = parent.getChildCount();
                                                                      DefaultTreeModel jtm = model(parent);
                                                                      if( jtm == null ) return;
                                                                      jtm.insertNodeInto( node, parent, index );
                                                                      // The reload fires a structure change for the parent
                                                                      // after the insert event.
                                                                      jtm.reload( parent );
  }

  /**
   *  Return if node is expanded.
   **/
  public boolean isExpanded( PVNode node ) { return doNode( node, 4 ); }

  /**
   *  Overrides isPathEditable.
   **/
  public boolean isPathEditable( TreePath path ) { if( path == null ) return false;
                                                   // Bits 30-31 are non-zero only while a drag has
                                                   // started.
                                                   if(( configFlags & 3 << 30 ) != 0 ) return false; // no label editing while dragging
                                                   // The last path component is cast to PVNode, so
                                                   // other node types throw here.
                                                   if( !((PVNode)path.getLastPathComponent()).isEditableTreeLabel() ) return false;
                                                   return super.isPathEditable( path );
  }
  
  private void killDrag() { Cursor cur = Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ); if( getCursor() != cur ) cursor(cur);
                            // Only the dragged node and the state are cleared. The target and the
                            // tree under the mouse are kept.
                            m_drag[0] = null; configFlags &= 0x3fffffff; // clear the drag state bits
  }

  /**
   *  Get DefaultTreeModel associated with a node.
   **/
  DefaultTreeModel model( PVNode node ) { return node == null ? null : ( node.getTree() == this
                                                                        && getModel() instanceof DefaultTreeModel ? (DefaultTreeModel)getModel() : null );
  }

  /**
   *  Return node at row index.
   **/
  public PVNode nodeAt( int row ) { TreePath path = getPathForRow( row ); return path == null ? null : (PVNode)path.getLastPathComponent(); }

  /**
   *  Return node at position.
   **/
  public PVNode nodeAtPoint( Point pt ) { Object obj = null; TreePath path = getPathForLocation( pt.x, pt.y );
                                          return path == null || !((obj = path.getLastPathComponent()) instanceof PVNode ) ? null : (PVNode)obj;
  }

  /**
   *  Refresh images and paint; reinstalls the renderer if it has been replaced.
   **/
  public void paint( Graphics g ) { checkIcon(-1); if( g == null ) return;
                                    if( !( cellRenderer instanceof Renderer )) setCellRenderer( null ); else super.paint( g ); }

  /**
   *  Handle the Delete and Insert keys.
   **/
  protected void processKeyEvent( KeyEvent e ) { super.processKeyEvent( e ); if( !isEditable() || !isEnabled() ) return;
                                                 int code = e.getKeyCode(), ID = e.getID();

                                                 /** track the Ctrl key state while dragging   **/
                                                 if( code == KeyEvent.VK_CONTROL && m_drag != null ) { if( ID == KeyEvent.KEY_RELEASED ) configFlags &= 0xdfffffff;
                                                                                      else { if(( configFlags & 1 << 29 ) != 0 ) return; configFlags |= 1 << 29; }
                                                                                      // Clearing the target makes the next motion
                                                                                      // re-evaluate the target and cursor, since an
                                                                                      // unchanged target is otherwise skipped.
                                                                                      m_drag[1] = null; }
                                                 if( ID != KeyEvent.KEY_PRESSED ) return;

                                                 PVNode x = getSelectedNode(); int state, index;
                                                 switch( code ) {
                                                 // The modifiers must be exactly Shift+Alt. The
                                                 // repaint happens for any F1.
                                                 case KeyEvent.VK_F1: if( e.getModifiers() == (InputEvent.SHIFT_MASK | InputEvent.ALT_MASK) ) configFlags |= 0x10000000; // modifier flag bit 28
                                                           repaint(); return;
                                                 case KeyEvent.VK_DELETE: if( !getEnableDeleteKey() ) return;
                                                           // With no selection, node is null: the events still
                                                           // fire and removeNode does nothing.
                                                           if( firePVEvent( x, null, 0, -1 ) == -2 ) return; // task 0 (before) - if vetoed then leave data as is
                                                           removeNode( x ); firePVEvent( x, null, 1, -1 ); // task 1 (after)

                                                           return;
                                                 case KeyEvent.VK_INSERT: if( !getEnableInsertKey() ) return; index = -1; PVNode y = x, y0 = x;
                                                           // With no modifiers the new node becomes a sibling
                                                           // placed before the selection. With modifiers it is
                                                           // appended to the selection. With no selection or
                                                           // the root selected, it is appended to the root.
                                                           if( x != null && x != getRoot() ) { if( e.getModifiers() == 0 ) {
                                                                                                 index = (x = (PVNode)x.getParent()).getIndex(y); } }
                                                           else x = getRoot(); y = new PVNode( "New Node" );
                                                           // Listeners may return a different index. The
                                                           // returned value is then clamped by insertNodeAt.
                                                           if( (index = firePVEvent( y, x, 2, index )) == -2 ) return; // task 2 (before) - change index or veto by returning -2
                                                           insertNodeAt( y, x, index ); state = firePVEvent( y, x, 3, index ); // task 3 (after) - last chance to veto
                                                           // The node stays inserted either way; -2 only
                                                           // restores the previous selection, which may be
                                                           // null.
                                                           setSelectedNode( (state!= -2) ? y : y0 ); return; }
  }

  /**
   *  Manage the tree cursor during the dragging and dropping of nodes.
   **/
  protected void processMouseEvent( MouseEvent e ) { super.processMouseEvent( e );
                                                     if( !isEnabled() || e == null || !isEditable() ) return;
                                                     // The shared drag array is created with the default
                                                     // cursors on first use.
                                                     if( m_drag == null ) setDragCursors( null, null, null );

                                                     Point pt; PVNode x; TreePath path; switch( e.getID() ) {
                                                       case MouseEvent.MOUSE_ENTERED:
                                                                 // A tree becomes the drop tree only if it accepts
                                                                 // drops.
                                                                 m_drag[2] = getEnableDrop() ? this : null; return;
                                                       case MouseEvent.MOUSE_EXITED:
                                                                 m_drag[2] = null; return;
                                                       case MouseEvent.MOUSE_PRESSED:
                                                                 pt = e.getPoint(); x = null; if(( path = getPathForLocation( pt.x, pt.y )) != null ) x = (PVNode)path.getLastPathComponent();
                                                                 if( x != null && SwingUtilities.isLeftMouseButton(e) ) {
                                                                   // A press within 13 pixels of the row's left edge on
                                                                   // a node with m_but toggles that node and does not
                                                                   // start a drag.
                                                                   if( x.m_but != null && pt.x < getPathBounds( path ).x+13 ) {
                                                                     // The selection event lets listeners see the toggled
                                                                     // node. An isNew value of false means the selection
                                                                     // itself did not change.
                                                                     if( x.toggle() ) { fireValueChanged( new TreeSelectionEvent( this, path, false, null, null ));
                                                                                        if( x == getSelectedNode() ) repaint(); }
                                                                   } else { configFlags &= 0xefffffff;
                                                                            // The drag is armed with state 0. The start event
                                                                            // fires on the first drag motion.
                                                                            if( getEnableDrag() ) { m_drag[0] = x; m_drag[1] = null; configFlags &= 0x3fffffff; }
                                                                          }

                                                                 } break;
                                                       case MouseEvent.MOUSE_RELEASED:
                                                                 // A drop needs a target and the left button. Every
                                                                 // release ends the drag.
                                                                 if( m_drag[0] != null ) { if( m_drag[1] != null && SwingUtilities.isLeftMouseButton(e) ) {
                                                                                             x = (PVNode)m_drag[0]; PVNode p=(PVNode)m_drag[1], z; JPVTree t=p.getTree();
                                                                                             // Keeps the four low modifier masks (Shift, Ctrl,
                                                                                             // Meta, Alt).
                                                                                             int ctrl = e.getModifiers() & 15;
                                                                                             if( t != null && firePVEvent( x, p, 6, ctrl ) != -2 ) { // task 6 (before) - veto by returning -2
                                                                                             // Ctrl copies a clone. Otherwise the node is moved,
                                                                                             // removed from its source before insertion.
                                                                                             if( (ctrl & InputEvent.CTRL_MASK) != 0 ) { z = (PVNode)x.clone(); } else { z = x; removeNode(x); }
                                                                                             // The node is always inserted as the first child of
                                                                                             // the target, in the target's tree.
                                                                                             t.insertNodeAt( z, p, 0 ); t.setSelectedNode(z);
                                                                                             firePVEvent( z, p, 7, ctrl ); // task 7 (after)
                                                                                             }
                                                                                           }
                                                                                          killDrag(); } return;
                                                     }
  }

  /**
   *  Track node dragging and update the drag cursor.
   **/
  protected void processMouseMotionEvent( MouseEvent e ) { super.processMouseMotionEvent( e );
                                                           if( !isEnabled() || e == null
                                                               || !isEditable() ) return;
                                                           if( m_drag == null ) setDragCursors( null, null, null );
                                                           // MOUSE_MOVED arrives only with no button held, so
                                                           // any such move cancels the drag.
                                                           if( e.getID() == MouseEvent.MOUSE_MOVED ) killDrag(); // mouse moved without a button: cancel any drag
                                                           if( m_drag[0] == null ) return;  // no drag in progress
                                                           PVNode x = null; if( m_drag[2] != null ) { Point pt = e.getPoint(); x = nodeAtPoint(pt);

                                                                                                      // If no node is under the mouse here, the point is
                                                                                                      // converted into the other tree when that tree is
                                                                                                      // editable.
                                                                                                      if( x == null && m_drag[2] != this && ((JPVTree)m_drag[2]).isEditable() ) {
                                                                                                        pt = SwingUtilities.convertPoint( this, pt, (JPVTree)m_drag[2] );
                                                                                                        x = ((JPVTree)m_drag[2]).nodeAtPoint( pt ); }

                                                                                                      // An unchanged target returns early to avoid
                                                                                                      // repeated dragOver events.
                                                                                                      if( x == m_drag[1] ) return; }
                                                           boolean state = x != null && x != m_drag[0];
                                                           int ctrl = e.getModifiers() & 15, temp;
                                                           // A node cannot be dropped on itself or on its own
                                                           // descendant.
                                                           if( state ) state = !x.isNodeAncestor( (PVNode)m_drag[0] ); // prevent dropping nodes onto their own children
                                                           if(( configFlags & 3<<30 ) == 0 ) { if( firePVEvent( (PVNode)m_drag[0], null, 4, ctrl ) == -2 ) { // task 4 (start)
                                                                                                 // The first motion fires startDrag; a veto cancels
                                                                                                 // the drag. Otherwise it enters state 1 with the
                                                                                                 // begin cursor and does not evaluate a target on
                                                                                                 // this move.
                                                                                                 m_drag[0]= null; return; } configFlags |= 1 << 30; cursor( (Cursor)m_drag[3]); return; }
                                                           if( state ) { if( firePVEvent( (PVNode)m_drag[0], x, 5, ctrl ) == -2 ) state=false; else m_drag[1] = x; }
                                                           if( !state ) m_drag[1] = null;
                                                           // Target without Ctrl gives state 2 (1<<31), with
                                                           // Ctrl state 3 (3<<30), no target state 1.
                                                           // (1<<31)>>30 is -2, and -2 & 3 = 2.
                                                           temp = state ? (ctrl & InputEvent.CTRL_MASK) == 0 ? 1<<31 : 3<<30 : 1<<30; if( (configFlags & 3<<30) == temp ) return;
                                                           // The low 30 bits are preserved. The cursor changes
                                                           // only when the state changes.
                                                           configFlags = configFlags & 0x3fffffff | temp; cursor( (Cursor)m_drag[2 + (temp>>30 & 3 )]);
  }

  /**
   *  Custom de-serializer.
   *  Marks the images for refresh and updates the UI after reading.
   **/
  private void readObject( ObjectInputStream s ) throws ClassNotFoundException, IOException {
                                                   // Transient icons and renderer state are gone after
                                                   // reading, so images are marked for refresh and the
                                                   // UI is rebuilt.
                                                   s.defaultReadObject(); stateFlags |= 0x2000000; updateUI(); }

  /**
   *  Reload tree model.
   *  @see reload( node )
   **/
  public void reload() { reload( getRoot() ); }

  /**
   *  Reload node in tree model.
   **/
  public void reload( PVNode node ) { DefaultTreeModel jtm = model(node); if( jtm != null ) jtm.reload( node ); }

  /**
   *  Remove a node from the tree.
   *  Note: this will set a new selected node if the one being removed is the current selection.
   **/
  public void removeNode( PVNode node ) { if( node == getRoot() || node == null ) return;
                                          DefaultTreeModel jtm = model(node);
                                          if( jtm == null ) return;
                                          PVNode x = getSelectedNode();
                                          // If the selection lies inside the removed subtree, it
                                          // moves to the previous sibling, else the next sibling,
                                          // else the parent.
                                          if( node.isNodeDescendant(x) ) x = node;
                                          if( x == node ) { x = (PVNode)node.getPreviousSibling();
                                                            if( x == null ) x = (PVNode)node.getNextSibling();
                                                            if( x == null ) x = (PVNode)node.getParent(); }

                                          // The new selection is applied after removal, so
                                          // listeners never see a removed node selected.
                                          jtm.removeNodeFromParent( node ); if( x != null ) setSelectedNode(x);
                                          jtm.nodeChanged( node.getParent() );
  }

  /**
   *  Unregister to receive various events for this tree.
   **/
  public void removePVTreeListener( PVTreeListener x ) { if( x != null )
                                                           listenerList.remove( PVTreeListener.class, x ); }

  /**
   *  Reset tree.
   **/
  public void reset() { getRoot().removeAllChildren(); reload(); stateFlags &= ~0x2000; }

  /**
   *  Scroll to node into view without changing selection state.
   **/
  public void scroll( PVNode node ) { doNode( node, 2 ); }

  /**
   *  Also sets the renderer's background color for unselected nodes.
   **/
  public void setBackground( Color clr ) { stateFlags |= 0x2000000; if( cellRenderer != null )
                                             ((Renderer)cellRenderer).setBackgroundNonSelectionColor( clr );
                                           super.setBackground( clr ); }

  /**
   *  Set the cell editor.
   **/
  public void setCellEditor( TreeCellEditor ce ) { if( cellEditor != null ) return;
                                                   // Only one editor is ever installed and the argument
                                                   // is ignored. Its font always follows the renderer's
                                                   // current font.
                                                   super.setCellEditor( new DefaultTreeCellEditor( this, (Renderer)cellRenderer ) {
                                                                                                        public void setFont( Font x ) { super.setFont( this.renderer.getFont()); }
                                                                                   });
  }
  
  /**
   *  Set the cell renderer.
   **/
  public void setCellRenderer( TreeCellRenderer r ) { if( cellRenderer != null ) { if( cellRenderer == r || !(r instanceof Renderer)) return; }
                                                      else if( !(r instanceof Renderer)) r = new Renderer( this );

                                                      // The editor is wrapped around the renderer, so it
                                                      // must be created after the renderer is set.
                                                      super.setCellRenderer( r ); if( cellEditor == null ) setCellEditor(null); // install the editor once
  }

  /**
   *  Set icon for collapsed state.
   **/
  public void setCollapsedIcon( Icon x ) { m_plus = x; updateUI(); }

  /**
   *  Set the cursors used while dragging nodes.
   *  A null Cursor selects the internal default for the element.
   **/
  public void setDragCursors( Cursor begin, Cursor inside, Cursor outside ) { if( m_drag == null ) m_drag = new Object[6];
                                                                             m_drag[3] = begin == null ? Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) : begin;
                                                                             m_drag[4] = inside == null ? Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) : inside;
                                                                             m_drag[5] = outside == null ? Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) : outside; }

  /**
   *  Enable the Delete key.
   **/
  public void setEnableDeleteKey( boolean f ) { configFlags &= 0xfeffffff; if( f ) { configFlags |= 1 << 24; setEditable(true); } }

  /**
   *  Enable node dragging.
   **/
  public void setEnableDrag( boolean f ) { configFlags &= 0xfbffffff; if( f ) { configFlags |= 1 << 26; setEditable(true); } }

  /**
   *  Enable dropping of other nodes onto this node.
   **/
  public void setEnableDrop( boolean f ) { configFlags &= 0xf7ffffff; if( f ) { configFlags |= 1 << 27; setEditable(true); } }

  /**
   *  Enable the Insert key.
   **/
  public void setEnableInsertKey( boolean f ) { configFlags &= 0xfdffffff; if( f ) { configFlags |= 1 << 25; setEditable(true); } }

  /**
   *  Modify expanded tree style.
   *  By default, expanded nodes are shown with opened images. If this setting is true
   *  then nodes are shown with opened images only when selected.
   **/
  public void setExpandSelected( boolean f ) { stateFlags &= ~0x200; if( f ) stateFlags |= 0x200; }

  /**
   *  Set icon for expanded state.
   **/
  public void setExpandedIcon( Icon x ) { m_minus = x; updateUI(); }

  /**
   *  Also sets the renderer's text color for unselected nodes.
   **/
  public void setForeground( Color clr ) { if( cellRenderer != null ) ((Renderer)cellRenderer).setTextNonSelectionColor( clr );
                                           super.setForeground( clr ); }

  /**
   *  Set which color is used for the custom icons.
   **/
  public void setImageColor( Color clr ) { stateFlags |= 0x2000000; m_clrImg = clr; }

  /**
   *  Set the size of the generated node images.
   *  @see doIcon
   **/
  public void setImageSize( Dimension size ) { int w = size.width - 10, h = size.height - 8;
                                               // Widths below 10 become 17, not 10, and heights
                                               // below 8 become 13. Fields clamp at 31 and 15, so
                                               // the largest size is 41x23.
                                               if( w < 0 ) w = 7; else if( w > 31 ) w = 31;
                                               if( h < 0 ) h = 5; else if( h > 15 ) h = 15;
                                               // Width goes in bits 0-4 and height in bits 5-8. The
                                               // rest of configFlags is kept.
                                               configFlags = configFlags & ~0x1ff | w | h << 5;
                                               stateFlags |= 0x2000000; }

  /**
   *  Keep the MetalTreeUI installed for this tree.
   **/
  public void setKeepMetalUI( boolean f ) { configFlags &= ~0x400; if( f ) configFlags |= 1 << 10; }

  /**
   *  Set the LAF property.
   **/
  public void setLAF( boolean f ) { stateFlags &= ~(1 << 11); if( f ) stateFlags |= 1 << 11; }

  /**
   *  Specifies whether LAF images or internally generated images are used.
   *  @see #getLAF_Images
   **/
  public void setLAF_Images( boolean f ) { stateFlags |= 3 << 24; if( f ) stateFlags &= 0xfcffffff; checkLAF(); }

  /**
   *  Set leafStyle property.
   *  @param style. leaf image style (0..15).
   *  @see getLeafStyle()
   **/
  public void setLeafStyle( int style ) { stateFlags = stateFlags & ~(15 << 4) | (style &= 15) << 4 |
                                                      0x2000000; }

  /**
   *  Over-ridden to remember indent spec.
   *  @see setRightChildIndent
   **/
  public void setLeftChildIndent( int indent ) { configFlags = ( configFlags & 0xffff0fff ) | (indent+1 & 15) << 12; updateUI(); }

  /**
   *  Set the style of the expand/collapse icons.
   *  @param state -1=default, 0=none, 1..3=generated icon styles
   **/
  public void setPlusMinus( int state ) { configFlags &= 0xff1fffff; m_plus = m_minus = null;
                                // -1 only clears the style and icons. 0 records "none", so setUI
                                // installs null icons.
                                if( state >= 0 ) configFlags |= 1 << 21 | (state&=3 )<<22;
                                // Style 1 gives 8x8 icons with styles 10/11. Style 2 gives 12x12
                                // and style 3 gives 14x14, both with styles 12/13. The minus icon
                                // gets the lower number.
                                if( state > 0 ) { int w = 8, t; if( state < 2 ) t = 10; else { w = state == 3 ? 14 : 12; t = 12; }
                                                  m_minus = new PVIcon( getPlusMinusColor(), w,w, t++ ); m_plus = new PVIcon( getPlusMinusColor(), w,w, t ); }
                                updateUI(); }
  
  /**
   *  Set the color used to draw plus, minus or circle outline.
   **/
  public void setPlusMinusColor( Color clr ) { m_clrPlus = clr; setPlusMinus( getPlusMinus() ); }

  /**
   *  Over-ridden to remember indent spec.
   *  @see setLeftChildIndent
   **/
  public void setRightChildIndent( int indent ) { configFlags = (configFlags & 0xffe0ffff) | (indent+1 & 31) << 16; updateUI(); }

  /**
   *  Set node height.
   *  Note: this replaces the standard behaviour; values below 4 are ignored.
   **/
  public void setRowHeight( int n ) { if( n > 3 ) rowHeight = n; }

  /**
   *  Set selectedImages property (use distinct images when selected).
   **/
  public void setSelectedImages( boolean f ) { stateFlags |= 1 << 14; if( f ) stateFlags &= ~(1 << 14); }

  /**
   *  Set the selected node.
   **/
  public void setSelectedNode( int row ) { doNode( nodeAt(row), 1 ); }

  /**
   *  Set the selected node.
   **/
  public void setSelectedNode( PVNode node ) { doNode( node, 1 ); }

  /**
   *  Set sorting order for nodes in the whole tree.
   *  @param order : 0=none, otherwise a sorting mode.
   **/
  public void setSorting( int order ) { stateFlags &= ~0x38000; if( order-- < 1 ) return;
                                        // Orders 1..4 store fields 4..7 (bit 17 plus order-1), so
                                        // getSorting returns 1..4. Order 5 stores the same field
                                        // as order 3.
                                        stateFlags |= 0x20000 | ( order&1 ) << 15; if( order > 1 ) stateFlags |= 0x10000;
                                        // The model must be a DefaultTreeModel, or the cast below
                                        // throws.
                                        getRoot().sortDescendants();
                                        ((DefaultTreeModel)getModel()).nodeStructureChanged( getRoot() ); }

  /**
   *  Install new TreeUI.
   *  Reapplies the custom expand/collapse icons and child indents.
   *  @see setKeepMetalUI
   **/
  public void setUI( TreeUI ui ) {
    // With keepMetalUI, a non-Metal UI is refused once a UI exists. On first install it is
    // replaced by a MetalTreeUI.
    if( getKeepMetalUI()) { if( !( ui instanceof MetalTreeUI )) { if( getUI() != null ) return;
                                                                  ui = new MetalTreeUI(); }
                            else configFlags &= ~(1 << 11 ); }
    // With no custom icons, indents or plus/minus style, the UI keeps its own defaults.
    super.setUI( ui ); if( m_plus == null && m_minus == null && getLeftChildIndent() == -1
                           && getRightChildIndent() == -1 && getPlusMinus() < 0 ) return;
    if( ui instanceof BasicTreeUI ) {
      // Style 0 installs null icons even when m_plus is null, which hides the expand handles.
      if( m_plus != null || getPlusMinus() == 0 ) ((BasicTreeUI)ui).setCollapsedIcon( m_plus);
      if( m_minus != null || getPlusMinus() == 0 ) ((BasicTreeUI)ui).setExpandedIcon( m_minus );
      if( getLeftChildIndent() != -1 ) ((BasicTreeUI)ui).setLeftChildIndent( getLeftChildIndent());
      if( getRightChildIndent() != -1 ) ((BasicTreeUI)ui).setRightChildIndent( getRightChildIndent());
      else if( getLeftChildIndent() == -1 ) ((BasicTreeUI)ui).setLeftChildIndent(((BasicTreeUI)ui).getLeftChildIndent()); }
  }

  /**
   *  Let the UIDelegate handle its own business.
   **/
  public void updateUI() { if(( stateFlags & 3 << 10 ) == 3 << 10 ) stateFlags |= 0xfc000000; if( !(cellRenderer instanceof Renderer )) setCellRenderer( new Renderer(this) );
                           // Events are enabled explicitly so the process*Event overrides receive
                           // mouse input even with no listeners registered.
                           super.updateUI(); checkLAF(); if( getFont() == null ) setFont( new Font( "SansSerif", Font.PLAIN, 12 )); enableEvents( AWTEvent.MOUSE_MOTION_EVENT_MASK|AWTEvent.MOUSE_EVENT_MASK ); }
}
