/*
 * Decides whether a server is running by repeatedly requesting its administrator page over HTTP,
 * and writes the result into the shared CFServerInfo. updateServerStatus builds the URL with
 * prepareURL and then loops. A 200 to 300 or 404 answer counts as running and any other status as
 * not running; the loop stops once an answer settles the requested operation. Connection failures
 * are retried up to ten times, checking the service state or the local port. Every exit sets the
 * ServerUpdateStatus flag and calls notifyAll on the process object, so threads waiting on it wake
 * when the update ends.
 */
package com.adobe.ide.coldfusion.server.operations;

import HTTPClient.AuthSchemeNotImplException;
import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.util.ServerConstants;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;

/** 
 * This class update server status by invoking the CFServer administrator request to test 
 * whether the server is running or not.
 *
 */

public class CFServerStatusByHTTPRequest {
	CFServerInfo server;
	/**
	 * Controller Binding Object to wait until the server is started/stopped for the required
	 * interval
	 *
	 */
	public class ServerUpdateStatus{
		/**
		 * Set only while holding the lock on the outer process object, so a waiter can test it
		 * after waking to tell a real completion from a spurious wake-up.
		 */
		private boolean statusUpdateDone =false;
		public static final int maxWaitForStatusUpdate = 120000;
		public boolean isStatusUpdateDone() {
			return statusUpdateDone;
		}
		private void setStatusUpdateDone(boolean statusUpdateDone) {
			this.statusUpdateDone = statusUpdateDone;
		}
	}
	
