/*
 * Drives a reader module through DeviceAPI and mirrors its antenna states on up to eight LEDs.
 * start may first broadcast a request to disable a TCP service, based on a system property;
 * initReader then initializes and opens the module, lights the LEDs of enabled antennas and marks
 * the reader connected. free switches the LEDs off before the parent's release. Enable bits and
 * per-antenna power are read from DeviceAPI buffers into AntennaState and AntennaPower lists. The
 * LED driver is chosen on first use by platform and model, then kept.
 */
package pelbero.rfid;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.model.AntennaPower;
import app.model.AntennaState;
import app.model.ReaderInfo;
import app.antenna.Antenna;
import app.device.Platform;
import app.led.GenericLedDriver;
import app.led.LedDriver;
import app.led.RockchipLedDriverA;
import app.led.RockchipLedDriverB;


public abstract class UhfReaderBase extends PowerControlDevice {
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    
    private final int ledOnValue = 1;
    private final int ledBlinkValue = 1;
    private final int ledOffValue = 0;
    private final int errorInitCode = 101;
    private final int errorOpenCode = 102;
    private final int errorReadCode = 103;
    
    private int readPower = 50;
    private int writePower = 50;
    /**
     * Built on the first getLedDriver call and reused after that.
     */
    private LedDriver ledDriver = null;

    private int defaultReadPower = 50;
    private int defaultWritePower = 50;

    private int antennaMask = 0x0000;


    private long startTime = SystemClock.elapsedRealtime();
    
    String logTag = "RFIDWithUHFAxBase";

    protected UhfReaderBase() {
    }

    private void resetLeds() {
        getLedDriver().reset();
    }

    // sniff, reset and clear the leds, then switch leds 1 to 8 off
    private void shutdownLeds() {
        startLedSniff();
        resetLeds();
        clearLeds();
        for (int i = 1; i <= 8; i++)
            setLed(i, false);
    }

    /**
     * Callers pass either 1 to 8 or an antenna's value as led.
     */
    protected void setLed(int led, boolean on) {
        getLedDriver().setLed(led, on);
    }

    protected void clearLeds() {
        getLedDriver().clear();
    }
    
    protected void startLedSniff() {
    	android.util.Log.d(logTag, "--sniffLed--");
        getLedDriver().startSniff();
    }
    
    protected void stopLedSniff() {
    	android.util.Log.d(logTag, "--sniffLed--");
        getLedDriver().stopSniff();
    }

    
    //sync the leds with the enabled/disabled antennas
    private void applyAntennaStates() {
        stopLedSniff();
        List<AntennaState> states = getAntennaStates();
        // If the state read fails the LEDs keep their previous state; otherwise each of the 16
        // states drives the LED numbered by its antenna's value.
        if (states != null) {
            for (AntennaState ant : states) {
                setLed(ant.getAntenna().getValue(), ant.isEnabled());
            }
        }
    }

    //set led by AntennaState
    private void syncAntennaLeds() {
        // All eight LEDs go off first, so a failed state read leaves them dark.
        for (int i = 1; i <= 8; i++)
            setLed(i, false);

        // Only antState[1] is read, covering antennas 1 to 8; bit k lights LED k+1, so 0x82 lights
        // LEDs 2 and 8.
        byte[] antState = new byte[2];
        if (getDeviceAPI().UHFGetANTState(antState) == 0) {
            if ((antState[1] & 0x01) == 1)
                setLed(1, true);
            if ((antState[1] & 0x02) == 2)
                setLed(2, true);
            if ((antState[1] & 0x04) == 4)
                setLed(3, true);
            if ((antState[1] & 0x08) == 8)
                setLed(4, true);
            if ((antState[1] & 0x10) == 16)
                setLed(5, true);
            if ((antState[1] & 0x20) == 32)
                setLed(6, true);
            if ((antState[1] & 0x40) == 64)
                setLed(7, true);
            // The test still holds for a negative byte: sign extension sets high bits, but the
            // mask keeps only 0x80, which equals 128.
            if ((antState[1] & 0x80) == 128)
                setLed(8, true);
        }
  
    }

