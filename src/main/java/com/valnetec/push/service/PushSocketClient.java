/*
 * Keeps one TCP connection to the push server on its own thread and splits the received byte
 * stream into PushPacket objects. connect only records host and port and raises the flags; the run
 * loop then opens the socket (state 1), and once it is connected it blocks in readLoop (state 2).
 * Each connect success or failure, and each dropped read, is reported to ConnectionManager, which
 * also receives every parsed packet. closeSocket clears active, so after any failure the run loop
 * idles until connect is called again, and shutdown sets stopped to end the thread. send runs on
 * other threads and shares the socket, the output stream and state with the reader thread.
 */
package com.valnetec.push.service;

import android.util.Log;

import com.valnetec.push.service.util.CocoLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class PushSocketClient extends Thread {
	//ipv6
	static {
		// Set in the static initializer so it is in place before this class resolves any address.
		System.setProperty("java.net.preferIPv6Addresses", "true");
	}
	
    /** 1: not connected, connect on next loop; 2: connected, reading */
    private volatile byte state = 1;
    

    /**
     * The inner run loop works only while this is true; connect sets it and closeSocket clears it.
     */
    private volatile boolean active;

    private Socket socket = null;

    /**
     * Ends the run loop once set
     */
    private volatile boolean stopped = false;

    private DataOutputStream output;

    private DataInputStream input;

    private String host;

    private int port;

    protected PushSocketClient() {
        super();
    }

    /**
     * Does no I/O itself; the running thread notices active and connects on its next pass.
     */
    protected final void connect(String host, int port) {
        this.host = host;
        this.port = port;
        this.state = 1;
        this.active = true;
    }
    
    @Override
    public final void run() {
        // While active is false, the outer loop keeps cycling until connect or shutdown changes
        // the flags.
        while (!this.stopped) {
            while (this.active) {
                switch (this.state) {
                    case 1:
                        try {
                            InetSocketAddress sockaddr = new InetSocketAddress(host, port);
                            socket = new Socket();
                            socket.setSoTimeout(0);
                            socket.setTcpNoDelay(true);
                            // Waits at most 10 seconds to connect; SoTimeout 0 makes later reads
                            // block with no timeout.
                            socket.connect(sockaddr, 10000);
                            output = new DataOutputStream(this.socket.getOutputStream());
                            input = new DataInputStream(this.socket.getInputStream());
                            if (this.socket.isConnected()) {
                                this.state = 2;
                                ConnectionManager.onConnectSucceed();
                            } else {
                                // closeSocket resets to state 1 and clears active, so no retry
                                // happens until ConnectionManager calls connect again.
                                closeSocket();
                                ConnectionManager.onConnectFail();
                            }
                        } catch (Exception e) {
                            CocoLog.debug("socket connect exception "+e.getMessage());
                            closeSocket();
                            ConnectionManager.onConnectFail();
                        }
                        break;
                    case 2:
                        readLoop();
                        break;
                }
            }
        }
    }
    
    /**
     * read soccket msg
     */
    private void readLoop() {
        try {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int num;
            // A return of -1 (end of stream) or 0 ends the loop, and the code below treats it as a
            // lost connection.
            while ((num = this.input.read(buffer, 0, buffer.length)) > 0 && this.socket.isConnected() && !this.socket.isClosed()) {
                bos.write(buffer, 0, num);
                byte[] receivedBytes = bos.toByteArray();
                List<PushPacket> packets = parsePackets(receivedBytes);
                for (int i = 0; i < packets.size(); i++) {
                	//将packet交给handler处理
                	ConnectionManager.sendAsync(packets.get(i));
				}
                // The buffer is emptied after each chunk, because any partial packet has already
                // been saved in pendingBytes.
                bos.reset();
            }
            CocoLog.debug( "socket connect failed");
            closeSocket();
            ConnectionManager.onReconnect();
        } catch (Exception e) {
        	CocoLog.debug("socket receive exception "+e.getMessage());
            closeSocket();
            ConnectionManager.onReconnect();
        }
    }
    
    protected final boolean send(byte[] msg) {
        // The reader thread's closeSocket may null these fields at any time, so they are read once.
        Socket current = this.socket;
        DataOutputStream out = this.output;
        try {
            // Writes only while state is 2, and returns true only after a successful flush; every
            // other path, including an IOException, returns false.
            if (current != null && current.isConnected() && out != null && !current.isOutputShutdown() && this.state == 2) {
                out.write(msg);
                out.flush();
                return true;
            }
            if (this.state == 2) {
                return false;
            }
        } catch (IOException e) {
            CocoLog.debug("socket write buff exception "+e.getMessage());
        }
        return false;
    }
    
    private void closeSocket() {
        this.state = 1;
        this.active = false;
        try {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            // Dropping leftover bytes keeps a partial packet from an old connection out of the
            // next connection's stream.
            this.pendingBytes = null;
        } catch (IOException e) {
        	CocoLog.debug("socket close exception "+e.getMessage());
        }
    }
    
    /**
     * 处理半包与粘包
     * 
     */
    private byte[] pendingBytes = null;
    
    /**
     * Each packet is a 24-byte header of six big-endian ints (version, body length, msgId, seq,
     * checksum, flag) followed by the body, which is decoded with the platform default charset.
     */
    private List<PushPacket> parsePackets(byte[] rec) {
        List<PushPacket> packets = new ArrayList<PushPacket>();
        byte[] newBytes = rec;
        //如果之前缓存了，则拼接
        if (pendingBytes != null &&
                pendingBytes.length > 0) {
            int byteLength = rec.length + pendingBytes.length;
            newBytes = new byte[byteLength];
            System.arraycopy(pendingBytes, 0, newBytes, 0, pendingBytes.length);
            System.arraycopy(rec, 0, newBytes, pendingBytes.length, rec.length);
            pendingBytes = null;
        }
        
        int offset = 0;
        // Example: 30 bytes with a body length of 10 leave 6 body bytes, fewer than 10, so all 30
        // are kept; a later 4-byte read makes 34, and one packet is parsed with offset ending at
        // 34.
        while(offset < newBytes.length) {
            Log.d("Package", "offset is " + offset);
            //判断有头没有
            int leftCount = newBytes.length - offset;
            if (leftCount < 24) {
                //说明包头不完整，缓存起来
                pendingBytes = new byte[leftCount];
                System.arraycopy(newBytes, offset, pendingBytes, 0, leftCount);
                break;
            }
            
            byte[] headBytes = new byte[4];
            int[] headInfos = new int[6];
            for (int i = 0; i < headInfos.length; i++) {
                System.arraycopy(newBytes, offset + (i << 2), headBytes, 0, 4);
                headInfos[i] = bytesToInt(headBytes);
            }
            
            //判断包体完整性
            if (headInfos[1] < 0 || headInfos[1] > Integer.MAX_VALUE - 24 - offset) {
                throw new IllegalStateException("invalid packet length " + headInfos[1]);
            }
            leftCount -= 24;
            if (leftCount < headInfos[1]) {
                pendingBytes = new byte[newBytes.length - offset];
                System.arraycopy(newBytes, offset, pendingBytes, 0, newBytes.length - offset);
                break;
            }
            
            PushPacket packet = new PushPacket();
            packet.setPackVersion(headInfos[0]);
            packet.setDataLength(headInfos[1]);
            packet.setMsgId(headInfos[2]);
            packet.setSeq(headInfos[3]);
            packet.setChecksum(headInfos[4]);
            packet.setFlag(headInfos[5]);
            byte[] jsonBytes = new byte[headInfos[1]];
            System.arraycopy(newBytes, offset + 24, jsonBytes, 0, headInfos[1]);
            packet.setData(new String(jsonBytes));
            packets.add(packet);
            offset += 24 + headInfos[1];
        }
        
        return packets;
    }
    
	/**
	 * Big-endian decode that assumes a 4-byte array, e.g. {0,0,1,2} gives 256 + 2 = 258.
	 */
	private static int bytesToInt(byte[] b) {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result += (b[i] & 0x000000FF) << ((b.length - i - 1) * 8);
		}
		return result;
	}

    /**
     * Setting stopped ends both loops, so the thread finishes and is not reused.
     */
    public final void shutdown() {
        closeSocket();
        this.state = 1;
        this.active = false;
        this.stopped = true;
    }
}
