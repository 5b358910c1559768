package pelbero.support;

/**
 * Error-correction details of a decoded code: codeword and block counts, and the codewords
 * before and after correction.
 */
public class EccInfo {
    public final int codewords;
    public final int shortBlocks;
    public final int longBlocks;
    public final int dataBlocks;
    public final int eccBlocks;
    public final byte[] before;
    public final byte[] after;

    public EccInfo(int codewords, int shortBlocks, int longBlocks, int dataBlocks, int eccBlocks, byte[] before, byte[] after) {
        this.codewords = codewords;
        this.shortBlocks = shortBlocks;
        this.longBlocks = longBlocks;
        this.dataBlocks = dataBlocks;
        this.eccBlocks = eccBlocks;
        this.before = before;
        this.after = after;
    }
}
