package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import common.util.IntRef;

/**
 * A control of a form page, described by one row of the MFPGD table. The fields keep its state
 * whether or not it has a view; attachTo creates (or binds) the view and replays that state onto
 * it, detach drops it. Sizes and positions are form units, kept per layout slot (form.layoutIndex).
 * This base class shows the control in the single view that newView makes.
 */
public abstract class BaseControl {
    public enum Alignment {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER,
        BOTTOM_RIGHT
    }

    public enum BorderStyle {
        NONE, STANDARD, CUSTOM
    }

    /** Refreshes what the page shows after a control was shown, hidden, enabled or disabled. */
    class Display {
        void refresh() {
            if (page != null && page.layout != null) {
                page.updateFocusOrder();
                page.layout.invalidate();
            }
        }
    }

    /** How the client session treats this control. */
    static class Session {
        /** Local images of modes 2 to 4 go through the image loader too. */
        boolean imageLoader;
        /** The list that holds this control, when it is a row of one. */
        Object parentList;

        boolean usesImageLoader() {
            return imageLoader;
        }
    }

    CMyFormDlg form;
    ControlPage page;
    int id;
    int type;
    int controlFlags;
    String controlName = "";
    int dataType, eventId;
    BaseControl linkedLabel;
    BorderStyle borderStyle = BorderStyle.NONE;
    boolean enabled = true, locked, updating, active = true;
    String userTag = "", textColor = "", fontName = "", text = "", imageSpec = "";
    String backgroundColor = "-1";
    int borderColor;
    int[] fontSizes = new int[2];
    int fontStyle, defaultFontStyle;
    Alignment alignment = Alignment.CENTER_LEFT;
    String value = "";
    CellGeometry[] geometries = {new CellGeometry(), new CellGeometry()};
    int viewId, primaryIndex = -1, secondaryIndex = -1;
    String extraText = "";
    final Display display = new Display();
    Session session = new Session();
    View view;

    /**
     * Fills c from the current row of a page query (columns in the order of
     * ControlPage.loadPageControls) and, with a layout, adds its view there at index ordinal.
     * lastCombo, the page's latest combo box, is handed on to the control's own fill.
     */
    static void create(BaseControl c, DbCursor row, CMyFormDlg form, ControlPage page, boolean withLayout,
                       AbsoluteLayout layout, int ordinal, ComboBoxControl lastCombo) {
        c.form = form;
        c.page = page;
        c.id = num(row, 0);
        c.type = num(row, 1);
        // slot 0: PGDXPS, PGDYPS, PGDWDT, PGDHGT; slot 1 by the layout mode (second set: PGDXP2..PGDHG2)
        setGeometry(c.geometries[0], num(row, 2), num(row, 3), num(row, 4), num(row, 5));
        if (CDadosCarregados.layoutMode == 1 || CDadosCarregados.layoutMode == 2)
            setGeometry(c.geometries[1], form.scaleX(num(row, 2)), form.scaleY(num(row, 3)),
                    form.scaleX(num(row, 4)), form.scaleY(num(row, 5)));
        else if (CDadosCarregados.layoutMode == 3)
            setGeometry(c.geometries[1], num(row, 60), num(row, 61), num(row, 62), num(row, 63));
        else
            setGeometry(c.geometries[1], num(row, 2), num(row, 3), num(row, 4), num(row, 5));
        c.enabled = !row.getString(7).equals("0");            // PGDEDT
        c.imageSpec = row.getString(8);                        // PGDIM1
        c.fontName = row.getString(9);                         // PGDFNT
        c.fontSizes[0] = num(row, 10);                         // PGDFNS
        c.fontSizes[1] = row.getString(105).isEmpty() ? c.fontSizes[0] : num(row, 105); // PGDFS2
        c.fontStyle = c.defaultFontStyle = num(row, 12);       // PGDFNP
        c.alignment = alignmentFromCode(num(row, 13));         // PGDJTF
        c.textColor = row.getString(14);                       // PGDFCR
        if (!row.getString(15).isEmpty())
            c.backgroundColor = row.getString(15);             // PGDBCR
        c.value = row.getString(18);                           // PGDDFV
        c.dataType = num(row, 24);                             // PGDIPT
        c.text = row.getString(27);                            // PGDTXT
        c.secondaryIndex = index(row, 32);                     // PGDSFD, form value 0..99
        c.primaryIndex = index(row, 33);                       // PGDDFD, global value 0..999
        c.controlName = row.getString(38);                     // PGDNOM
        c.eventId = num(row, 42);                              // PGDEVN
        c.parseEvents(row.getString(45));                      // PGDOPT
        if (!row.getString(51).isEmpty())                      // PGDIDP, the control's label
            c.linkedLabel = page.findControl(num(row, 51));
        int border = num(row, 52);                             // PGDBDR
        c.borderStyle = border == 1 ? BorderStyle.STANDARD : border == 2 ? BorderStyle.CUSTOM : BorderStyle.NONE;
        c.borderColor = num(row, 100);                         // PGDBDC
        c.fill(row, withLayout, lastCombo);
        if (withLayout)
            c.attachTo(layout, ordinal, form, null);
    }

