package common.util;

/** An int that a callee can set for its caller. */
public class IntRef {
    public int value;

    public IntRef(int value) {
        this.value = value;
    }
}
