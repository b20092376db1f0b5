/*
 * Runs one task on its own thread, started at the end of the constructor, then calls the optional
 * response on that same thread. The task receives this worker, so it can poll checkTerminate,
 * because cancel only sets a flag. It can also call sendStatus, which moves each status onto the
 * shared active object thread before listeners see it.
 */
package onyx.framework.activeobject;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jcip.annotations.GuardedBy;

/**
 * A worker thread for asynchronous processing.
 *
 */
public class Worker {
    
    private final IWorkMessage task;
    private final IResponse response;
    private final Thread thread;
    
    private final IActiveObjectDelegate activeDelegate;
	
	private final Object listenerLock = new Object();
	@GuardedBy("listenerLock") private LinkedList<IStatusListener> listeners;    
	
	private AtomicBoolean cancelled;
	
	public Worker(IWorkMessage task) {
	    this(task, null, null);
	}
	
	public Worker(IWorkMessage task, IResponse response) {
	    this(task, response, null);
	}
	
	public Worker(IWorkMessage task, IResponse response, IStatusListener listener) {
	    
	    this.cancelled = new AtomicBoolean();
	    this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	    
	    this.listeners = new LinkedList<IStatusListener>();
	    if (listener != null) {
	        addStatusListener(listener);
	    }
	    
	    this.task = task;
	    this.response = response;

	    // Every field the thread reads is assigned before start. Listeners added after
	    // construction may miss statuses the task sends early.
	    this.thread = new Thread(new Runnable() {
	        @Override
	        public void run() {  
	            work();
	        }
	    }, "WorkerThread - " + task.getClass().toString());
	    this.thread.start();
	}
	
	public void cancel() {
	    cancelled.set(true);
	}
	
	public boolean checkTerminate() {
	    return cancelled.get();
	}
	
	public void waitForTermination() throws InterruptedException {
	    thread.join();
	}
	
	public void sendStatus(final IStatusMessage message) {
	    // Make sure the listeners get called on the Active Object Thread.
	    if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            @Override
            public void performAction() {
                sendStatus(message);
            }
	    })) {
	        // On the first call, queueActiveMethod enqueues a copy of this call and returns true.
	        // When the delegate thread runs that copy, its loop has already set the allow flag, so
	        // the nested call gets false and falls through to notify the listeners there.
	        return;
	    }
	    
	    synchronized (listenerLock) {
	        for (IStatusListener listener : listeners) {
	            listener.receiveStatus(message);
	        }
	    }
	}
	
	public void addStatusListener(IStatusListener listener) {
	    synchronized (listenerLock) {
	        if (listener != null) {
	            listeners.add(listener);
	        }
	    }
	}
	
	final void work() {
	    task.performWork(this); 
	    if (response != null) {
	        response.respond();
	    }
	}
}
