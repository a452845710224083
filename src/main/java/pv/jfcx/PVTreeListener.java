package pv.jfcx;

import java.util.EventListener;

/**
 *  Listener of the extended events of a JPVTree.
 *  Where an int is answered, -1 means no opinion and -2 vetoes.
 **/
public interface PVTreeListener extends EventListener {
  /** The Delete key is about to remove getNode(). **/
  public int beforeDeleteKey( PVTreeEvent e );

  /** The Delete key removed getNode(). **/
  public void afterDeleteKey( PVTreeEvent e );

  /** The Insert key is about to put getNode() into getTarget() at getIndex(): answer the index to insert at. **/
  public int beforeInsertKey( PVTreeEvent e );

  /** The Insert key put getNode() into getTarget(): false keeps the old selection. **/
  public boolean afterInsertKey( PVTreeEvent e );

  /** getNode() starts to be dragged; getIndex() holds the mouse modifiers. **/
  public int startDrag( PVTreeEvent e );

  /** getNode() is dragged over getTarget(): -2 refuses that target. **/
  public int dragOver( PVTreeEvent e );

  /** getNode() is about to be dropped onto getTarget(). **/
  public int beforeDrop( PVTreeEvent e );

  /** getNode() was dropped onto getTarget(); with Ctrl it is a copy. **/
  public void afterDrop( PVTreeEvent e );
}
