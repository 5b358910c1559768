// Stand-in for the JPEG frame of the glasses' USB service app: one picture for the display.
package lib.hudservice;

public class JpegFrame {
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
