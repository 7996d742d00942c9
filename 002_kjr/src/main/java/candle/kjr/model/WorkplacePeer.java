package candle.kjr.model;

import javax.swing.JComponent;
import javax.swing.JList;

/** The workplace as the link dialogs see it: it makes, lists, adds, replaces and removes
 *  the links of a source, and gives their sources, targets, filters, expressions and
 *  information panels.
 */
public interface WorkplacePeer {

  Identifiable getIdentifiableObject(Object obj);

  LinkSourcePeer getLinkSource(Object obj);

  LinkTargetPeer getLinkTarget(Object obj);

  FilterPeer makeFilter();

  JList getLinkList(LinkSourcePeer source);

  LinkPeer getLink(JList list, Object selected);

  void insertElementAt(JList list, Object link, int index);

  LinkPeer makeLink();

  int addLink(LinkPeer link);

  int replaceLink(LinkPeer link);

  int removeLink(LinkPeer link);

  ExpressionPeer makeExpression(Object obj);

  JComponent makeInformationPanel(String role);

  void destroyInformationPanel(JComponent panel);
}
