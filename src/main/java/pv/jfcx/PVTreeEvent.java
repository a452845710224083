package pv.jfcx;

import java.util.EventObject;

/**
 *  Event of a JPVTree sent to PVTreeListeners.
 **/
public class PVTreeEvent extends EventObject {
  protected PVNode m_node, m_target;
  protected int m_index;

  public PVTreeEvent( JPVTree source, PVNode node, PVNode target, int index ) { super( source );
                                                                               m_node = node; m_target = target; m_index = index; }

  /** The node the event is about. **/
  public PVNode getNode() { return m_node; }

  /** The node that receives it: the insert parent or the drop target. **/
  public PVNode getTarget() { return m_target; }

  /** The insert index; for drags, the mouse modifiers. **/
  public int getIndex() { return m_index; }
}
