package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.repository.NamedNode;
import onyx.printer.PassInfo;

/**
 * Takes PassInfo in the form of a NamedNode and outputs PassInfo objects. Also able to input
 * PassInfo objects and output a NamedNode.
 */
public abstract class PassInfoParser
{
  public static final String TAG_PASSINFO = "PassInfo";

  /**
   * Reads in the NamedNode holding PassInfo children and returns the PassInfo objects.
   * @param passInfoNode a NamedNode holding the PassInfo nodes
   * @return the PassInfo objects, placed at the index taken from each node name
   */
  public static Collection<PassInfo> load(NamedNode passInfoNode)
  {
    if(passInfoNode == null)
    {
      return null;
    }

    Collection<NamedNode> nodes = passInfoNode.getChildren();
    ArrayList<PassInfo> passes = new ArrayList<PassInfo>(nodes.size());
    for( NamedNode entry : nodes )
    {
      NamedNode node = entry;
      String name = node.getName();
      // The first four characters of the name are skipped and the rest is parsed as the list
      // index. A name like "Pass2" yields index 2, while a shorter or non-numeric name throws.
      int i = Integer.valueOf(name.substring(4, name.length()));
      String sValue = node.getAttribute("value");
      int value = 0;
      String id = node.getAttribute("id");
      if(sValue != null)
      {
        // Values are stored in hex, for example "1f" is 31. A missing value gives 0.
        value = (int) Long.parseLong(sValue, 16);
      }
      // ArrayList.add(index) needs an index no greater than the current size. Children must
      // therefore come in an order that never skips an index.
      passes.add(i, new PassInfo(name, value, id));
    }
    return passes;
  }

  /**
   * Takes a passInfo and saves the information it contains to a NamedNode representation.
   * This NamedNode node is then passed to a node. The same node can be then passed
   * repeatedly to add other PassInfo to it.
   * @param passes a List of passinfo to be saved.
   * @param node a NamedNode in which the passInfo information is to be saved on.
   */
  public static void save(Collection<PassInfo> passes, NamedNode node)
  {
    // Nothing is written for an empty collection, so no PassInfo node exists. Loading a missing
    // node returns null rather than an empty list.
    if(passes == null || passes.size() == 0 || node == null)
    {
      return;
    }

    NamedNode passInfoNode = node.createNamedNode(TAG_PASSINFO);
    NamedNode p;
    for( PassInfo pass : passes )
    {
      p = passInfoNode.createNamedNode(pass.getName());
      p.setAttribute("value", Integer.toHexString((pass.getValue())));
      p.setAttribute("id", pass.getID());
      p.addTo(passInfoNode);
    }
    passInfoNode.addTo(node);
  }
}
