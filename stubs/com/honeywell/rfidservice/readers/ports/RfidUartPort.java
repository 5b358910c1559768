// Stand-in for the outside library's native serial port, which can't be had here: it opens
// the device file for reading and writing as it is; baud rate and flags are not applied.
package com.honeywell.rfidservice.readers.ports;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class RfidUartPort {

    private final Map<FileDescriptor, RandomAccessFile> files = new HashMap<>();

    /** The descriptor of the device file opened read/write, or null if it is missing or can't be opened. */
    public FileDescriptor open(String path, int baudRate, int flags) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            files.put(file.getFD(), file);
            return file.getFD();
        } catch (IOException e) {
            return null;
        }
    }

    /** Closes the descriptor; closing it again, or after its streams closed it, does nothing. */
    public void close(FileDescriptor fd) {
        RandomAccessFile file = files.remove(fd);
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException ignored) {
        }
    }
}
