/*
 * A Java-WebSocket client that logs its lifecycle and forwards incoming text messages to a
 * ConnectUtils.OnConnectionListener. When the connection closes from either side, the listener
 * receives the literal string "close" through the same onMessage method, so that text doubles as
 * the closure signal. Events that arrive before setOnConnectionListener is called are only logged,
 * as are opening and errors.
 */
package com.evritor.workform.utils;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class SocketClient extends WebSocketClient{
    private static final String TAG = "SocketClient";
    private ConnectUtils.OnConnectionListener mListener;
    private int mId = 0;

    public SocketClient(URI serverUri , Draft draft ) {
        super( serverUri, draft );
    }

    public SocketClient(URI serverURI) {
        super( serverURI );
    }

    @Override
    public void onOpen( ServerHandshake handshakedata ) {
        LogUtils.e(TAG, "opened connection");
    }

    @Override
    public void onMessage( String message ) {
        LogUtils.e(TAG, "received: " + message );
        if(mListener != null){
            mListener.onMessage(message);
        }
    }

    @Override
    public void onFragment( Framedata fragment ) {
        // Decodes the whole backing array of the payload buffer with the platform default charset,
        // for logging only.
        LogUtils.e(TAG, "received fragment: " + new String( fragment.getPayloadData().array() ) );
    }

    @Override
    public void onClose( int code, String reason, boolean remote ) {
        LogUtils.e(TAG, "Connection closed by " + ( remote ? "remote peer" : "us" ) );
        if(mListener != null){
            mListener.onMessage("close");
        }
    }

    @Override
    public void onError( Exception ex ) {
        ex.printStackTrace();
        LogUtils.e(TAG, "onError: " + ex.toString() );
    }

    public void setId(int id){
        mId = id;
    }

    public void setOnConnectionListener(ConnectUtils.OnConnectionListener listener){
        mListener = listener;
    }

}
