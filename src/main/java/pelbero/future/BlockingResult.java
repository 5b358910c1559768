package pelbero.future;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.dispatch.Dispatcher;
import app.task.Executor;

/**
 * One-shot result. The first set wins, and get blocks until a value is set.
 */
public class BlockingResult implements Result {

	
	private final CountDownLatch latch = new CountDownLatch(1);
	private Object value;

	private Collection listeners;

	public void set(Object value) {
		synchronized(this) {
			// Later calls to set are ignored.
			if ( isSet() )
				return;
			this.value = value;
			// The value is assigned before the latch opens, so get always sees it.
			latch.countDown();
			if ( listeners != null ) 
				Executor.execute(new Runnable() {
					
					@Override
					public void run() {
						
						Iterator it = listeners.iterator();
						while (it.hasNext())
							Dispatcher.dispatch(it.next());
						
						listeners = null;
					}
				});

		}
	}

	public boolean isSet() {

		while(true)
			try {
				// A zero timeout makes this a non-blocking check. Interrupts are swallowed and the
				// check is retried.
				return latch.await(0, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}
	}

	@Override
	public Object get(){

		// Waits while ignoring interrupts.
		while(true)
			try {
				latch.await();
				break;
			} catch (InterruptedException e) {
			}
		return value;
	}

}
