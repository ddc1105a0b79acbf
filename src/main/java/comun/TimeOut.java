package comun;

/**
 * Fires once, on its own thread, time milliseconds after start. The event's source is the TimeOut
 * itself.
 */
public class TimeOut extends EventosControl<TimeOut> implements Runnable{

	private long time;
	private volatile boolean stop;
	private volatile Thread hilotimer;
	
	public TimeOut(long t)
	{
		// this cannot be passed to super, so the source is set right after.
		super(null,"Timer");
		this.setSource(this);
		this.time = t;
		this.stop = false;
	}
	
	public void setTime(long t)
	{
		time = t;
	}
	
	public synchronized void stop()
	{
		stop = true;
		if(hilotimer != null)
		{
			if(hilotimer.isAlive())
			{
				hilotimer.interrupt();
			}
		}
	}
	
	/**
	 * Interrupting an earlier thread makes it return without firing, so only the latest start
	 * fires. Clearing stop here, before the thread exists, lets a restarted timer fire after an
	 * earlier stop() while a stop() that comes after this start still holds.
	 */
	public void start()
	{
		stop = false;
		if(hilotimer != null)
		{
			if(hilotimer.isAlive())
			{
				hilotimer.interrupt();
			}
		}
		hilotimer = new Thread(this);
		hilotimer.start();
	}

	@Override
	public void run() {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			return;
		}
		if(!this.stop)
		{
			setEvento();
		}
		
	}
}
