// Stand-in for the device information of the glasses' USB service app (HC_DEV_INFO JSON).
package lib.hudservice;

public class DeviceInfo {
    public String manufacturer;
    public String modelName;
    public String modelId;
    public String serialNumber;
    public String hardwareVersion;
    public String firmwareVersion;
    public String bootloaderVersion;
}
