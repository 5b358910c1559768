package uhfreader.api;

import app.model.ReaderInfo;

/**
 * Receives each tag an inventory reads, on the inventory thread.
 */
public interface InventoryCallback {

    void onTagRead(ReaderInfo info);
}
