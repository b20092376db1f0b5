package onyx.framework.activeobject;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

//
// A delegate for worker threads that require methods to be run by themselves.
// 1.  Create an active object delegate for your class.
// 2.  Create IActiveMessages for each action that needs to run for the active object
// 3.  Call .performAction from the non-active object to perform the work.
//
public class ActiveObjectDelegate implements IActiveObjectDelegate {
	
    /**
     * Unbounded queue, so offer always succeeds and callers never block on enqueue.
     */
    private final BlockingQueue<MessageWrapper> messageQueue;
    
    private final Thread thread;
    
    
    /**
     * Shared delegate whose thread starts during class initialisation and is never terminated by
     * the shown code.
     */
    private static final IActiveObjectDelegate activeDelegate = new ActiveObjectDelegate("Active Object Singleton");
    
    public static IActiveObjectDelegate getActiveDelegate() {
    	return activeDelegate;
    }

    /**
     * Written and read only on the delegate thread; set just before an
     * ActiveMethodGenericActiveMessage runs so the re-entrant queueActiveMethod call executes
     * inline instead of queueing again.
     */
    private boolean allowActiveMethodExecution = false;
	
    
    public ActiveObjectDelegate(final String activeObjectName) {
        this.messageQueue = new LinkedBlockingQueue<MessageWrapper>();
        this.thread = new Thread(new Runnable() {
            public void run() {
                runLoop();
            }
        }, "ActiveObject:" + activeObjectName);
        this.thread.start();
    }
    
    private static final boolean DEBUG_OUTPUT = false;
    
    /**
     * Processes queued messages on the delegate's own thread until a TerminateLoop message arrives.
     */
    public void runLoop() {
        MessageWrapper wrapped = null;
        while (true) {
            try {
            
                // Retrieve the latest item.
                wrapped = messageQueue.take();
                
                // Must be set before performAction so the wrapped callback sees the flag on its
                // first queueActiveMethod call.
                if (wrapped.message instanceof ActiveMethodGenericActiveMessage) {
                	this.allowActiveMethodExecution = true;
                }
                
                // Perform the action.
                wrapped.message.performAction();
                
                // The response runs on the delegate thread after the action returns, so it may
                // assume the action's effects are complete.
                if (wrapped.response != null) {
                    // Notify of completion.
                    wrapped.response.respond();
                }
                
                // TerminateLoop is still performed and responded to before the loop exits.
                if (wrapped.message instanceof TerminateLoop) {
                    break;
                }
            } catch (InterruptedException e) {
                // Just continue.
            } catch (RuntimeException e) {
                // A failing action or response must not stop the loop; continue with the next message.
            } 
        }

        // Discard the remaining messages.
        messageQueue.drainTo(new ArrayList<MessageWrapper>());
    }

    
    @Override
	public void performAction(IActiveMessage method) {
        // Fire-and-forget: the caller gets no completion signal.
        messageQueue.offer(new MessageWrapper(method, null));
    }
    
    @Override
	public void performAction(IActiveMessage method, 
    						  IResponse response) {
        messageQueue.offer(new MessageWrapper(method, response));
    }

	@Override
	public boolean queueActiveMethod(final IActiveMessage message) {
		
		// Off the delegate thread the message is always queued and true is returned.
		if (Thread.currentThread() == this.thread) {
			
			if (this.allowActiveMethodExecution) {
				// Cleared so only one nested call per queued message runs inline; a second call
				// would queue again.
				this.allowActiveMethodExecution = false;
				return false;
			}
		}
		
		// Wrapped so runLoop can recognise it by type and allow the inline pass.
		this.performAction(
				new ActiveMethodGenericActiveMessage(message) {
					@Override public void performAction() {
						message.performAction(); 
					}
				});		
		
		return true;
	}

	/**
	 * This message is used for tagging internal updates within the active object
	 */
	abstract static class ActiveMethodGenericActiveMessage implements IActiveMessage {
		
		private IActiveMessage originalMessage;
		
		ActiveMethodGenericActiveMessage (final IActiveMessage originalMessage) {
			this.originalMessage = originalMessage;
		}
	}

	/**
	 * Wraps an action message with a response.
	 *
	 */
	static class MessageWrapper {
	    public final IActiveMessage message;
	    public final IResponse response;
	    
	    public MessageWrapper(IActiveMessage message, IResponse response) {
	        this.message = message;
	        this.response = response;
	    }
	}

	/**
	 * A specialized message to cause the active object loop to terminate.
	 */
	public static class TerminateLoop implements IActiveMessage {

		@Override
		public void performAction() {
		}

	}
   
}