	/**
	 * Monitor object that waiters block on; it must be non-null, because every exit of
	 * updateServerStatus synchronizes on it.
	 */
	Object process;
	/**
	 * Operation being tracked: start and stop polls end when that state is reached, and status
	 * polls end once the current state is read under the conditions in updateServerStatus.
	 */
	String oper;
	Thread t; 
	/**
	 * Intializing the class variables , Creating the class to test the server status
	 * @param srv
	 * @param process
	 * @param operation
	 */
	public CFServerStatusByHTTPRequest(CFServerInfo srv,Object process , String operation){
		this.server = srv;
		this.process = process;
		this.oper = operation;
		
			 
	}
	/**
	 * Test the current status of the server
	 * @param waitForOperationFinish
	 * @param serverUpdateStatus
	 */
	public void updateServerStatus(boolean waitForOperationFinish,ServerUpdateStatus serverUpdateStatus){
		URL url = null;
		// Counts only exceptions from the GET; each of the first ten causes a retry, and the
		// eleventh records a response error and ends the loop.
		int connectionFailureCounter = 0;			
		try {
			String u= prepareURL();
			if(u==null){
				server.setErrorMessage(com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_error_CreateURL);
				// Even when no URL can be built, waiters are released with the done flag set.
				synchronized(process){
					if(serverUpdateStatus!=null){
						serverUpdateStatus.setStatusUpdateDone(true);
					}
					process.notifyAll();
				}
				return;
			}
				url = new URL(u);
		}catch(MalformedURLException e1){ 
			server.setErrorMessage(com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_inCorrect_SrvInfo);
			synchronized(process){
				if(serverUpdateStatus!=null){
					serverUpdateStatus.setStatusUpdateDone(true);
				}
				process.notifyAll();
			}
			
			return;
			
		}
		
		while(true){
			HTTPConnection connection = null; 
			
			try {							
				connection = new HTTPConnection(url);
				
			} catch (ProtocolNotSuppException e) {
				server.setErrorMessage(com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_UnSupp_Protocol);
				break;				
			}
			
			// Drops every cookie the HTTPClient cookie module holds, so each probe goes out
			// without session cookies.
			CookieModule.discardAllCookies();
			
			// Remove the default keep-alive header
			NVPair[] def_hdrs = { new NVPair("Connection", "close") }; //$NON-NLS-1$ //$NON-NLS-2$
			connection.setDefaultHeaders(def_hdrs);
			connection.setAllowUserInteraction(false);
			
			// set URL headers
			NVPair headers[] = new NVPair[4];
			headers[0] = new NVPair("Content-Type", "text/html"); //$NON-NLS-1$ //$NON-NLS-2$
			headers[1] = new NVPair("Content-Length", String.valueOf(0)); //$NON-NLS-1$
			headers[2] = new NVPair("Accept", "text/html, */*"); //$NON-NLS-1$ //$NON-NLS-2$
			headers[3] = new NVPair("User-Agent", "Mozilla/3.0 (compatible; Macromedia RDS Client)"); //$NON-NLS-1$ //$NON-NLS-2$
			
			try {
				// Get response of an HTTP request						
				HTTPResponse resp = connection.Get(url.getFile(),new NVPair[0], headers);
				// A null response retries at once, with no 5 second pause and no failure count.
				if(resp==null){
					continue;
				}				
				// Get the response status code
				int statusCode = resp.getStatusCode();
				if((statusCode >= 200 && statusCode <= 300) || statusCode == 404) { //status of 404 means that CF server is running
					boolean setStatusAndQuit = false;
					// In a status poll without waiting, the first answer is final; with waiting,
					// an answer is final only while a start or stop job is attached to the server,
					// and otherwise polling continues.
					if(oper!=null && oper.equals("status")){
						if (waitForOperationFinish == false){
							setStatusAndQuit = true;
						}
						else if (server.getSrvStoppingJob() != null || server.getSrvStartingJob() != null){
							setStatusAndQuit = true;
						}

					}
					// Example: with oper start, a 200 answer sets status 2 and quits; with oper
					// stop, a 200 answer falls through to the 5 second sleep and polls again until
					// the server stops answering.
					if(oper.equals("start")|| setStatusAndQuit){
						// 2: started
						server.setSrvStatus(2);
						server.setServerStarted();
						server.setRefreshReq(false);
						server.setStatusJobRunning(false);
						break;
					}					
				} else {
					boolean setStatusAndQuit = false;
					if(oper!=null && oper.equals("status")){
						if (waitForOperationFinish == false){
							setStatusAndQuit = true;
						}
						else if (server.getSrvStoppingJob() != null || server.getSrvStartingJob() != null){
							setStatusAndQuit = true;
						}

					}					
					if(oper.equals("stop")|| setStatusAndQuit){
						// 4: stopped
						server.setSrvStatus(4);
						server.setServerStopped();
						server.setRefreshReq(false);
						server.setStatusJobRunning(false);
						break;
					}
				}
				// No attempt limit applies on this path: a start poll against a server that
				// answers 500, for instance, repeats every 5 seconds until the answer changes or
				// the thread is interrupted.
				Thread.currentThread();
				Thread.sleep(5000);
				continue;
			} catch (AuthSchemeNotImplException e) {
				 
				synchronized(process){
					if(++connectionFailureCounter<=10){
						// An authentication scheme error gives no HTTP status, so the service
						// state is used to judge the server instead.
						int serviceStatus = ServerCmdUtils.queryService(server);
						boolean setStatusAndQuit = false;
						if(oper!=null && oper.equals("status")){
							if (waitForOperationFinish == false){
								setStatusAndQuit = true;
							}
							else if (server.getSrvStoppingJob() != null || server.getSrvStartingJob() != null){
								setStatusAndQuit = true;
							}

						}

						// Service states: 1 running, 2 starting, 3 stopped, 4 stopping
						if (oper != null && oper.equals("status") && setStatusAndQuit) {
							if (serviceStatus == ServerConstants.SERVICE_STARTED) {
								server.setSrvStatus(2);
								server.setServerStarted();
								server.setRefreshReq(false);
								server.setStatusJobRunning(false);
								break;
							}
							else if (serviceStatus == ServerConstants.SERVICE_STOPPED) {
								server.setSrvStatus(4);
								server.setServerStopped();
								server.setRefreshReq(false);
								server.setStatusJobRunning(false);
								break;
							}
							else if (serviceStatus == ServerConstants.SERVICE_STARTING) {
								server.setSrvStatus(1);
								server.setStatusJobRunning(true);
								try {
									Thread.currentThread();
									Thread.sleep(6000);
								} catch (InterruptedException e1) {
									server.setErrorMessage(com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_0);
									break;
								}
							}
							else if (serviceStatus == ServerConstants.SERVICE_STOPPING) {
								server.setSrvStatus(3);
								server.setStatusJobRunning(true);
								try {
									Thread.currentThread();
									Thread.sleep(6000);
								} catch (InterruptedException e1) {
									server.setErrorMessage(com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_0);
									break;
								}
							}
							}
						continue;
					}
					else{
						 // After the eleventh failure the message is recorded and control falls
						 // through to the break after the try, which ends the loop.
						 server.setErrorMessage(com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_error_Srv_Resp);
					}
					
				}
									
				
			} catch (IOException e) {
				synchronized(process){
					if(++connectionFailureCounter<=10){
						// A failed connection counts as stopped for stop and status polls, except
						// on a local server whose web port cannot be bound, which means something
						// is still listening there.
						if(oper!=null && (oper.equals("stop")||oper.equals("status"))){
							boolean serverStopped = true;
							if(server.isLocal()){ 
								int port = Integer.parseInt(server.getWsPort());
								if(isPortAvailable(port))
									serverStopped = true;
								else
									serverStopped = false;
							}
							if(serverStopped){
								server.setSrvStatus(4);
								server.setServerStopped();
								server.setRefreshReq(false);
								server.setStatusJobRunning(false);								
								break;
							}							
						}
						try {
							Thread.currentThread();
							Thread.sleep(5000);
						} catch (InterruptedException e1) {
							server.setErrorMessage(com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_0);							
							break;
						}
						continue;
					}
					else{					
						server.setErrorMessage(com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_error_Srv_Resp);
					}					
				}
									
			} catch (ModuleException e) {
				// Module errors and interrupts record a message naming the operation and end the
				// loop without a retry.
				server.setErrorMessage(com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_errorSrv_Part1
						+ oper
						+ com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_errorSrv_Part2
						+ e.getLocalizedMessage()
						+ e.getClass());
			} catch(InterruptedException e){
				server.setErrorMessage(com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_errorSrv_1+oper+com.adobe.ide.coldfusion.server.core.Messages.CFServerStatusByHTTPRequest_errorSrv_2);
			}
			break;
		}  
		synchronized(process){
			if(serverUpdateStatus!=null){			 
				serverUpdateStatus.setStatusUpdateDone(true);
			}
			process.notifyAll();
		}
	}
	/**
	 * Reports a port as free only if both a TCP server socket and a UDP socket can bind to it; any
	 * IOException, such as address in use, means it is taken. Both sockets are closed in finally,
	 * so the probe leaves the port free again.
	 */
	private boolean isPortAvailable(int portNum){
		ServerSocket serverSoc = null;
		DatagramSocket dataSoc = null;
		try {
			serverSoc = new ServerSocket(portNum);
			serverSoc.setReuseAddress(true);
			dataSoc = new DatagramSocket(portNum);
			dataSoc.setReuseAddress(true);
			return true;
		} catch (IOException ex) {
			return false;
		} finally {
			if(serverSoc != null){
				try {
					serverSoc.close();
				} catch (IOException e) {
					/* should not be thrown */
				}
			}
			if(dataSoc != null){
				dataSoc.close();
			}
		}
	}
	/**
	 * Example: SSL off, host localhost, port 8500 and context root cf give the http scheme, then
	 * localhost:8500, then /cf, then the fixed administrator index path; an empty context root
	 * leaves out the cf segment.
	 */
	private String prepareURL(){
		//http://localhost:8500/CFIDE/administrator/index.cfm
		StringBuffer url = new StringBuffer();
		if(server.isSSLEnabled()){
			url.append("https://");//$NON-NLS-1$
		}
		else{
			url.append("http://");//$NON-NLS-1$
		}		
		Integer.parseInt(server.getWsPort());	
		url.append(server.getHostName());
		url.append(":");//$NON-NLS-1$
		url.append(server.getWsPort());
		if ( server.getContextRoot() !=null && !server.getContextRoot().equals("")){
			url.append("/"+server.getContextRoot());
		}
		url.append("/CFIDE/administrator/index.cfm");//$NON-NLS-1$
		return url.toString();
	}
	
}
