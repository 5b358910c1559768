package pelbero.rfid;

/**
 * The UHF reader built into the device, as a program creates it.
 */
public class BuiltInUhfReader extends UhfReader {
}
