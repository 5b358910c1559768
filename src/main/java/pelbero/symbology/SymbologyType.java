package pelbero.symbology;

/**
 * The symbology id table. Each value has an id in the basic table (bit id-1 of the basic enable
 * mask) or in the extended table (bit id-1 of the extended enable mask); ids start at 1, and None
 * (0) stands for no symbology.
 */
public enum SymbologyType {
    None(0, false, "none"),
    Codabar(1, false, "Codabar"),
    Code39(2, false, "Code 39"),
    Code93(3, false, "Code 93"),
    Code128(4, false, "Code 128"),
    DataMatrix(5, false, "Data Matrix"),
    EAN8(6, false, "EAN-8"),
    EAN13(7, false, "EAN-13"),
    Interleaved2of5(8, false, "Interleaved 2 of 5"),
    PDF417(9, false, "PDF417"),
    QRCode(10, false, "QR Code"),
    UPCA(11, false, "UPC-A"),
    UPCE(12, false, "UPC-E"),
    Aztec(1, true, "Aztec"),
    MaxiCode(2, true, "MaxiCode"),
    GS1DataBar(3, true, "GS1 DataBar"),
    GS1DataBarExpanded(4, true, "GS1 DataBar Expanded"),
    UPCEANExtension(5, true, "UPC/EAN Extension");

    public final int id;
    public final boolean extended;
    public final String displayName;

    SymbologyType(int id, boolean extended, String displayName) {
        this.id = id;
        this.extended = extended;
        this.displayName = displayName;
    }

    /** The value with this id in the basic or the extended table; None for an unknown id. */
    public static SymbologyType of(int id, boolean extended) {
        for (SymbologyType type : values()) {
            if (type.id == id && type.extended == extended && id != 0) {
                return type;
            }
        }
        return None;
    }

    /** This value's bit in its table's enable mask. */
    public int mask() {
        return id == 0 ? 0 : 1 << (id - 1);
    }
}
