package onyx.core.printer;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.AbstractActiveObjectMethod;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;

public final class PluggablePrintService implements IPrintService
{

   /**
    * All public methods go through this delegate, so service state is changed only on the active
    * object thread.
    */
   private final IActiveObjectDelegate activeDelegate =
      ActiveObjectDelegate.getActiveDelegate();
   
   // The main threads we use for running the service.
   private Worker producer, consumer;

   // Plugin we're using to print
   private IServicePlugin plugin;

   /**
    * The part of a print service that knows how to print: it is set up with a request and then
    * hands out the producer and the consumer of the print data.
    */
   public static interface IServicePlugin
   {
      /** Sets the plugin up for the request. */
      public void initialize(PrintServiceRequest request);

      /** @return the work that produces the print data */
      public IWorkMessage getProducer();

      /** @return the work that sends the print data to the printer */
      public IWorkMessage getConsumer();

      /** Cancels the print. */
      public void cancel();
   }

   /**
    * Creates a new PluggablePrintService with the given plugin.
    * 
    * @param plugin the plugin with which this service should operate.
    */
   public PluggablePrintService(IServicePlugin plugin)
   {
      /*
       * We keep a reference to the plugin because its producer and consumer
       * are only requested once a request with a Printable arrives.
       */
      this.plugin = plugin;
   }//End constructor

   /**
    * Starts the supply and consumption threads. These both take all their
    * information from the plugin that this class sets up.
    */
   @Override
   public final void doService(PrintServiceRequest aRequest)
   {
      /*
       * If the call was queued to the active object, it runs there later.
       */
      if(activeDelegate.queueActiveMethod(new AbstractActiveObjectMethod<Boolean>()
      {

         @Override
         public Boolean activeMethod()
         {
            // Runs the same method again on the active object thread, where queueActiveMethod is
            // expected to return false so the real work runs.
            doService(aRequest);
            return true;
         }
      }))
      {
         return;
      }

      // A request with nothing to print is dropped silently.
      if (aRequest == null || aRequest.printable == null)
      {
         return;
      }

      // Initialize the plugin, if there is more information than printables
      // that it needs
      plugin.initialize(aRequest);

      /*
       * Start the producer and consumer running on the new Printable; pass in
       * the response to the consumer so that it can provide its own errors or
       * successes.
       */
      producer = new Worker(plugin.getProducer());

      // Only the consumer gets the response, so success or failure is reported from the
      // consumption side.
      consumer = new Worker(plugin.getConsumer(), aRequest.getResponse());
   }//End doService(PrintServiceRequest)

   /**
    * Cancels the producer, the consumer and the plugin.
    */
   @Override
   public final void cancelService()
   {

      // Marshal the call to the active object.
      if(activeDelegate.queueActiveMethod(new AbstractActiveObjectMethod<Boolean>()
      {
         @Override
         public Boolean activeMethod()
         {
            cancelService();
            return true;
         }
      }))
      {
         return;
      }

      if (consumer != null)
      {
         consumer.cancel();
      }
      if (producer != null)
      {
         producer.cancel();
      }

      // Both references are cleared only when both existed; if just one was set, it is cancelled
      // but kept.
      if ((consumer != null) && (producer != null))
      {
         consumer = null;
         producer = null;
      }
      // The plugin is cancelled even when no workers were ever started.
      plugin.cancel();
   }//End cancelService()

}// PluggablePrintService
