package pelbero.decoder;

import pelbero.support.EccInfo;
import pelbero.symbology.SymbologyType;

/**
 * Receives what BarcodeDecoder.decodeFrame() finds, on the thread that runs the decode.
 */
public interface ResultCallback {

    void onSingleResult(String data, SymbologyType symbology);

    void onMultiResults(String[] data, SymbologyType[] symbologies);

    /** Multi-code mode: how many distinct codes are held so far. */
    void onMultiCodeFound(int count);

    /** Four corner points of the last code, x and y in turn, in frame pixels. */
    void onLocations(int[] corners);

    void onEccInfo(EccInfo info);

    /** A frame decoded without a camera ended without a result. */
    void onDecodeStopped(boolean stopped);
}
