package pelbero.rfid;

/**
 * The UHF RFID reader on the network that a program creates. init(Context) connects to it at host
 * (an IPv4 address) and port.
 */
public class NetworkReader extends RfidReaderBase {

    public NetworkReader(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
