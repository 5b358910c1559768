package com.milerel.kclientlibv50;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

/**
 * Type 2: a text entry. dataType 1 is text (with an optional maximum length), 2 a number (with
 * optional minimum, maximum and decimals); its value is its text.
 */
public class EditField extends BaseControl {
    EditText editView;
    boolean pauseOnRefresh;
    boolean reportsFocus = true;
    boolean readOnly;
    String defaultValue = "";
    boolean hasMaxLength, hasMinValue, hasMaxValue, hasDecimals;
    int maxLength, decimals;
    double minValue, maxValue;

    public EditField() {
    }

    @Override
    void fill(DbCursor row, boolean withLayout, ComboBoxControl lastCombo) {
        defaultValue = value;
        text = value;
        if (dataType == 1 && !row.getString(20).isEmpty()) {    // PGDMXL
            hasMaxLength = true;
            maxLength = num(row, 20);
        }
        if (dataType == 2) {
            hasMinValue = !row.getString(21).isEmpty();          // PGDMNV
            minValue = CUtil.StringToDouble(row.getString(21));
            hasMaxValue = !row.getString(22).isEmpty();          // PGDMXV
            maxValue = CUtil.StringToDouble(row.getString(22));
            hasDecimals = !row.getString(40).isEmpty();          // PGDDEC
            decimals = num(row, 40);
        }
    }

    @Override
    View newView(Context ctx) {
        editView = new EditText(ctx);
        editView.setSingleLine(true);
        return editView;
    }

    @Override
    public boolean attachTo(android.widget.AbsoluteLayout into, int index, Context ctx, View existing) {
        super.attachTo(into, index, ctx, existing);
        editView = (EditText) view;
        setReadOnly(readOnly);
        applyDecimals();
        if (hasMaxLength)
            page.applyAttribute(this, 49, CUtil.intToString(maxLength), "");
        return true;
    }

    @Override
    public boolean detach() {
        editView = null;
        return super.detach();
    }

    @Override
    public String getValueString() {
        return getText();
    }

    @Override
    public void setValue(String v) {
        value = v;
        setText(v);
    }

    @Override
    public void reset() {
        setText(defaultValue);
    }

    /** Ends the editing of the field (it gives up the focus); its text stays. */
    void pause() {
        if (editView != null)
            editView.clearFocus();
    }

    void setDefault(String s) {
        defaultValue = s;
    }

    void setReadOnly(boolean ro) {
        readOnly = ro;
        if (editView != null) {
            editView.setFocusable(!ro);
            editView.setFocusableInTouchMode(!ro);
            editView.setCursorVisible(!ro);
        }
    }

    /** Cuts the text to the maximum length and keeps a number within the minimum and maximum. */
    void applyLimits() {
        String t = getText();
        if (hasMaxLength && t.length() > maxLength)
            setText(t.substring(0, Math.max(0, maxLength)));
        if (dataType == 2 && CUtil.isNumeric(t.trim(), t.trim().length())) {
            double v = CUtil.StringToDouble(t);
            if (hasMinValue && v < minValue)
                setText(format(minValue));
            else if (hasMaxValue && v > maxValue)
                setText(format(maxValue));
        }
    }

    /** A numeric field takes a decimal keyboard when it has decimals, and shows its number with them. */
    void applyDecimals() {
        if (dataType != 2)
            return;
        if (editView != null)
            editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | (hasDecimals && decimals > 0 ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
        String t = getText().trim();
        if (hasDecimals && CUtil.isNumeric(t, t.length()))
            setText(format(CUtil.StringToDouble(t)));
    }

    String format(double v) {
        if (hasDecimals)
            return String.format(Locale.ROOT, "%." + Math.max(0, decimals) + "f", v);
        return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
    }
}
