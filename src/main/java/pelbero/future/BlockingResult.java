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

		boolean interrupted = false;
		boolean set;
		while(true)
			try {
				// A zero timeout makes this a non-blocking check. An interrupt is kept for the
				// caller and the check is retried.
				set = latch.await(0, TimeUnit.MILLISECONDS);
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		if (interrupted)
			Thread.currentThread().interrupt();
		return set;
	}

	@Override
	public Object get(){

		// Waits through interrupts, then restores the caller's interrupt status.
		boolean interrupted = false;
		while(true)
			try {
				latch.await();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		if (interrupted)
			Thread.currentThread().interrupt();
		return value;
	}

}
