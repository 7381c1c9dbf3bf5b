/*
 * Runs a start, stop or status operation against a ColdFusion server and returns the text it
 * produces. For a normal server, runRemoteServerCommand resolves the version, auto-detecting it
 * through CFAutoSearchVersion when none is given, and builds a flag/value argument array. It then
 * loads a version-specific JCmd class from a jar in the system temp directory and calls its static
 * init(String[]) reflectively. A built-in Tomcat server goes through
 * RemoteServerManager.executeCommand instead. In both paths a worker thread does the call while
 * the caller waits up to 180 seconds on a shared lock, with the msg and isJobDone fields passing
 * the outcome back; on timeout the worker is interrupted, the linked job cancelled and an
 * exception thrown.
 */
package com.adobe.ide.coldfusion.server.remote;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class RunRemoteServerCommand {
    /**
     * Filled by buildArgsForRemoteServer with five flag/value pairs and passed whole as the single
     * argument of init.
     */
    String[] args;

    CFServerInfo server;

    /**
     * Holds the caller's operation until buildArgsForRemoteServer overwrites it with the command
     * name; the Tomcat path reads the original values.
     */
    String oper;

    String version;

    /**
     * Written by the worker thread and read by the caller after the wait; early exits return it as
     * it stands, which is null on a fresh instance.
     */
    String msg;
    
    /**
     * The JCmd jars are looked up directly in this directory.
     */
    private static String serverJarPath = System.getProperty("java.io.tmpdir");    

    /**
     * Set only by setClassLoader when the version is recognized, and never reset.
     */
    boolean knownServerVersion = false;
    
    /**
     * Set by the worker only after the call completes, so after the wait it tells completion apart
     * from timeout or failure.
     */
    private boolean isJobDone = false;
    
    /**
     * Cancelled when the command times out; may be null.
     */
    private Job srvJob = null;

    public RunRemoteServerCommand(CFServerInfo server, String operation,
            String vers, Job srvJob) {
        this.server = server;
        this.oper = operation;
        this.version = vers;
        this.srvJob = srvJob;
    }

    /**
     * Maps operation names to commands, and "restart" becomes stopServer; any other value is used
     * unchanged. For example "start" on host h with JNDI port 2920 gives -connecturl h:2920 ...
     * -cmd startServer.
     */
    private void buildArgsForRemoteServer() {
        if (oper.equals("start")) {
            oper = "startServer";
        } else if (oper.equals("stop")) {
            oper = "stopServer";
        } else if (oper.equals("restart")) {
            oper = "stopServer";
        } else if (oper.equals("serverstatus")) {
            oper = "serverstatus";
        }
        
        args = new String[10];

        args[0] = new String("-connecturl");
        args[1] = server.getHostName() + ":" + server.getJndiPort();
        args[2] = "-usr";
        args[3] = server.getUserName();
        args[4] = "-pwd";
        args[5] = server.getPassWord();
        args[6] = "-cmd";
        args[7] = oper;
        args[8] = "-servername";
        // A null or empty server name defaults to "coldfusion" and is written back to the server,
        // so later runs see it too.
        if (server.getCfSrvCmd() == null || server.getCfSrvCmd().equals("")) {
            server.setCfSrvCmd("coldfusion");
            args[9] = "coldfusion";
        } else
            args[9] = server.getCfSrvCmd();
    }
    
    /**
     * "U5" or "7.0.x" picks jcmd_u5.jar, "U7" or "8.0.x" picks jcmd_u7.jar, and "U9" or "9.0.x"
     * picks jcmd.jar, each with its own JCmd class; any other version returns null without loading
     * anything.
     */
    private Class setClassLoader(final ClassLoader eclipse) throws Exception {        
        URLClassLoader loader = null;
        Class c = null;
        String classPath = null;
        
        try {
            File f = null;
            if (version.equals("U5")
                    || version.equals("7.0.x")) {
                // ColdFusion 7
                f = new File(serverJarPath + File.separator + 
                        "jcmd_u5.jar");
                classPath = "jrunx.admin_u5.commandline.JCmd";
                knownServerVersion = true;
            } else if (version.equals("U7")
                    || version.equals("8.0.x")) {
                // ColdFusion 8
                f = new File(serverJarPath + File.separator + 
                        "jcmd_u7.jar");
                classPath = "jrunx.admin_u7.commandline.JCmd";
                knownServerVersion = true;
            } else if (version.equals("U9")
                    || version.equals("9.0.x")) {
                // ColdFusion 9
                f = new File(serverJarPath + File.separator + 
                        "jcmd.jar");
                classPath = "jrunx.admin.commandline.JCmd";
                knownServerVersion = true;
            }
            
            if (knownServerVersion) {
                URL[] urls = new URL[] { f.toURL() };
                loader = new URLClassLoader(urls, eclipse);
                // The new loader, whose parent is the passed loader, becomes the thread's context
                // loader; runRemoteServerCommand restores the old one in its finally block.
                Thread.currentThread().setContextClassLoader(loader);      
                // The jar's existence is not checked, so a missing jar surfaces here as
                // ClassNotFoundException.
                c = loader.loadClass(classPath);
            }
        } catch (MalformedURLException murle) {
            ServerUtils.logConsole(server,
                    Messages.getString("RunRemoteServerCommand.13")); //$NON-NLS-1$
            throw murle;
        } catch (ClassNotFoundException cnfe) {
            ServerUtils.logConsole(server,
                    Messages.getString("RunRemoteServerCommand.13")); //$NON-NLS-1$
            throw cnfe;
        }
        return c;
    }

    /**
     * Returns the command's output, or null if the monitor is cancelled at any checkpoint; throws
     * when the command does not finish in time or fails.
     */
    public String runRemoteServerCommand(final IProgressMonitor monitor) throws Exception {
        ClassLoader eclipse = null;
        if (monitor != null && monitor.isCanceled()) {
            server.setErrorMessage(Messages.getString("RunRemoteServerCommand_2")); //$NON-NLS-1$
            return null;
        }
        
        // The Tomcat path skips version lookup and argument building.
        if (server.isBuiltInTomcat()) {
            return runRemoteServerCommandOnTomcat(monitor);
        }
        
        // An empty version triggers auto-detection; if detection leaves it empty, msg is returned
        // as it stands.
        if (version == null || version.equals("")) { //$NON-NLS-1$
            CFAutoSearchVersion versionSearch = new CFAutoSearchVersion(server);
            versionSearch.autoFindVersion();
            version = server.getCfVersion();
            if (version == null || version.equals(""))
                return msg;
        }
        
        if (monitor != null && monitor.isCanceled()) {
            server.setErrorMessage(Messages.getString("RunRemoteServerCommand_2")); //$NON-NLS-1$
            return null;
        }
        buildArgsForRemoteServer();

        if (args == null) {
            return null;
        }
        
        try {
            eclipse = Thread.currentThread().getContextClassLoader();
            if (monitor != null && monitor.isCanceled()) {
                server.setErrorMessage(Messages.getString("RunRemoteServerCommand_2")); //$NON-NLS-1$
                return null;
            }
            
            final Class c = setClassLoader(eclipse);
                
            // A null class means the version was not recognized.
            if (c == null) {
                ServerUtils.logConsole(server,
                        Messages.getString("RunRemoteServerCommand.13")); //$NON-NLS-1$
                return null;
            } else
                if (!knownServerVersion) {
                    return msg;
                }
            
            if (monitor != null && monitor.isCanceled()) {
                server.setErrorMessage(Messages.getString("RunRemoteServerCommand_2")); //$NON-NLS-1$
                return null;
            }
            // The lock the worker notifies and the caller waits on.
            final Object waitObj = new Object();
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        final Class claz = String[].class;
                        // The method must be public and take a String[]; it is invoked with a null
                        // target, so it must be static.
                        Method m = c.getMethod("init", new Class[] { claz });
                        
                        if (monitor != null && monitor.isCanceled()) {
                            server.setErrorMessage(Messages.getString("RunRemoteServerCommand_2")); //$NON-NLS-1$
                            synchronized(waitObj) {
                                waitObj.notifyAll();
                            }
                            return;
                        }
                        
                        // args is wrapped in an Object[] so the array is passed as one parameter
                        // instead of being spread as separate arguments.
                        msg = (String) m.invoke(null, new Object[] { args });
                        isJobDone = true;
                        synchronized (waitObj) {
                            waitObj.notifyAll();
                        }
                    } catch (Exception e) {
                        server.setErrorMessage(e.getLocalizedMessage());
                    } finally {
                        synchronized (waitObj) {
                            waitObj.notifyAll();
                        }
                    }
                }
            });
            t.start();

            synchronized (waitObj) {
                try {
                    // 180000 ms is three minutes.
                    waitObj.wait(180000);
                } catch (InterruptedException e1) {
                    // Do nothing
                }
                // A cancelled monitor yields null; otherwise an unfinished job is treated as a
                // timeout.
                if (monitor == null || !monitor.isCanceled()) {
                    if (!isJobDone) {
                        t.interrupt();
                        if (srvJob != null)
                            srvJob.cancel();
                        // The message depends on whether a starting or stopping job is active; if
                        // neither is, msg keeps its earlier value, which may be null.
                        if (server.getSrvStartingJob() != null)
                            msg = Messages.getString("RunRemoteServerCommand_3"); //$NON-NLS-1$
                        else if (server.getSrvStoppingJob() != null)
                            msg = Messages.getString("RunRemoteServerCommand_4"); //$NON-NLS-1$
                        server.setErrorMessage(msg);
                        throw new Exception(msg);
                    }
                    return msg;
                } else {
                    server.setErrorMessage(Messages.getString("RunRemoteServerCommand_2")); //$NON-NLS-1$
                    return null;
                }
            }

        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on every exit, including the returns from inside the synchronized block.
            Thread.currentThread().setContextClassLoader(eclipse);
        }
    }

    /**
     * Unlike the other path, msg here holds error text, not command output, so a successful
     * command returns null. The operation values are matched raw: "start", "stop" or "restart",
     * and "status" in any case; any other value leaves msg null.
     */
    private String runRemoteServerCommandOnTomcat(final IProgressMonitor monitor) throws Exception {
        msg = null;
        final Object waitObj = new Object();
        Thread t = new Thread(new Runnable() {
            public void run() {
                if (oper.equals("start")) {
                    msg = startTomcatServer(monitor);
                } else if (oper.equals("stop") ||
                        oper.equals("restart")) {
                    msg = stopTomcatServer(monitor);
                } else if (oper.equalsIgnoreCase("status")) {
                    msg = getTomcatServerStatus(monitor);
                }
                if (msg != null)
                    server.setErrorMessage(msg);
                isJobDone = true;
                synchronized (waitObj) {
                    waitObj.notifyAll();
                }
            }
        });
        t.start();

        synchronized (waitObj) {
            try {
                // Checking isJobDone first avoids a full three-minute wait when the worker
                // finished before the caller took the lock.
                if (!isJobDone) waitObj.wait(180000);
            } catch (InterruptedException e1) {
                // Do nothing
            }
            // Cancellation is checked before completion, so a cancelled run returns null even if
            // the command finished.
            if (monitor != null && monitor.isCanceled()) {
                server.setErrorMessage(Messages.getString("RunRemoteServerCommand_2")); //$NON-NLS-1$
                return null;
            }
            if (!isJobDone) {
                t.interrupt();
                if (srvJob != null)
                    srvJob.cancel();
                if (server.getSrvStartingJob() != null)
                    msg = Messages.getString("RunRemoteServerCommand_3"); //$NON-NLS-1$
                else if (server.getSrvStoppingJob() != null)
                    msg = Messages.getString("RunRemoteServerCommand_4"); //$NON-NLS-1$
                server.setErrorMessage(msg);
                throw new Exception(msg);
            }
        }
        return msg;
    }

    private String getTomcatServerStatus(IProgressMonitor monitor) {
        //TODO Yet to be implemented
        return null;
    }

    private String stopTomcatServer(IProgressMonitor monitor) {
        return executeTomcatServerCommand("stopServer");
    }

    private String startTomcatServer(IProgressMonitor monitor) {
        return executeTomcatServerCommand("startServer");
    }

    /**
     * Returns null on success or the exception's message on failure, including a
     * NumberFormatException from a non-numeric JNDI or web-service port.
     */
    private String executeTomcatServerCommand(String command) {
        try {
            RemoteServerManager.executeCommand(server.getServerHost(), "http", server.getUserName(),
                    server.getPassWord(), Integer.parseInt(server.getJndiPort()), Integer.parseInt(server.getWsPort()),
                    server.getAdminSrvName(), server.getAdminSrvCtxRoot(), command);
        } catch (Exception e) {
            return e.getLocalizedMessage();
        }
        return null;
    }
}
