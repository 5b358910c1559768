package pelbero.license;

/**
 * Outcome of a licence activation.
 */
public enum LicenseStatus {
    LicenseStatus_LicenseValid,
    LicenseStatus_LicenseLimited,
    LicenseStatus_LicenseInvalid
}
