package mist.android.tflib1;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.LinkedList;

/**
 * Connection thread that logs in with logStr, reads length-prefixed frames into list, and writes
 * queued commands. It reconnects on every failure until close() clears m_Running.
 */
public class Worker extends Thread
	{
	protected volatile Boolean m_Running=false;					// if true thread will be running
	protected boolean sendMessage=false;						// send message when data arrived
	private volatile int messageCount=0;						// number of messages received

	protected Context parent=null;								// parent activity
	protected String ip;										// ip address of the server
	protected int port;											// port number of the server
	protected LinkedList<String> list;							// list of incoming data
	protected LinkedList<String> commands;						// list of send commands
	protected String logStr=null;								// login string
	protected long millis=0;									// used when no incoming data

	protected boolean connected=false;							// true if connected
	protected boolean logged=false;								// true if logged in
	protected int m_Key=0;										// encryption key
	protected boolean encrypt=false;							// if true will Encrypte/Decrypt the messages
	protected Encrypt en=null;									// encrypter object
	protected int conType=0;									// Type of connection

	static String[] conTypeStr={"Main","Bims"};

	protected Socket so;										// Socket connections
	static final String codePage1256="Cp1256";
	static final String codePageLatin1="ISO-8859-1";
	protected Boolean m_GetLen;									// if true will get the lenght bytees
																// if false it's reading buffer
	protected int m_ToRead;										// Remaining bytes to read
	protected int m_TotLen;										// length of the incomming message
	private int bufLen=4000;									// startup buffer length
	private byte[] readBuffer=new byte[bufLen];					// input buffer
	protected byte[] len;										// temporary buffer to read length

	private String deviceReps=null;								// devaice reps.

	public Worker(String ip,int port)
		{
		this.ip=ip;
		this. port=port;
		m_Running=true;
		len=new byte[2];
		list=new LinkedList<String>();
		commands=new LinkedList<String>();
		}

	public void init()
		{
		m_GetLen=true;
		m_ToRead=2;
		m_TotLen=0;
		}

	public void run()
		{
		while(m_Running)
			{
			// Each connection attempt starts logged out and unkeyed, so the first frames are sent
			// in plain form.
			connected=false;
			logged=false;
			m_Key=0;
			// The socket of the previous connection is closed before it is replaced.
			if(so!=null)
				try{so.close();}catch(IOException e){}
			try
				{
				so=new Socket();
				SocketAddress sockAddr=new InetSocketAddress(ip,port);
				so.connect(sockAddr,4000);
				// The login string is the first frame on every new socket, and the connection only
				// counts as up if that write succeeded.
				if(send(logStr))
					{
					init();
					connected=true;
					sendConnectionState();
					}
				}
			catch(IOException e)
				{
				// When the connection fails and a '|'-separated address list is set, the next
				// address is tried on the following pass.
				if(deviceReps!=null)
					{
					newRep(ip);
					}
				}
			millis=0;

			InputStream is=null;
			int num;
						
			while(m_Running&&connected)
				{
				// send all pending commands before reading
				while(commands.size()>0)
					{
					if(!send(getStr()))
						{
						connected=false;
						break;
						}
					}
				if(!connected) break;
			
				try {
					is=so.getInputStream();
					num=is.available();
					// isWaitOK starts a 15 s timer at the first idle pass, and millis is reset
					// after each complete message. With no complete frame for over 15 s the link
					// is dropped and reopened.
					if(num<=0)
						{
						if(!isWaitOK())
							{
							connected=false;
							}
						else
							{
							try
								{
								Thread.sleep(5);
								}
							catch(InterruptedException ie){}
							}
						continue;
						}
					if(m_GetLen)
						{
						if(num<2)
							{
							if(!isWaitOK())
								{
								connected=false;
								}
							continue;
							}
						try
							{
							// Header is two unsigned bytes, low byte first. Bytes 0x10,0x02 give
							// 16+2*256=528, and a byte read as -1 counts as 255.
							is.read(len);
							m_GetLen=false;
							int x1=len[0];
							x1=x1<0?(x1&0x7F)+128:x1;
							int x2=len[1];
							x2=x2<0?(x2&0x7F)+128:x2;
							m_TotLen=x1+x2*256;
							num-=2;
							m_ToRead=m_TotLen;
							}
						catch(IOException ee)
							{
							if(!isWaitOK())
								{
								connected=false;
								}
							continue;
							}
						}
					// The body is only read once all m_TotLen bytes are reported available. Until
					// then the header stays consumed and m_GetLen stays false.
					if(num<m_TotLen)
						{
						if(!isWaitOK())
							{
							connected=false;
							}
						continue;
						}
					// The buffer only grows, to the largest frame seen so far.
					if(m_TotLen>bufLen)
						{
						readBuffer=new byte[m_TotLen];
						bufLen=m_TotLen;
						}
					try
						{
						is.read(readBuffer,0,m_TotLen);
						}
					catch(Throwable e) 
						{
						connected=false;
						continue;
						}
					String str2;
					if(encrypt)
						{
						// Frames are plain Cp1256 until a key is set. Keyed frames are read as
						// Latin-1 so each byte is one char, decoded twice, then the bytes are
						// reread as Cp1256.
						if(m_Key==0)
							str2=new String(readBuffer,0,m_TotLen,codePage1256);
						else
							{
							String str=new String(readBuffer,0,m_TotLen,codePageLatin1);
							str2=en.DecodeStr(str,m_Key);
							str2=en.DecodeStr(str2);
							if(str2==null) str2="";
							byte[] buf=str2.getBytes(codePageLatin1);
							str2=new String(buf,codePage1256);
							}
						// A login reply carries the key as digits after the 6-char prefix. From
						// here on send() encodes with that key.
						if(str2.startsWith("LoG:OK"))
							{
							// Text after the prefix that is not a number leaves the key at 0.
							if(str2.length()>6)try{m_Key=Integer.valueOf(str2.substring(6));}catch(NumberFormatException e){}
							if(!send("Update:7|"+"Sam Example is The Auther of This Software."))
								{
								connected=false;
								break;
								}
							}
						}
					else str2=new String(readBuffer,0,m_TotLen,codePage1256);
					add(str2);
					// Resets the frame state so the next pass reads a new 2-byte header.
					init();
					if(sendMessage)
						{
						LocalBroadcastManager bmgr= LocalBroadcastManager.getInstance(parent);
						// The broadcast action alternates by message count parity: even counts
						// send "newMessage", odd counts send "otherMessage".
						if((messageCount%2)==0)
							bmgr.sendBroadcast(new Intent("newMessage"));
						else
							bmgr.sendBroadcast(new Intent("otherMessage"));
						}
					messageCount++;
					millis=0;
					try
						{
						Thread.sleep(5);
						}
					catch(InterruptedException ie){}
					}
			    catch(IOException e)
			        {
			    	connected=false;
			        break;
			        }
				}
			// Listeners are told the new state after each connection ends, before a reconnect is
			// tried; a closed worker leaves that to close().
			if(m_Running)
				sendConnectionState();
			if(m_Running)
				{
				try
					{
					Thread.sleep(5);
					}
				catch(InterruptedException ie){}
				}
			else break;
			}
		}

	public synchronized void	add(String str)
		{
		list.add(str);
		notify();
		}

	/**
	 * Blocks while the queue is empty until add() notifies. Returns null if the wait is
	 * interrupted with nothing queued.
	 */
	public synchronized String	pop()
		{
		if(list.size()>0) return(list.poll());
		try{wait();}catch (InterruptedException e){}
		return(list.poll());
		}

	public synchronized int	count()
		{
		return(list.size());
		}

	public int totalCount()
		{
		return(messageCount);
		}

	public synchronized void sendStr(String str)
		{
		commands.add(str);
		}

	public synchronized String getStr()
		{
		return(commands.poll());
		}

	/**
	 * Writes one frame: a 2-byte length, low byte first, then the body. A 300-byte body gives
	 * header 44,1. Returns false when the socket write fails.
	 */
	public boolean	send(String str)
		{
		byte[] buf=null;
		try {buf=str.getBytes(codePage1256);} catch (Throwable e){}
		if(encrypt&&(m_Key!=0))
			{
			byte[] coded=en.CodeStr2Buf(str);
			buf=en.CodeBuf(coded,m_Key);
			}
		try
			{
			OutputStream os=so.getOutputStream();

			short x1=(short)buf.length;
			len[0]=(byte)(x1%256);
			len[1]=(byte)(x1/256);

			os.write(len);
			os.write(buf);
			os.flush();
			return(true);
			}
		catch(IOException e){}
		return(false);
		}

	/**
	 * Says goodbye, closes the socket and clears m_Running so run() leaves its loop once the
	 * current connection ends. The link is reported down only when report is set.
	 */
	public void close(boolean report)
    	{
    	m_Running=false;
    	try{send("_Bye:");}catch(Throwable e){}
    	connected=false;
    	if(report)
    		sendConnectionState();
    	if(so!=null)
    		{
 	      	try
 	       		{
 	      		so.shutdownInput();
 	      		so.shutdownOutput();
    			so.close();
 	       		}
 	      	catch(Throwable e){}
 	      	}
    	m_Running=false;
    	}

	public void setMessage(boolean msg)
		{
		sendMessage=msg;
		}

	public void setActivity(Context context)
		{
		parent=context;
		}

	public void setLogStr(String str)
		{
		logStr=str;
		}

	public void sendConnectionState()
		{
		LocalBroadcastManager.getInstance(parent).sendBroadcast(new Intent("connectionState")
									.putExtra("State",connected).putExtra("Type",conType));
		}

	public void setLogged(boolean flag)
		{
		logged=flag;
		}

	public void setBims()
		{
		encrypt=true;
		en=new Encrypt();
		conType=1;
		}
	public void setConType(int con)
		{
		conType=con;
		}

	public void setKey(int key)
		{
		m_Key=key;
		}


    /**
     * The first call starts the clock. Returns false only when more than 15000 ms have passed
     * since then.
     */
    private boolean isWaitOK()
    	{
		if(millis==0)millis=System.currentTimeMillis();
		else
			{
			long ms=System.currentTimeMillis()-millis;
			if(ms>15000)
				{
				return(false);
				}
			}
		return(true);
		}


    /**
     * Switches ip to the entry after the current one, wrapping around, and to the first entry if
     * the current one is absent. With "a|b|c" and ip "c" the next ip is "a". Lists with fewer than
     * 2 entries leave ip unchanged.
     */
    private void newRep(String str)
    	{
		String[] ar=deviceReps.split("[|]");
		if(ar.length<2) return;
		int i=0;
		for(String x:ar)
			{
			if(x.equals(str))
				{
				i++;
				if(i>=ar.length) i=0;
				ip=ar[i];
				return;
				}
			i++;
			}
		ip=ar[0];
		}

	public void setDeviceReps(String str)
		{
		deviceReps=str;
		}
	}
