package pelbero.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import pelbero.common.CommConstants;
import pelbero.connection.LinkStateListener;
import pelbero.connection.ConnectionState;
import pelbero.debug.DebugLog;

/**
 * Connexion TCP/IP par socket.
 */
class TcpSocketConnection extends SocketConnectionBase {
    /**
     * May stay null. notifyStatus then only logs the change.
     */
    private LinkStateListener listener = null;

    /**
     * Runs the listener while holding this object's lock, so callbacks are serialized with
     * connect, close, send and receive. A listener that calls back into them from another
     * thread will block until this returns.
     */
    private synchronized void notifyStatus(ConnectionState status){
        DebugLog.debug(logTag,"connectionStatusChanged="+ listener +"   status="+status);
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * Socket.isConnected stays true once a connection was made, even after the peer closes. A lost
     * link only shows up as an IOException in send or receive, which then call close.
     */
    private boolean isSocketConnected(){
        if(socket!=null && socket.isConnected())        {
            return true;
        }
        return false;
    }

    private Socket socket = null;
    private String remoteHost;
    private int remotePort = 0;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * A single receive call returns at most 4096 bytes.
     */
    private byte[] receiveBuffer = new byte[1024 * 4];

    /**
     * Multithreads
     */
    private ExecutorService executor = Executors.newFixedThreadPool(50, r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });  //maximum of 50 concurrent send operations, on daemon threads so the pool never keeps the JVM alive
    String logTag = CommConstants.TAG_PREFIX + "SocketTcpIp";

    public void setListener(LinkStateListener listener) {
        this.listener = listener;
    }

    /**
     * Each shutdown step has its own try, so a failure in one still lets the next step and close()
     * run. DISCONNECTED is always reported and true is always returned, even when no socket
     * existed.
     */
    public synchronized boolean close(){
        if(socket!=null){
            try{
                if(socket.isConnected() && DebugLog.isEnabled()) {
                    DebugLog.debug(logTag, "close() already connected");
                }
                if(socket.isConnected()){
                    if(DebugLog.isEnabled()) {
                        DebugLog.debug(logTag, "close()  socket.shutdownInput()");
                    }
                    socket.shutdownInput();
                }
            } catch (Exception ex) {
                DebugLog.error(logTag, "close()  socket.shutdownInput() ex=" + ex.toString());
            }
            try{
                if(socket.isConnected()){
                    if(DebugLog.isEnabled()) {
                        DebugLog.debug(logTag, "close()  socket.shutdownOutput()");
                    }
                    socket.shutdownOutput();
                }
            } catch (Exception ex) {
                DebugLog.error(logTag, "close()  socket.shutdownOutput() ex=" + ex.toString());
            }

            try {
                DebugLog.debug(logTag, "close()");
                socket.close();

            } catch (Exception ex) {
                DebugLog.error(logTag, "close()  ex=" + ex.toString());
            }
        }
        DebugLog.debug(logTag, "close() 111");
        notifyStatus(ConnectionState.DISCONNECTED);
        // With the socket dropped, the next connect takes the branch that builds a new Socket.
        socket = null;
        DebugLog.debug(logTag, "close()222");
        return true;
    }

    /**
     * The host must be a dotted IPv4 literal with four numeric parts, because no name lookup is
     * done. Each part is cast to byte, so "200" is stored as -56 and reads back as octet 200.
     * Fewer than four parts or a non-numeric part throws, the generic catch handles it, and the
     * result is false.
     */
    public synchronized boolean connect(String host, int port) {
        if(DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "connect( " + host + "," + port + ")");
        }
        remoteHost = host;
        remotePort = port;
        // DISCONNECTED is reported first even if already connected, so on success the listener
        // sees DISCONNECTED and then CONNECTED.
        notifyStatus(ConnectionState.DISCONNECTED);

