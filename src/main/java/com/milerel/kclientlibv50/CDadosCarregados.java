package com.milerel.kclientlibv50;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * Data loaded for the running client, shared by its forms: the form database, the global values
 * (0..999) and settings read by the controls.
 */
public class CDadosCarregados {
    /**
     * The form table: one row per control of a window (PGDIDJ), page (PGDPID) and section (PGDSEC).
     * Create it with String.format(MFPGD_SCHEMA, tablePrefix).
     */
    public static final String MFPGD_SCHEMA = "CREATE TABLE %sMFPGD ("
            + "PGDIDJ INTEGER, PGDSEC INTEGER, PGDIDC INTEGER, PGDTIP INTEGER, PGDXPS TEXT, PGDYPS TEXT, "
            + "PGDWDT TEXT, PGDHGT TEXT, PGDHDD TEXT, PGDEDT TEXT, PGDIM1 TEXT, PGDFNT TEXT, PGDFNS TEXT, "
            + "PGDFNC TEXT, PGDFNP TEXT, PGDJTF TEXT, PGDFCR TEXT, PGDBCR TEXT, PGDSTP TEXT, PGDMSK TEXT, "
            + "PGDDFV TEXT, PGDMNL TEXT, PGDMXL TEXT, PGDMNV TEXT, PGDMXV TEXT, PGDLHG TEXT, PGDIPT TEXT, "
            + "PGDMND TEXT, PGDFOR INTEGER, PGDTXT TEXT, PGDDSC TEXT, PGDFCE TEXT, PGDSVR TEXT, "
            + "PGDSID TEXT, PGDSFD TEXT, PGDDFD TEXT, PGDTID TEXT, PGDTFD TEXT, PGDPTH TEXT, PGDPLN TEXT, "
            + "PGDNOM TEXT, PGDSHD TEXT, PGDDEC TEXT, PGDSLV TEXT, PGDEVN TEXT, PGDTOS TEXT, PGDSQA TEXT, "
            + "PGDOPT TEXT, PGDCTB TEXT, PGDCCL TEXT, PGDORB TEXT, PGDFLT TEXT, PGDLEP TEXT, PGDIDP TEXT, "
            + "PGDBDR TEXT, PGDBDE TEXT, PGDTPM TEXT, PGDIM2 TEXT, PGDTPC TEXT, PGDLNS TEXT, PGDIMX TEXT, "
            + "PGDIMY TEXT, PGDXP2 TEXT, PGDYP2 TEXT, PGDWD2 TEXT, PGDHG2 TEXT, PGDANE TEXT, PGDATF TEXT, "
            + "PGDMKV TEXT, PGDFVR TEXT, PGDSGL TEXT, PGDADS TEXT, PGDRHT TEXT, PGDTPB TEXT, PGDORC TEXT, "
            + "PGDERC TEXT, PGDSRB TEXT, PGDSLT TEXT, PGDDET TEXT, PGDLCR TEXT, PGDSTC TEXT, PGDELH TEXT, "
            + "PGDIMW TEXT, PGDIMH TEXT, PGDITX TEXT, PGDITY TEXT, PGDITW TEXT, PGDITH TEXT, PGDRDC TEXT, "
            + "PGDCRP TEXT, PGDCRL TEXT, PGDPID INTEGER, PGDLOP TEXT, PGDLOL TEXT, PGDCWP TEXT, "
            + "PGDCWL TEXT, PGDCHP TEXT, PGDCHL TEXT, PGDSFS TEXT, PGDDBP TEXT, PGDTX1 TEXT, PGDTX0 TEXT, "
            + "PGDBDC TEXT, PGDBSH TEXT, PGDNCP TEXT, PGDNCL TEXT, PGDHTX TEXT, PGDFS2 TEXT, PGDWRP TEXT, "
            + "PGDSFC TEXT, PGDSFP TEXT, PGDSBC TEXT, PGDBDS TEXT, PGDIX2 TEXT, PGDIY2 TEXT, PGDIW2 TEXT, "
            + "PGDIH2 TEXT, PGDTX2 TEXT, PGDTY2 TEXT, PGDTW2 TEXT, PGDTH2 TEXT, PGDOPC TEXT, PGDMLN TEXT, "
            + "PGDCIM TEXT, PGDFPS TEXT, PGDIMD TEXT, PGDRH2 TEXT, PGDSWP TEXT, PGDHAL TEXT, PGDDTC TEXT, "
            + "PGDHTC TEXT, PGDSCS TEXT, PGDKDA TEXT, PGDACL TEXT)";

    public static SQLiteDatabase database;
    /** The text that edit fields of data type 6 take on a refresh. */
    public static String specialFieldValue = "";
    /** The last touch seen by a page layout. */
    public static MotionEvent lastTouchEvent;
    /**
     * How a control's second geometry slot is filled: 1 or 2 scaled by the form, 3 from the row's
     * second set of values, otherwise a copy of the first slot.
     */
    public static int layoutMode = 0;
    /** Where bare image names are looked up. */
    public static String imagesFolder = "";
    /** The characters that separate the tokens of event lists and item lists. */
    public static String tokenSeparator = ",;";
    public static Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** Global values 0..999. */
    static final String[] globalValues = new String[1000];

    /**
     * Stores a value: in the global values when form is null, else in that form's values (0..99).
     * The flags and ref are not used here.
     */
    public static void update(CMyFormDlg form, Object ref, int index, String value, boolean notify,
                              boolean fromHost, Object ctx) {
        if (form == null) {
            synchronized (globalValues) {
                globalValues[index] = value;
            }
            return;
        }
        synchronized (form.formValues) {
            form.formValues[index] = value;
        }
    }
}
