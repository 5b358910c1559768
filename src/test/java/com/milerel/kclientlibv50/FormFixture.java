package com.milerel.kclientlibv50;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;

/**
 * A form activity under Robolectric (window 1, form id 7) over an in-memory SQLite database made
 * from the shipped MFPGD schema. Add rows with row(...), then load a page.
 */
public class FormFixture {
    public final CMyFormDlg form;
    public final SQLiteDatabase db;

    public FormFixture() {
        form = Robolectric.buildActivity(CMyFormDlg.class).setup().get();
        form.windowId = 1;
        form.formId = 7;
        db = SQLiteDatabase.create(null);
        db.execSQL(String.format(CDadosCarregados.MFPGD_SCHEMA, ""));
        CDadosCarregados.database = db;
        CDadosCarregados.layoutMode = 0;
        FormHost.clear();
    }

    /**
     * One control row of window 1: page, section, id, type, order (PGDFOR), then column/value
     * pairs, e.g. "PGDNOM", "name". The rectangle defaults to x = 10 * order, y 0, 40 x 20.
     */
    public void row(int page, int sec, int id, int type, int order, String... pairs) {
        ContentValues v = new ContentValues();
        v.put("PGDIDJ", 1);
        v.put("PGDPID", page);
        v.put("PGDSEC", sec);
        v.put("PGDIDC", id);
        v.put("PGDTIP", type);
        v.put("PGDFOR", order);
        v.put("PGDXPS", String.valueOf(10 * order));
        v.put("PGDYPS", "0");
        v.put("PGDWDT", "40");
        v.put("PGDHGT", "20");
        for (int i = 0; i < pairs.length; i += 2)
            v.put(pairs[i], pairs[i + 1]);
        db.insert("MFPGD", null, v);
    }

    /** Loads page (section 0) with its own layout, shown as the form's content; "" on success. */
    public ControlPage load(int pageId) {
        ControlPage page = new ControlPage();
        String res = page.load(form, pageId, 0, true, null, null);
        if (!res.equals(""))
            throw new IllegalStateException(res);
        form.mainPage = page;
        form.setContentView(page.layout);
        return page;
    }
}