    static int num(DbCursor row, int col) {
        return CUtil.StringToInt(row.getString(col));
    }

    /** An index column; empty means none (-1). */
    static int index(DbCursor row, int col) {
        return row.getString(col).isEmpty() ? -1 : num(row, col);
    }

    /** The items of a list written as text, split at the token separators. */
    static java.util.List<String> items(String s) {
        java.util.List<String> list = new java.util.ArrayList<>();
        CMyToken t = new CMyToken(s, CDadosCarregados.tokenSeparator);
        while (t.HasTokens())
            list.add(t.GetNextToken());
        return list;
    }

    static void setGeometry(CellGeometry g, int x, int y, int w, int h) {
        g.left = g.x = x;
        g.top = g.y = y;
        g.width = w;
        g.height = h;
    }

    /** Reads what only this type of control has from its row; called by create before attachTo. */
    void fill(DbCursor row, boolean withLayout, ComboBoxControl lastCombo) {
    }

    /** Codes 0..8 in the order of Alignment (top-left to bottom-right); others give CENTER_LEFT. */
    static Alignment alignmentFromCode(int code) {
        Alignment[] all = Alignment.values();
        return code >= 0 && code < all.length ? all[code] : Alignment.CENTER_LEFT;
    }

    static int gravityOf(Alignment a) {
        int v = a.ordinal() / 3 == 0 ? Gravity.TOP : a.ordinal() / 3 == 1 ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
        int h = a.ordinal() % 3 == 0 ? Gravity.LEFT : a.ordinal() % 3 == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;
        return v | h;
    }

    /** The view of this control type; the base shows a plain view. */
    View newView(Context ctx) {
        return new View(ctx);
    }

    AbsoluteLayout.LayoutParams layoutParams(boolean first) {
        CellGeometry g = geometries[form.layoutIndex];
        return new AbsoluteLayout.LayoutParams(form.toPixels(g.getWidth(), 1), form.toPixels(g.getHeight(), 2),
                form.toPixels(first ? g.getLeft() : g.getX(), 1), form.toPixels(first ? g.getTop() : g.getY(), 2));
    }

    /**
     * Binds the control to existing (a view made earlier for it) or to a new view added to into at
     * index, with index as its id, then shows the stored state on it.
     */
    public boolean attachTo(AbsoluteLayout into, int index, Context ctx, View existing) {
        if (view != null)
            detach();
        if (existing == null) {
            view = newView(ctx);
            viewId = index;
            view.setId(index);
            into.addView(view, index, layoutParams(true));
        } else {
            view = existing;
            view.setLayoutParams(layoutParams(true));
        }
        setText(text);
        setTextColor(textColor);
        setBackColor(backgroundColor);
        setAlignment(alignment);
        applyTextStyle();
        setEnabled(enabled);
        return true;
    }

    public boolean detach() {
        value = getValueString();
        text = getText();
        view = null;
        return true;
    }