        boolean connectRet=false;
        if (socket == null) {
            try {
                String[] sbuff = host.split("\\.");
                byte[] bbuff = new byte[4];
                bbuff[0] = (byte)Integer.parseInt(sbuff[0]);
                bbuff[1] = (byte)Integer.parseInt(sbuff[1]);
                bbuff[2] = (byte)Integer.parseInt(sbuff[2]);
                bbuff[3] = (byte)Integer.parseInt(sbuff[3]);

                InetAddress remoteInetAddr = InetAddress.getByAddress(bbuff);   //throws UnknownHostException
                InetSocketAddress socAddr = new InetSocketAddress(remoteInetAddr, port);
                socket = new Socket();
                // The connect attempt gives up after 5000 ms.
                socket.connect(socAddr, 5000);
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                // A blocking read now fails after 500 ms. receive only reads after available()
                // reports bytes.
                socket.setSoTimeout(500);
                connectRet=true;
            } catch (UnknownHostException e) {
                DebugLog.error(logTag, "connect() ex: UnknownHostException");
                socket = null;
                connectRet=false;
            } catch (IOException e) {
                DebugLog.error(logTag, "connect() IOException ex: " + e.toString());
                socket = null;
                connectRet=false;
            } catch (Exception e) {
                DebugLog.error(logTag, "connect() Exception ex: " + e.toString());
                socket = null;
                connectRet=false;
            }
        } else if (socket != null) {
            // An existing socket is connected only if it never was. An already connected socket is
            // kept as it is and counted as success, but the host string is still parsed first.
            try {
                String[] sbuff = host.split("\\.");
                byte[] bbuff = new byte[4];
                bbuff[0] = (byte)Integer.parseInt(sbuff[0]);
                bbuff[1] = (byte)Integer.parseInt(sbuff[1]);
                bbuff[2] = (byte)Integer.parseInt(sbuff[2]);
                bbuff[3] = (byte)Integer.parseInt(sbuff[3]);

                InetAddress remoteInetAddr = InetAddress.getByAddress(bbuff);
                InetSocketAddress socAddr = new InetSocketAddress(remoteInetAddr, port);
                if (!socket.isConnected()) {
                    if(DebugLog.isEnabled()) {
                        DebugLog.debug(logTag, "connect() .....");
                    }
                    socket.connect(socAddr, 5000);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                } else {
                    DebugLog.error(logTag, "connect() already connected");
                }
                connectRet=true;

            } catch (Exception e) {
                DebugLog.error(logTag, "connect()2 ex: IOException");
                // Any failure closes and drops the socket, so the next call starts from a fresh one.
                close();
                connectRet=false;
            }
        }

        if(connectRet){
            notifyStatus(ConnectionState.CONNECTED);
            DebugLog.error(logTag, "connect() true");
            return true;
        }
        return false;
    }

    /**
     * Envoi des donnees via le communication TCP/IP.
     *
     * @param data
     * @return Si l'envoi des donnees est reussi : <code>true</code><br/>
     * Sinon : <code>false</code>
     */
    public synchronized boolean send(byte[] data) {
        // Null data or no connection returns false without touching the stream. An empty array
        // also ends in false, because only non-empty data is written.
        if (!isSocketConnected() || outputStream == null || data == null)  {
            DebugLog.error(logTag, "send() false");
            return false;
        }

        try {
            if (data.length > 0) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(logTag, "send() data=" + CommConstants.bytesToHex(data, data.length));
                }
                outputStream.write(data);
                return true;
            }
        } catch (IOException ex) {
            DebugLog.error(logTag, "send() IOException = " + ex.getMessage() + ",  " + ex.toString());
            // A failed write closes the connection and reports DISCONNECTED. The caller must call
            // connect again.
            close();
        }
        DebugLog.error(logTag, "send() false");
        return false;
    }

    /**
     * Envoi des donnees via le communication TCP/IP, sur un thread du pool.
     *
     * @param data
     * @return Si l'envoi des donnees est reussi : <code>true</code><br/>
     * Sinon : <code>false</code>
     */
    public boolean sendAsync(final byte[] data) {
        // Blocks the caller until a pool thread has run send and returns its result. send is
        // synchronized, so pooled sends still go out one at a time. An interrupt or task failure
        // while waiting maps to false.
        if(!isSocketConnected() || inputStream==null){
            DebugLog.error(logTag,"receiveOnThread disConnect");
            return false;
        }

        //submit new task
        Future<Boolean> taskFuture = executor.submit(new Callable() {
            @Override
            public Boolean call() {
                return send(data);
            }
        });
        try {
            return taskFuture.get();
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * This is a non-blocking poll. It returns null when not connected, when no bytes are
     * available, on end of stream, or after an error. Otherwise it returns a new array of exactly
     * the bytes read.
     */
    public synchronized byte[] receive() {
        byte[] returned = null;
        int len = 0;

        if(isSocketConnected() && inputStream != null) {
            try {
                if (inputStream.available() > 0) {
                    try {
                        for(int ii=0; ii<this.receiveBuffer.length; ii++) this.receiveBuffer[ii] = (byte) 0;


                        // len is -1 at end of stream, and that case returns null the same as "no
                        // data".
                        len = inputStream.read(this.receiveBuffer);

                        if(DebugLog.isEnabled()) DebugLog.debug(logTag, "receive() len="+len);
                        if (len > 0) {
                            returned = Arrays.copyOf(this.receiveBuffer, len);
                            if(DebugLog.isEnabled()) DebugLog.debug(logTag, "receive() data="+CommConstants.bytesToHex(returned, returned.length));
                        }

                    } catch (IOException ex) {
                        DebugLog.error(logTag, "receive() IOException =" + ex.toString());
                        // Calling close here re-enters this object's monitor on the same thread,
                        // which Java allows.
                        close();
                    }
                }else{
                    if(DebugLog.isEnabled()) DebugLog.debug(logTag, "receive() len=0");
                }
            }catch (IOException ex) {
                DebugLog.error(logTag, "receive() IOException =" + ex.toString());
                close();
            }
        }else{
            if(DebugLog.isEnabled()) DebugLog.debug(logTag, "receive()  isConnected()=" + isSocketConnected());
        }

        return returned;
    }

}
