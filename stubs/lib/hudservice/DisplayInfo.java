// Stand-in for the display report of the glasses' USB service app (HC_DISP_BRT JSON).
package lib.hudservice;

public class DisplayInfo {
    /** Level 0..3. */
    public int brightness;
}