    /**
     * These synchronized overrides add this object's lock to the parent's call, so they wait while
     * start, initReader or free is running.
     */
    @Override
    public synchronized ReaderInfo getReaderInfo() {
       
        return super.getReaderInfo();

    }

    @Override
    public synchronized boolean isConnected() {
        return super.isConnected();
    }

    /**
     * Device Normal close process
     */
    @Override
    public synchronized boolean free() {
        //clear leds
        shutdownLeds();
    
        return super.free();
    }


    /**
     *   Get all antenna state  : enable or disable
     */
    public synchronized List getAntennaStates() {
        // Returns null on any nonzero status. Byte 1 maps to ANT1 through ANT8 and byte 0 to ANT9
        // through ANT16. For example, antState[1]=0x05 enables ANT1 and ANT3.
        byte antState[] = new byte[16];
        if (getDeviceAPI().UHFGetANTState(antState) != 0) {
            
            return null;
        }
        
        // The list always holds 16 entries in order ANT1 to ANT16; of the 16 buffer bytes only the
        // first two are read.
        ArrayList<AntennaState> rc = new ArrayList<AntennaState>();

        //set conn antenna state
        rc.add(new AntennaState(Antenna.ANT1, ((antState[1] & 0x01) == 1)));
        rc.add(new AntennaState(Antenna.ANT2, ((antState[1] & 0x02) == 2)));
        rc.add(new AntennaState(Antenna.ANT3, ((antState[1] & 0x04) == 4)));
        rc.add(new AntennaState(Antenna.ANT4, ((antState[1] & 0x08) == 8)));
        rc.add(new AntennaState(Antenna.ANT5, ((antState[1] & 0x10) == 16)));
        rc.add(new AntennaState(Antenna.ANT6, ((antState[1] & 0x20) == 32)));
        rc.add(new AntennaState(Antenna.ANT7, ((antState[1] & 0x40) == 64)));
        rc.add(new AntennaState(Antenna.ANT8, ((antState[1] & 0x80) == 128)));

        //set conn antenna state
        rc.add(new AntennaState(Antenna.ANT9, ((antState[0] & 0x01) == 1)));
        rc.add(new AntennaState(Antenna.ANT10, ((antState[0] & 0x02) == 2)));
        rc.add(new AntennaState(Antenna.ANT11, ((antState[0] & 0x04) == 4)));
        rc.add(new AntennaState(Antenna.ANT12, ((antState[0] & 0x08) == 8)));
        rc.add(new AntennaState(Antenna.ANT13, ((antState[0] & 0x10) == 16)));
        rc.add(new AntennaState(Antenna.ANT14, ((antState[0] & 0x20) == 32)));
        rc.add(new AntennaState(Antenna.ANT15, ((antState[0] & 0x40) == 64)));
        rc.add(new AntennaState(Antenna.ANT16, ((antState[0] & 0x80) == 128)));

        return rc;
    }
  
    public boolean setAntennaPower(Antenna ant, int power) {
        // Returns true only on status 0; the antenna value is narrowed to a byte and the same
        // power fills both power arguments.
        return DeviceAPI.a().UHFSetANTPower(1, (byte) (ant.getValue()), power, power) == 0;
    }

    public List getAntennaPower() {
        byte[] antennaPowerArray = new byte[100];
        // DeviceAPI reports the filled length in antennaPowerArrayLen[0]; the buffer holds 3-byte
        // records with the power at offset 1.
        int[] antennaPowerArrayLen = new int[10];
        if (DeviceAPI.a().UHFGetANTPower(antennaPowerArray, antennaPowerArrayLen) != 0)
            return null;
        
        ArrayList<AntennaPower> powers = new ArrayList<>();

        byte lastPower = (byte) 0xff;
        // Integer division drops a partial record: length 9 gives three entries, and powers 30, 0,
        // 25 yield ANT1 30, ANT2 30, ANT3 25.
        for (int i = 0; i < antennaPowerArrayLen[0] / 3; i++) {
            AntennaPower antennaPower = new AntennaPower();
            int power = antennaPowerArray[i * 3 + 1];

            switch (i) {
                case 0:
                    antennaPower.setAntenna(Antenna.ANT1);
                    // Set on the first record before any zero test reads it, so a zero on record 0
                    // stays zero.
                    lastPower = (byte) power;
                    break;
                case 1:
                    antennaPower.setAntenna(Antenna.ANT2);
                    break;
                case 2:
                    antennaPower.setAntenna(Antenna.ANT3);
                    break;
                case 3:
                    antennaPower.setAntenna(Antenna.ANT4);
                    break;
                case 4:
                    antennaPower.setAntenna(Antenna.ANT5);
                    break;
                case 5:
                    antennaPower.setAntenna(Antenna.ANT6);
                    break;
                case 6:
                    antennaPower.setAntenna(Antenna.ANT7);
                    break;
                case 7:
                    antennaPower.setAntenna(Antenna.ANT8);
                    break;
                // Records past the eighth are still added, but no antenna is set on them.
                default:
                    break;
            }

            // a zero power falls back to the first antenna's power
            if (power == 0)
                power = lastPower;
            antennaPower.setPower((byte) power);
            powers.add(antennaPower);
        }

        
        return powers;
    }

