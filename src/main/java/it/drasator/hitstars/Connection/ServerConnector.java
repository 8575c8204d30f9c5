/*
 * Wraps one nv-websocket-client WebSocket that is created from HelperClass addresses when the
 * object is built and opened later by connectWS. A listener on the socket's reading thread appends
 * each text message to a shared queue. read then takes messages off the front, returning an empty
 * string when nothing is waiting. On disconnection the listener broadcasts an Intent named
 * customService through the Context. reconnect rebuilds the socket, and tryToConnect polls the
 * device network state on a background task.
 */
package it.drasator.hitstars.Connection;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketCloseCode;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketListener;

import it.drasator.hitstars.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocketFactory;

public class ServerConnector  {
	
	SSLSocketFactory ssl;
	
	WebSocketListener wsl;
	
	WebSocketFactory wss;
	
	Thread t=null;

	/**
	 * Stays null if createSocket threw in the constructor. connectWS and isConnected check for
	 * null, while send and reconnect use it directly and so need a socket that was created
	 * successfully.
	 */
	WebSocket ws = null;	
	
	/**
	 * Shared with tryToConnect, which counts it down once per network poll; onProgressUpdate sets
	 * it back to 20 after a run fails.
	 */
	public int reconnectAttempt =20; 
	
    /**
     * The socket's reading thread adds messages here while read removes them on another thread;
     * CopyOnWriteArrayList lets both proceed without an external lock, at the cost of copying the
     * array on each change.
     */
    private List<String> lastPayload = new CopyOnWriteArrayList<String>(); 
    
	private Context context;
    
    public Context getContext() {
		return context;
	}

	public ServerConnector(Context current)
    {
		// Index 0 selects the first entry of HelperClass.getUrlServers.
		this(current, 0);
    }

    public ServerConnector(Context current, int serverIndex)
    {
		context = current;
    	// Only builds the socket and does not connect it; any failure is printed and swallowed,
    	// leaving ws null.
    	try
    	{
	    	ws = createSocket(serverIndex);
    	}catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    /**
     * The caller owns the returned stream and must close it.
     */
    public InputStream findResource() {
        return context.getResources().openRawResource(R.raw.certificate_android);
    }

    /**
     * nv-websocket-client's connect blocks until the handshake ends and throws on failure; a
     * socket can be connected only once, which is why reconnect uses recreate.
     */
    public void connectWS() throws Exception
    {	if (ws != null)
    	{	ws.connect();
    	}

    }

	private WebSocket createSocket(int serverIndex) throws IOException{

		// createSocket sets up the socket without opening it. The 5000 ms timeout applies when
		// connectWS later opens it, and permessage-deflate is offered in the handshake.
		return new WebSocketFactory()
				.setConnectionTimeout(5000)
				.createSocket(HelperClass.getUrlServers()[serverIndex])
				.addListener(new WebSocketAdapter() {
					@Override
					public void onTextMessage(WebSocket websocket, String message)
					{	lastPayload.add(message);
					}
					
					// Runs for any disconnection, whether or not closedByServer is true, and
					// always sends the same extra value "1".
					@Override
					public void onDisconnected(
							WebSocket websocket, 
							WebSocketFrame serverCloseFrame, 
							WebSocketFrame clientCloseFrame, 
							boolean closedByServer)
							throws Exception{
						System.out.println("onDisconnected by server");
						super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame,closedByServer);
						Intent intentCustom = new Intent("customService");
						intentCustom.putExtra("disconnectByServer", "1");
						getContext().sendBroadcast(intentCustom);
					}
				})
				.addExtension("permessage-deflate"); 
	}
    
    /**
     * Builds and opens a socket to HelperClass.getUrlServer in one chain; the returned socket is
     * not stored in ws.
     */
    @SuppressWarnings("deprecation")
	private WebSocket connect() throws Exception
    {
		return new WebSocketFactory()
		.setConnectionTimeout(5000)
		.createSocket(HelperClass.getUrlServer())
		.addListener(new WebSocketAdapter() {
			@Override
			public void onTextMessage(WebSocket websocket, String message)
			{	lastPayload.add(message);
			}

		})
		.addExtension("permessage-deflate")
		.connect();
    }
    
	
    public boolean isThereIncomingMessages()
    {	return !lastPayload.isEmpty(); 
    }

    /**
     * synchronized keeps two readers from both passing the isEmpty check and removing the same
     * last element. Messages come out oldest first, and an empty queue yields an empty string,
     * never null.
     */
    public synchronized String read()
    {	if (!lastPayload.isEmpty())
	    {
    		String returnString = null; 
    		try{
    			returnString = lastPayload.remove(0);
    		}catch(ArrayIndexOutOfBoundsException e)
    		{
    			e.printStackTrace();
    		}
    		if (returnString == null){
    			returnString = "";
    		}
	        return returnString;
	    }
    	return "";
    }
    
