package pelbero.support;

/**
 * One code read from a frame: its bytes, its text and the name of its symbology.
 */
public class DecodeResult {
    public final byte[] data;
    public final String text;
    public final String symbologyName;

    public DecodeResult(byte[] data, String text, String symbologyName) {
        this.data = data;
        this.text = text;
        this.symbologyName = symbologyName;
    }
}
