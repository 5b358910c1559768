/*
 * Holds fourteen Gen2 Select and Query settings as plain int fields, each with a getter and a
 * setter, and does no checking or conversion. The fields are declared in the same order as the
 * parameters of CommandFactory.buildSetGen2 and the bytes returned by parseGetGen2. A caller can
 * therefore copy the values across by position.
 */
package uhfreader.model;

/**
 * Gen2 Select and Query settings of a reader, one small number each.
 */
public class Gen2Config {
    /**
     * buildSetGen2 sends each setting as one payload byte, so only the low eight bits of a value
     * reach the reader; a value of 300, for example, would go out as 44.
     */
    private int result;
    private int length;
    private int target;
    private int action;
    private int t;
    private int q;
    private int startQ;
    private int minQ;
    private int maxQ;
    private int dr;
    private int coding;
    private int pilot;
    private int sel;
    /**
     * Session is the last byte of the set payload. Adding or moving a setting means changing the
     * order here and in buildSetGen2 together.
     */
    private int session;

    public int getResult() {
        return result;
    }

    /**
     * Each setter stores the value as given, with no range check.
     */
    public void setResult(int result) {
        this.result = result;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public int getQ() {
        return q;
    }

    public void setQ(int q) {
        this.q = q;
    }

    public int getStartQ() {
        return startQ;
    }

    public void setStartQ(int startQ) {
        this.startQ = startQ;
    }

    public int getMinQ() {
        return minQ;
    }

    public void setMinQ(int minQ) {
        this.minQ = minQ;
    }

    public int getMaxQ() {
        return maxQ;
    }

    public void setMaxQ(int maxQ) {
        this.maxQ = maxQ;
    }

    public int getDr() {
        return dr;
    }

    public void setDr(int dr) {
        this.dr = dr;
    }

    public int getCoding() {
        return coding;
    }

    public void setCoding(int coding) {
        this.coding = coding;
    }

    public int getPilot() {
        return pilot;
    }

    public void setPilot(int pilot) {
        this.pilot = pilot;
    }

    public int getSel() {
        return sel;
    }

    public void setSel(int sel) {
        this.sel = sel;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }
}
