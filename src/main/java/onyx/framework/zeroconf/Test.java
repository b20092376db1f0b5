/*
 * Registers a sample service through the strategy supplied by ZeroConfProvider and prints each
 * listener callback it receives. The constructor stores that strategy in a static field and
 * registers a TCP service, passing itself as listener. When serviceFound is called, it feeds the
 * found service straight into resolve, whose result arrives in serviceResolved.
 */
package onyx.framework.zeroconf;

import java.util.Enumeration;
import java.util.Hashtable;

// Registers a sample service and prints the listener callbacks
public class Test implements ZCBrowseListener, ZCRegisterListener, ZCResolveListener {

  /**
   * Set only by the constructor, so serviceFound's resolve call needs a Test to have been built
   * first.
   */
  private static IZeroConf strategy;

  public Test () {
    strategy = ZeroConfProvider.getZeroConfStrategy();
    String type = "_onyxgfx._tcp";
    Hashtable props = new Hashtable();
    props.put ("MakeReadyKey1", "value1");
    props.put ("MakeReadyKey2", "value2");
    // Advertises port 1268 with the two properties, and this instance receives the callback.
    strategy.register ("MakeReady Client", type, null, null, 1268, props, this);
  }

  public static void main (String[] args) {
    new Test();
  }

  public void operationFailed (int code) {
    System.out.println ("Failed: " + code);
  }

  public void serviceFound (String name, String type, String replyDomain) {
    System.out.println ("Found name: " + name + " type: " + type + " domain: " + replyDomain);
    // The same object also gets the serviceResolved callback.
    strategy.resolve (name, type, replyDomain, this);
  }

  public void serviceLost (String name, String type, String replyDomain) {
    System.out.println ("Lost name: " + name + " type: " + type + " domain: " + replyDomain);
  }

  public void serviceResolved (String fullName, String hostTarget, int port, Hashtable<String, String> txtData) {
    System.out.println ("Resolved: " + fullName + " host: " + hostTarget + " port: " + port);
    // A null property map prints only the summary line.
    if (txtData == null) return;
    Enumeration e = txtData.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String value = txtData.get (key);
      System.out.println ("    Property: " + key + "    Value: " + value);
    }
  }

  public void serviceRegistered (String name, String type, String replyDomain) {
    System.out.println ("Registered: " + name + " type: " + type + " domain: " + replyDomain);
  }
}