    /**
     * Queues a text frame on ws; if ws is null, this throws NullPointerException.
     */
    public void send(String message)
    {
        ws.sendText(message);
    }
    
    /**
     * Returns false both when no socket was created and when it exists but is not open.
     */
    public boolean isConnected()
    {	
        if(ws != null){
            return ws.isOpen();
        }
        return false;
    }

	/**
	 * Picks the close code from the client's close frame first, then the server's frame, else
	 * WebSocketCloseCode.ABNORMAL (1006) with a null reason; the result is only printed.
	 */
	public void onDisconnected(
			WebSocket websocket, 
			WebSocketFrame serverCloseFrame, 
			WebSocketFrame clientCloseFrame, 
			boolean closedByServer){
			int closeCode;
			String closeReason;
			if (clientCloseFrame != null){
				closeCode =  clientCloseFrame.getCloseCode();
				closeReason = clientCloseFrame.getCloseReason();
				System.out.println("A closeCode "+closeCode+" closeReason "+closeReason);
			}else if(serverCloseFrame != null){
				closeCode =  serverCloseFrame.getCloseCode();
				closeReason = serverCloseFrame.getCloseReason();
				System.out.println("B closeCode "+closeCode+" closeReason "+closeReason);
			}else{
				// no close frame: abnormal closure
				closeCode =  WebSocketCloseCode.ABNORMAL;
				closeReason =  null;
				System.out.println("C closeCode "+closeCode+" closeReason "+closeReason);
			}
    }
	
	/**
	 * recreate builds a new socket with the same settings and a 5000 ms timeout. ws is replaced
	 * before connect runs, so if connect fails the next call retries from the new, still closed
	 * socket.
	 */
	public void reconnect(){
		if (!ws.isOpen()){
			try {
		        ws = ws.recreate(5000);
		        ws.connect();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
	    }
	}
	
	/**
	 * A null active network counts as not connected.
	 */
	public  boolean  isDeviceConnected(){
		 ConnectivityManager cm = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo ni = cm.getActiveNetworkInfo();
		 if (ni == null){
			 return false; 
		 } else {
	 		return ni.isConnected();
		 }
	}

    
    /**
     * Does not open the socket; it only waits for the device to report a network. It sleeps 3 s
     * before each check, so with reconnectAttempt at 20 it gives up after about 60 s. Progress
     * value 0 means one failed check, 1 means online, and -1 means all attempts were used.
     */
    class tryToConnect extends AsyncTask<Void, Integer, Void> {
    	@Override
        protected Void doInBackground(Void... params){

    		try {
    			boolean connected = false;
    			while(reconnectAttempt > 0)
    			{
    				// Decrementing before the check means a value of n allows exactly n checks
    				// before the loop ends.
    				reconnectAttempt--;
    				
    				System.out.println("Sono nel Run "+reconnectAttempt);
    				
    				Thread.sleep(3000);
    				if (isDeviceConnected()){
    					System.out.println("Sono nell'if tryToConnect");
    					connected = true;
    					break;
	    			}
    				publishProgress(0);
    			}
    			if (!connected){
    				publishProgress(-1);
    				return null;
    			}
                 publishProgress(1);	                                  
    		} catch(Exception e) {
                        e.printStackTrace();
    		}
    		return null;
        }
    	 @Override
    	protected void onProgressUpdate(Integer... what) {

         // Runs on the UI thread; value 0 is ignored, and -1 restores the counter so a later run
         // again gets 20 checks.
         if (what[0] == 1){
        	 //ci siamo connessi
        	 System.out.println("Ho attivato la connessione");
         }
         else if (what[0] == -1){
        	 //non siamo riusciti a connetterci: si azzera il contatore dei tentativi
        	 reconnectAttempt = 20;
        	 
         }
    	 }
    	 
    	 
    	 @Override
         protected void onPostExecute(Void result) {
			}

    }

	/**
	 * Replaces ws with a new unconnected socket to HelperClass.getUrlServer. This socket has only
	 * a message listener, so no customService broadcast is sent on its disconnection.
	 */
	private class WSSConnection extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
			{
	    	wss = new WebSocketFactory();
	    	try {
		    	ws = new WebSocketFactory().createSocket(HelperClass.getUrlServer());
	    		ws.addListener(new WebSocketAdapter() {
	    			@Override
	    			public void onTextMessage(WebSocket websocket, String payload) throws Exception
	    			{	
	    				lastPayload.add(payload);
	    			}
	    			
	    		});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	    @Override
	    protected void onPostExecute(String string)
		{
    	
		} 	
    }
}
