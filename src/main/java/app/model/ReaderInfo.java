package app.model;

import app.antenna.Antenna;

/**
 * What a reader reports: a tag it has read, with its memory in hex (TID and user memory only when
 * the reader's mode reports them), the signal strength in dBm and the antenna that read it.
 */
public class ReaderInfo {
    private String epc;
    private String tid;
    private String user;
    private int rssi;
    private Antenna antenna;

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public Antenna getAntenna() {
        return antenna;
    }

    public void setAntenna(Antenna antenna) {
        this.antenna = antenna;
    }

    @Override
    public String toString() {
        return "EPC " + epc + " TID " + tid + " USER " + user + " RSSI " + rssi + " " + antenna;
    }
}
