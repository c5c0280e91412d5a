/*
 * Bound service that runs a small HTTP listener on port 8080 for environmental sensors. The binder
 * lets the module set a callback Handler and start or stop the listener thread. Each accepted
 * socket is served on its own thread: it reads until the request is complete, always answers 200,
 * and for POSTs whose User-Agent contains "WiFi" it resolves the sender's MAC from the ARP table
 * and posts a RovingSensorReading to the Handler. Stopping closes the server socket, which makes
 * the blocked accept throw and ends the listener loop. isConnected is written by every client
 * thread, so it reflects the last client to start or finish, not a count.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensormodules.environmental;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class RovingSensorsHTTPServer extends Service {

	protected static String TAG = "RovingSensorsHTTPServer";
	protected static boolean D = true;
	
	/**
	 * Marks the current server run: stopServerThread nulls it, and ServerThread.run compares it
	 * with itself under the service lock before opening the socket.
	 */
	private Thread serverThread;
	private static int SERVER_PORT = 8080;
	private ServerSocket serverSocket;
	
	private static String INDEX_HTML  = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' " +
	"'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>" +
	"<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />" +
	"</head><body><a href='http://www.project.example'><img src='http://www.project.example/images/logo.png'/></a>" +
	"<p>This port is listening for environmental sensing readings.</p>" +
	"<p>Please visit <a href='http://www.project.example'>myHealthAssistant</a> project page for more information.</p></body></html>";

	/**
	 * One binder instance is returned for every bind, so all clients share the same Handler and
	 * server thread.
	 */
	private final IBinder serviceBinder = new RovingServiceBinder();
	public class RovingServiceBinder extends Binder {
		
    	/**
    	 * Precondition: set this before start(), because client threads post to the Handler
    	 * without checking for null.
    	 */
    	public void setActivityCallbackHandler(Handler callback){
			mCallbackHandler = callback;
			if(D) Log.d(TAG, "Got an message handler.");
		}
    	
    	public void stop(){
    		if(D)Log.d(TAG, "stopServerThread()");
    		stopServerThread();
    	}
    	
    	public void start(){
    		if(D)Log.d(TAG, "startServerThread()");
    		startServerThread();
    	}
    	
    	public boolean isServerAlive(){
    		// serverThread is cleared when the server has been stopped
    		return serverThread != null && serverThread.isAlive();
    	}
    	
    	public boolean isConnected(){
    		return isConnected;
    	}
    	
    }
	
	private Handler mCallbackHandler;
	
	/**
	 * Set true when a client thread begins and false when any client thread ends, in its finally
	 * block.
	 */
	private boolean isConnected;

	/**
	 * Holds the same lock as ServerThread's setup block. Either the socket was already opened and
	 * is closed here, or serverThread is cleared first and the new thread returns without opening
	 * one.
	 */
	private synchronized void stopServerThread() {
		Log.i(TAG,"Stopping RovingSensorsHTTPServer...");
		try {
			if(serverSocket != null) serverSocket.close();
			serverThread = null;
		
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The field is assigned before start(), so run() already sees itself as the current server
	 * thread.
	 */
	public void startServerThread() {
		serverThread = new Thread(new ServerThread());
		serverThread.start();
		Log.i(TAG,"RovingSensorsHTTPServer service started.");
	}
	
	public class ServerThread implements Runnable {
		
		public void run() {
			try {
	            synchronized(RovingSensorsHTTPServer.this) {
	            	// a stop that came before the socket was opened ends this thread
	            	if(serverThread != Thread.currentThread()) return;
	            	serverSocket = new ServerSocket(SERVER_PORT);
	            }
	            Log.i(TAG, "serverSocket started: " + serverSocket.getInetAddress());
	            // Leaves only through an exception, typically accept() failing after
	            // stopServerThread closed the socket.
	            while (true) {
                    // Listen for incoming clients
                    Socket client = serverSocket.accept();
                    ClientHandler connectedClient = new ClientHandler(client);
                    Thread clientConnection =  new Thread(connectedClient);
                    clientConnection.start();
                }

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class ClientHandler implements Runnable{
		 private Socket client;

         public ClientHandler(Socket client){
                 this.client = client;
         }
         public void run() {
                 try {
                	 isConnected = true;
                     BufferedReader in = new BufferedReader(
                                     new InputStreamReader(client.getInputStream()));

                     PrintStream out = new PrintStream(client.getOutputStream());
                     String payload = "";
                     int c;
                     do {
                         c = in.read();
                         payload+=(char)c;
                     } while (c != -1 && (in.ready() || !isWholeRequest(payload)));
                     if(D) Log.d(TAG, payload);
	            		
	            		// The status line is sent for every request before branching; only GETs
	            		// get headers and a body after it.
	            		out.print("HTTP/1.1 200 OK\r\n");
	            		
	            		if(payload.contains("POST")){
	            			
	            			// Requests with this marker get a POST back to the sender instead of
	            			// producing a reading. An IOException from that call skips the rest of
	            			// the response and lands in the catch below.
	            			if(payload.contains("UNKNOWN PARCELABLE_EXTRA_EVENT")){

	            				// InetAddress.toString() gives "hostname/address", which starts
	            				// with "/" when no host name is known; substring(1) drops that
	            				// slash to leave the bare IP for the ARP lookup.
	            				String macAddress = getMacFromArpCache(client.getInetAddress().toString().substring(1));
	            				sendNetbeatResponse(macAddress, "http://" + client.getInetAddress().getHostAddress());
	            				
	            			}else{
		            			
		            			String userAgent = getUserAgent(payload);
		
		            			// Only user agents containing "WiFi" count as sensors; any other
		            			// POST becomes an error message with a String payload.
		            			if(userAgent.contains("WiFi")){
		            				
		            				String referer = getReferer(payload);
		            				String date = getDate(payload);
		            				String macAddress = getMacFromArpCache(client.getInetAddress().toString().substring(1));
		
		            				// The reading is true whenever "true" occurs anywhere in the
		            				// request, headers included.
		            				RovingSensorReading reading = new RovingSensorReading(referer, macAddress, payload.contains("true"),date);
		            				
		            				mCallbackHandler.obtainMessage(RovingSensorModule.ROVING_SENSOR_READING, reading).sendToTarget();
		            
		            			} else {
	
		            				mCallbackHandler.obtainMessage(RovingSensorModule.ROVING_ERROR_MESSAGE, "Received html POST from unkown user agent: "+userAgent).sendToTarget();
		            				Log.i(TAG, "Received html POST from unkown user agent: "+ userAgent);
		            			}
	            			}
	            			// The blank line ends the header block; POST responses carry no body.
	            			out.print("\r\n");
	            		} else { 
	
	                		out.print("Content-Type: text/html\r\n");
	                		out.print("\r\n");
	                		out.print(INDEX_HTML);
	            		}
                       
                 } catch (IOException e) {
                	 
                	 Log.i(TAG, "Connection interrupted.");
                	 e.printStackTrace();
                 } finally {
                	 // Runs on every exit path, so the socket is always closed and isConnected
                	 // cleared, even after an IOException.
                	 try {
                		 client.close();
                	 } catch (IOException e) {
                		 e.printStackTrace();
                	 }
                	 isConnected = false;
                 }
         }
         /**
          * Complete once the blank line after the headers is in and the body reaches
          * Content-Length. Example: end=100 and "Content-Length: 12" with a payload length of 116
          * gives 116-104=12 ≥ 12, so true. A missing or unparseable length, or one found only
          * after the headers, counts as complete at the blank line. The keyword match is
          * case-sensitive.
          */
         private boolean isWholeRequest(String payload){
        	 int end = payload.indexOf("\r\n\r\n");
        	 if(end < 0) return false;
        	 String keyword = "Content-Length: ";
        	 
        	 int start = payload.indexOf(keyword);
        	 if(start < 0 || start > end) return true;
        	 String length = payload.substring(start + keyword.length(), payload.indexOf("\n", start)).trim();
        	 try {
        		 return payload.length() - (end + 4) >= Integer.parseInt(length);
        	 } catch (NumberFormatException e) {
        		 return true;
        	 }
         }
         /**
          * The header extractors share one pattern: first case-sensitive match anywhere in the
          * payload (the body too), cut at the next newline and trimmed, and "" when absent.
          */
         private String getReferer(String payload){
        	 String keyword = "Referer: ";
        	 
        	 int start = payload.indexOf(keyword);
        	 if(start < 0) return "";
        	 int end = payload.indexOf("\n", start);
        	 if(end < 0) end = payload.length();
        	 String referer = payload.substring(start + keyword.length(), end);
        	 
        	 return referer.trim();
         }
         
         private String getDate(String payload){
        	 String keyword = "Date: ";
        	 
        	 int start = payload.indexOf(keyword);
        	 if(start < 0) return "";
        	 int end = payload.indexOf("\n", start);
        	 if(end < 0) end = payload.length();
        	 String date = payload.substring(start + keyword.length(), end);
        	 
        	 return date.trim();
         }
         
         private String getUserAgent(String payload){
        	 String keyword = "User-Agent: ";

        	 int start = payload.indexOf(keyword);
        	 if(start < 0) return "";
        	 int end = payload.indexOf("\n", start);
        	 if(end < 0) end = payload.length();
        	 String userAgent = payload.substring(start + keyword.length(), end);
        	 
        	 return userAgent.trim();
         }
	}
    /**
     * POSTs a fixed JSON body to the sender's address on the default HTTP port, then shuts down
     * the client's connection manager before returning the response.
     */
    private HttpResponse sendNetbeatResponse(String MACaddress, String url) throws ClientProtocolException, IOException {
		Log.d(TAG,"Send NetbeatMEssage");
		
    	 HttpPost httpPost = new HttpPost(url);
	        httpPost.setHeader("content-type", "application/json");
	        StringEntity se = new StringEntity("{\"nvm_app_options\":\"0\"}");
	        httpPost.setEntity(se);
	        
	        // instantiate an HttpClient
	        HttpClient httpclient = new DefaultHttpClient();

	        HttpResponse response = httpclient.execute(httpPost);
	        httpclient.getConnectionManager().shutdown();
	        return response;
    }
	 /**
	  * Rows of /proc/net/arp split on runs of spaces give the IP in column 0 and the hardware
	  * address in column 3; the header row never equals an IP. Returns null for a null IP, an
	  * unreadable file, no matching row, or a value not shaped like six colon-separated pairs.
	  */
	 public static String getMacFromArpCache(String ip) {
	        if (ip == null)
	            return null;
	        BufferedReader br = null;
	        try {
	            br = new BufferedReader(new FileReader("/proc/net/arp"));
	            String line;
	            while ((line = br.readLine()) != null) {
	                String[] splitted = line.split(" +");
	                if (splitted != null && splitted.length >= 4) {
	                    // Basic sanity check
	                    if (ip.equals(splitted[0])) {
	                        String mac = splitted[3];
	                        if (mac.matches("..:..:..:..:..:..")) {
	                            return mac;
	                        } else {
	                            return null;
	                        }
	                    }
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                if (br != null) {
	                    br.close();
	                }
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return null;
	    }

	@Override
	public void onCreate() {
		// No client has been seen when the service is created.
		isConnected = false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}
}
