package pelbero.license;

/**
 * Receives the outcome of a licence activation.
 */
public interface LicenseCallback {

    void onLicenseResult(LicenseStatus status);
}
