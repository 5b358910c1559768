/*
 * Abstract type joining UhfReaderBase with RfidReader, declaring no members itself.
 */
package pelbero.rfid;

import app.reader.RfidReader;

public abstract class UhfReader extends UhfReaderBase implements RfidReader {


}
