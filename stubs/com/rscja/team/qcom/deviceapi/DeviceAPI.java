/*
 * Stand-in for the device API of the UHF module built into the device: the device host's native
 * interface to the module. It keeps what it is given (the module fitted and the UART it is wired
 * to, which antennas are enabled, the antenna power records, and whether the module has been
 * initialised and opened) and answers from that. Status 0 means success, -1 failure.
 */
package com.rscja.team.qcom.deviceapi;

import java.util.TreeMap;

public class DeviceAPI {
    private static final DeviceAPI INSTANCE = new DeviceAPI();

    private int moduleType = -1;
    private String uart = null;
    private boolean initialised = false;
    private boolean open = false;
    private int antennaMask = 0;
    private final TreeMap<Integer, int[]> powers = new TreeMap<>();

    public static DeviceAPI a() {
        return INSTANCE;
    }

    /** Host side: fits a fresh module of this type, wired to this UART. */
    public synchronized void fitModule(int moduleType, String uart) {
        this.moduleType = moduleType;
        this.uart = uart;
        initialised = open = false;
        antennaMask = 0;
        powers.clear();
    }

    /** Host side: the antennas enabled, bit n-1 for antenna n. */
    public synchronized void setAntennaMask(int mask) {
        antennaMask = mask;
    }

    /** Succeeds when a module of this type is fitted. */
    public synchronized int UHFInit(int moduleType) {
        initialised = moduleType == this.moduleType;
        open = false;
        return initialised ? 0 : -1;
    }

    /** Succeeds when the module is initialised and wired to this UART. */
    public synchronized int UHFOpenAndConnect(String uart) {
        open = initialised && uart.equals(this.uart);
        return open ? 0 : -1;
    }

    /** Writes the enable mask: byte 0 for antennas 9 to 16, byte 1 for antennas 1 to 8. */
    public synchronized int UHFGetANTState(byte[] state) {
        if (!open)
            return -1;
        state[0] = (byte) (antennaMask >> 8);
        state[1] = (byte) antennaMask;
        return 0;
    }

    public synchronized int UHFSetANTPower(int flag, byte ant, int readPower, int writePower) {
        if (!open)
            return -1;
        powers.put(ant & 0xFF, new int[] {readPower, writePower});
        return 0;
    }

    /**
     * Writes one record [antenna, read power, write power] for each antenna from 1 to the highest
     * one given a power (0 for those given none), and their byte count into len[0].
     */
    public synchronized int UHFGetANTPower(byte[] records, int[] len) {
        if (!open)
            return -1;
        int n = 0;
        for (int ant = 1; !powers.isEmpty() && ant <= powers.lastKey(); ant++) {
            int[] power = powers.getOrDefault(ant, new int[2]);
            records[n++] = (byte) ant;
            records[n++] = (byte) power[0];
            records[n++] = (byte) power[1];
        }
        len[0] = n;
        return 0;
    }
}
