package uhfreader.api;

import java.util.ArrayList;

/**
 * Gen2 tag-memory operations of a UHF reader. Banks: 0 reserved, 1 EPC, 2 TID, 3 user. Each
 * operation acts on the first tag that matches its filter (bank, bit pointer, bit length, hex
 * data); a filter length of 0 matches any tag.
 */
public interface ReaderProtocol {

    boolean setFilter(int bank, int ptr, int len, String data);

    String readDataFromBank(String password, int filterBank, int filterPtr, int filterLen, String filterData,
            int bank, int ptr, int count);

    boolean writeDataToBank(String password, int filterBank, int filterPtr, int filterLen, String filterData,
            int bank, int ptr, int len, String data);

    boolean blockWriteData(String password, int bank, int ptr, int len, String data,
            int filterBank, int filterPtr, int filterLen, String filterData);

    boolean lockMemBank(String password, int filterBank, int filterPtr, int filterLen, String filterData,
            String lockCode);

    boolean killTagWithAccess(String killPassword, int filterBank, int filterPtr, int filterLen, String filterData);

    /** The Gen2 lock code, in hex, that applies operation to the areas listed (0 kill password, 1 access password, 2 EPC, 3 TID, 4 user). */
    String lockTags(ArrayList idList, int operation);
}
