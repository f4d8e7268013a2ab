/*
 * Connects a Worker to a session delegate. newLogin starts a Worker, and queued lines are pulled
 * off it on the thread that called Start. This happens when that thread's message queue goes idle
 * or when a local "newMessage" or "otherMessage" broadcast reaches onReceive. Each line has the
 * form "dest:text" and goes to the delegate's Process, after which progress is passed to
 * displayProgress.
 */
package mist.android.tflib1;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.MessageQueue;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public class TFConnect implements Rec1.BroadcastSink
{
	public interface SessionDelegate
	{
		boolean	Process(String userIdentifier, String message) throws InterruptedException;
		void displayProgress(String tot, final int count);
	}
	protected Worker w = null;
	protected int Total = 0;
	protected int processed = 0;
	private Rec1 receiver = null;
	private SessionDelegate delegate = null;
	private String deviceReps = null;
	public Integer m_Key = 0;
	
	public void Start(Context context)
	{
		// Looper.myQueue is the calling thread's queue, so Start must run on a thread that has a
		// Looper, and draining then happens on that thread.
		MessageQueue mainQ = Looper.myQueue();
		mainQ.addIdleHandler(new MessageQueue.IdleHandler()
		{
			@Override
			public boolean queueIdle()
			{
				try
				{
					Drain();
				}
				catch (Throwable e)
				{
				}
				// Returning true keeps the handler installed, so draining is tried every time the
				// queue goes idle; errors are swallowed so the handler keeps running.
				return true;
			}
		});
		receiver = new Rec1();
		IntentFilter filter = new IntentFilter();
		filter.addAction("otherMessage");
		filter.addAction("newMessage");
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		receiver.setParent(this);
	}
	public boolean	Process(String userIdentifier, String message) throws InterruptedException
	{
		if (delegate != null)
			return delegate.Process(userIdentifier, message);
		return false;
	}
	public boolean	newLogin(String svr, int port, String logStr, Context con, boolean bIMS)
	{
		// Any previous worker is closed before it is replaced, without reporting its link down:
		// that report would be taken as the new link dropping.
		if (w != null)
			w.close(false);
		w = new Worker(svr, port);
		if (this.deviceReps != null)
			w.setDeviceReps(this.deviceReps);
		w.setActivity(con);
		w.setLogStr(logStr);
		if (bIMS)
			w.setBims();
		w.start();
		return true;
	}
	/**
	 * Takes at most 199 lines per call, because the loop pre-decrements from 200. It stops early
	 * on an empty queue, after about 500 ms, or at a line with no ':' after its first character;
	 * that line has already been popped and is dropped. "AB12:hello" reaches Process with dest
	 * "AB12" and text "hello".
	 */
	void Drain()
	{
		if (w == null)
			return;
		long t1 = 0;
		boolean bStarted = false;
		String str;
		int cnt = 200;
		while (--cnt > 0)
		{
			if (w == null || w.count() == 0)
			{
				break;
			}
			if (!bStarted)
			{
				bStarted = true;
				// The clock starts at the first line, so the first line is always processed before
				// the time limit can apply.
				t1 = System.currentTimeMillis();
			}
			else if ((System.currentTimeMillis() - t1) > 500)
			{
				break;
			}
			str = w.pop();
			int pos = str.indexOf(":");
			if (pos <= 0)
			{
				break;
			}
			String dest = str.substring(0, pos);
			str = str.substring(pos + 1);
			try
			{
				Process(dest, str);
				// Counts every line whose Process call returned, true or false; a line that throws
				// is not counted.
				processed++;
			}
			catch (Exception e)
			{
			}
		}
		// Nothing is reported when no line was taken.
		if (!bStarted)
			return;
		if (w != null)
			Total = w.totalCount();
	
		try
		{
			// With Total 50 and processed 12 this shows "50.12". The processed count runs across all
			// drains and is never reset here.
			str = String.format(Locale.ENGLISH, "%d.%d", Total, processed);
			delegate.displayProgress(str, processed);
		}
		catch (Exception e)
		{
		}
	}
	public boolean sendStr(String str)
	{
		if (w == null)
			return false;
		w.sendStr(str);
		return true;
	}
	public boolean setMessage(boolean sending)
	{
		if (w == null)
			return false;
		w.setMessage(sending);
		return true;
	}
	public boolean setLogged(boolean logged)
	{
		if (w == null)
			return false;
		w.setLogged(logged);
		return true;
	}
	public void setDelegate(SessionDelegate delegate)
	{
		this.delegate = delegate;
	}
	/**
	 * Unlike newLogin this passes true to close. Clearing w makes the send and set methods return
	 * false and turns the idle drain into a no-op.
	 */
	public void close()
	{
		if (w != null)
			w.close(true);
		w = null;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.equals("newMessage") || action.equals("otherMessage"))
		{
			Drain();
		}
	}
	public boolean isStarted()
	{
		return w != null;
	}
	public boolean setKey(int key)
	{
		if (w == null)
			return false;
		w.setKey(key);
		return true;
	}
	/**
	 * @param deviceReps the deviceReps to set
	 */
	public void setDeviceReps(String deviceReps)
	{
		// Kept here so a worker created later by newLogin gets the same value.
		this.deviceReps = deviceReps;
		if (w != null)
			w.setDeviceReps(deviceReps);
	}

}