    public View getView() {
        return view;
    }

    public void setText(String s) {
        text = s;
        if (view instanceof TextView)
            ((TextView) view).setText(s);
    }

    public String getText() {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        return text;
    }

    public String getValueString() {
        return value;
    }

    public void setValue(String v) {
        value = v;
    }

    public void setEnabled(boolean v) {
        enabled = v;
        if (view != null) {
            view.setEnabled(v && active);
            display.refresh();
        }
    }

    /** Whether the control takes input for the running event. */
    public void setActive(boolean v) {
        active = v;
        View vw = getView();
        if (vw != null)
            vw.setEnabled(v && enabled);
    }

    public void setVisible(boolean v) {
        View vw = getView();
        if (vw != null) {
            vw.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
            display.refresh();
        }
    }

    public void setTextColor(String color) {
        textColor = color;
        if (view instanceof TextView)
            ((TextView) view).setTextColor(CUtil.parseColor(color, form.resolveContext));
    }

    public void setBackColor(String color) {
        backgroundColor = color;
        if (view != null)
            view.setBackgroundColor(CUtil.parseBackgroundColor(color, form.resolveContext));
    }

    public void setBorderStyle(BorderStyle s) {
        borderStyle = s;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setCaption(String s) {
        setText(s);
    }

    public void setAlignment(Alignment a) {
        alignment = a;
        if (view instanceof TextView)
            ((TextView) view).setGravity(gravityOf(a));
    }

    public void setFont(String name, int size0, int size1, int style) {
        fontName = name;
        fontSizes[0] = size0;
        fontSizes[1] = size1;
        fontStyle = style;
        applyTextStyle();
    }

    public void setFontStyle(int style) {
        fontStyle = style;
    }

    public void applyTextStyle() {
        if (view instanceof TextView)
            CUtil.applyTextStyle(form, (TextView) view, fontName, fontSizes[form.layoutIndex], fontStyle,
                    form.resolveContext);
    }

    /** Position and size in form units; the second slot follows the layout mode. */
    public void setX(int v) {
        CellGeometry g0 = geometries[0], g1 = geometries[1];
        g0.x = g0.left = v;
        g1.x = g1.left = scaled(v, true);
        moveView();
    }

    public void setY(int v) {
        CellGeometry g0 = geometries[0], g1 = geometries[1];
        g0.y = g0.top = v;
        g1.y = g1.top = scaled(v, false);
        moveView();
    }

    public void setWidth(int v) {
        geometries[0].width = v;
        geometries[1].width = scaled(v, true);
        moveView();
    }

    public void setHeight(int v) {
        geometries[0].height = v;
        geometries[1].height = scaled(v, false);
        moveView();
    }

    int scaled(int v, boolean horizontal) {
        if (CDadosCarregados.layoutMode == 1 || CDadosCarregados.layoutMode == 2)
            return horizontal ? form.scaleX(v) : form.scaleY(v);
        return v;
    }

    void moveView() {
        if (view != null)
            view.setLayoutParams(layoutParams(false));
    }

    public int getHeightUnits() {
        return geometries[form.layoutIndex].getHeight();
    }

    /** The border's width in pixels on each side. */
    public void getBorderMargins(IntRef left, IntRef top, IntRef right, IntRef bottom) {
        int m = borderStyle == BorderStyle.NONE ? 0 : 1;
        left.value = top.value = right.value = bottom.value = m;
    }

    public void refreshLayout() {
        if (view != null) {
            applyTextStyle();
            moveView();
        }
    }

    public void parseEvents(String events) {
    }

    public void setImagePath(String path) {
        imageSpec = path;
    }

    public String getImagePath() {
        return imageSpec;
    }

    /** Sets the value to newValue unless keep; the other arguments are not used by the base control. */
    public void clearValue(boolean keep, String newText, String newValue, int from, int to) {
        if (!keep)
            setValue(newValue);
    }

    public void reset() {
    }

    public int getKind() {
        return 0;
    }

    public void focus() {
        View vw = getView();
        if (vw != null)
            vw.requestFocus();
    }
}
