/**
 * A thread started on construction that interrupts the parent after timeout seconds without a
 * hello call; hello interrupts the sleep, which restarts the countdown.
 */
public class WatchDog extends Thread {

	Thread parent;
	int timeout;
	boolean stop;
	
	WatchDog(Thread t, int timeout) {
		parent=t;
		this.timeout=timeout;
		stop=false;
		start();
	}
	
	// restarts the timeout countdown
	public void hello() {
		interrupt();
	}
	
	@Override
	public void run() {
		stop=false;
		while (!stop) {
			try {
				sleep(1000*timeout);
				stop=true;
				parent.interrupt();
			} catch (InterruptedException e) {/* ignore */
			}
		}
	}

}
