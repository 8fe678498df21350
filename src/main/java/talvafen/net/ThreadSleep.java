/*
 * Background thread that sleeps a set number of milliseconds and then posts one message to a
 * Handler.
 */
package talvafen.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class ThreadSleep extends Thread{
	private Handler handler;
	int Sleep;
	/**
	 * State sent back when the caller gives none.
	 */
	int Return =33;
	String res2 = "";
	
	public ThreadSleep(Handler h,int s)
	{
	    handler = h;
	    Sleep =s;
	}
	
	public ThreadSleep(Handler h,int s,int r)
	{
	    handler = h;
	    Sleep =s;
	    Return =r;
	}
	
	public ThreadSleep(Handler h,int s,int r,String inres2)
	{
	    handler = h;
	    Sleep =s;
	    Return =r;
	    res2 = inres2;
	}
	
	
	@Override
    public void run() 
    {
      // The sleep is in milliseconds, and interrupts do not end it early.
      SystemClock.sleep(Sleep);
      Message msg = handler.obtainMessage();
      Bundle b = new Bundle();
      // The bundle carries "state", the fixed "res" value "sleep", and "res2", which is empty
      // unless a value was given.
      b.putInt("state", Return); // 往Bundle中存放数据
      b.putString("res", "sleep");
      b.putString("res2", res2);
      msg.setData(b); // msg传送数据
      handler.sendMessage(msg);  //往handler中传递消息
        
    }
	
}
