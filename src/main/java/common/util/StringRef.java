package common.util;

/** A String that a callee can set for its caller. */
public class StringRef {
    public String value;

    public StringRef(String value) {
        this.value = value;
    }
}
