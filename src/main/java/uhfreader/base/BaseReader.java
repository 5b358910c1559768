package uhfreader.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import pelbero.connection.ConnectionState;
import uhfreader.api.ConnectionListener;

/**
 * Base of the readers: hands connection changes, posted to the handler as message 1, to the
 * connection listener on the main thread.
 */
public abstract class BaseReader {

    protected ConnectionListener connectionListener;

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ConnectionListener listener = connectionListener;
            if (msg.what == 1 && listener != null) {
                StatusMessage status = (StatusMessage) msg.obj;
                listener.onStatusChanged(status.state, status.extra);
            }
        }
    };

    /** A connection change and what came with it. */
    protected class StatusMessage {
        final ConnectionState state;
        final Object extra;

        public StatusMessage(ConnectionState state, Object extra) {
            this.state = state;
            this.extra = extra;
        }
    }
}