    protected LedDriver getLedDriver() {
        if (ledDriver == null) {
            // Rockchip devices get driver A when the model equals DRIVER_A_MODEL and driver B
            // otherwise; other platforms get the generic driver.
            if (Platform.getPlatformName().equals("rockchip")) {
                if (Platform.getDeviceModel().equals(Platform.DRIVER_A_MODEL))
                    ledDriver = new RockchipLedDriverA();
                else
                    ledDriver = new RockchipLedDriverB();
            } else {
                ledDriver = new GenericLedDriver();
            }
        }
        return ledDriver;
    }

    public synchronized boolean initReader() {
        int initResult = getDeviceAPI().UHFInit(ReaderConfig.getModuleType());
        // Any result above -1 counts as success, for both the init and the open step.
        if (initResult > -1) {
            int openResult = getDeviceAPI().UHFOpenAndConnect(ReaderConfig.getUart());
            Log.i(logTag, "init() Uart = " + ReaderConfig.getUart());
            // The connected flag is set only after the LEDs reflect antenna states; a failed open
            // returns false without logging or changing it.
            if (openResult > -1) {
                applyAntennaStates();
                setConnected(true);
                return true;
            }
        } else
            Log.e(logTag, "init() err UHFInit result:" + initResult);
        return false;
    }

    
    @Override
    public synchronized boolean startUp() {
        if (Platform.getPlatformName().equals("rockchip")) {
            // On rockchip platforms the LEDs are rebuilt from the device's antenna bits before the
            // parent's startUp runs.
            syncAntennaLeds();
        }
        return super.startUp();
    }

    @Override
    public synchronized boolean start(Context context) {
        if (context != null) {
            String open = readServiceEnabled();
            // When the property reads "1", the broadcast goes out and the thread sleeps 2 s while
            // holding the lock, so other synchronized calls wait.
            if ("1".equals(open)) {
                Intent inte = new Intent();
                inte.setAction("com.cw.reader.TcpServiceDisable");
                inte.setPackage("cn.cw.uhf.tcpserver");
                context.sendBroadcast(inte);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early and is only printed; initialization still
                    // proceeds.
                    e.printStackTrace();
                }
            }
        }

        // The context is stored even when null, and initialization runs whether or not a broadcast
        // was sent.
        this.context = context;
        return initReader();
    }

    /**
     * 读取TCPServer的开关状态,1表示开启,0表示关闭.
     *
     * @return 1开启,0关闭
     */
    public String readServiceEnabled() {
        // Returned unchanged when the reflective lookup or call throws.
        String strState = "0";
        try {
            Class<?> foundClass = Class
                    .forName("android.os.SystemProperties");
            Method getMethod = foundClass.getDeclaredMethod("get",
                    String.class);
            Object obj = null;
           
            // SystemProperties.get is static, so null serves as the receiver and the key is the
            // only argument.
            obj = getMethod.invoke(obj, "persist.sys.uhf.service.enable");
            strState = (String) obj;
            Log.e(logTag, "strState=" + obj);
        } catch (Exception e) {
            Log.e(logTag, "readScannerState>>>>>>>>>>>>>>Exception=" + e.toString());
        }
        return strState;
    }

}
