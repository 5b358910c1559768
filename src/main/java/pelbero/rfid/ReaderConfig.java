package pelbero.rfid;

/**
 * Where the built-in UHF module sits: its module type and the UART it is wired to.
 */
public final class ReaderConfig {
    private static final int MODULE_TYPE = 1;
    private static final String UART = "/dev/ttyS4";

    private ReaderConfig() {
    }

    public static int getModuleType() {
        return MODULE_TYPE;
    }

    public static String getUart() {
        return UART;
    }
}
