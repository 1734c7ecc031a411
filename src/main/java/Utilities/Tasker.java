package Utilities;

/**
 * Allows to perform a task a number of times
 */
public abstract class Tasker implements Runnable {
	public Object[] items;
 	public Thread animator;
	private boolean running;

	public Tasker(Object[] o) {
		items = o;
	}
	
	public Tasker() {
		items = null;
		running = false;
	}

	public abstract boolean task(int count);

    public void start() {
    	// Calling start twice while running starts no second thread.
    	if (animator == null) {
		animator = new Thread(this);
		animator.start();
	    }
    }

    public void stop() {
    	Thread t = animator;
	animator = null;
	running = false;
	if (t != null) {
	    // Interrupting wakes the thread from its sleep; run exits since animator is cleared.
	    t.interrupt();
	}
    }

    public void run() {
        Thread me = Thread.currentThread();
	int count = 0;
	running = true;
        // Loops until stop clears animator or task returns false; each round sleeps 100 ms first.
        while (animator == me && running) {
	    pause(100);
	    running = animator == me && task(count++);
	    me = Thread.currentThread();
        }
	running = false;
    }
    
    public boolean isTaskRunning() {
    	return running;
    }
    
    public void pause(int time) {
		try { Thread.sleep(time); } catch(InterruptedException e){}
	}
    
}
