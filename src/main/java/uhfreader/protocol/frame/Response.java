package uhfreader.protocol.frame;

/**
 * One frame received from a reader: its command code and its payload, one unsigned byte a char.
 */
public class Response {
    public int cmd;
    public char[] data;

    public Response(int cmd, char[] data) {
        this.cmd = cmd;
        this.data = data;
    }
}
