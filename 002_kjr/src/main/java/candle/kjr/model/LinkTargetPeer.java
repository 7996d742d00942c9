package candle.kjr.model;

import java.util.Vector;

import javax.swing.JTree;

/** The object a link goes to: its view and the attributes that link expressions may use.
 */
public interface LinkTargetPeer extends Identifiable, Named {

  Object getView();

  Vector getAttributeList(Object target);

  JTree getAttributeTree(Object target);

  AttributePeer getAttribute(String moniker);
}
