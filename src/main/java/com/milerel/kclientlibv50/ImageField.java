/*
 * Shows one image picked by index from the names in the image spec. attachTo applies the stored
 * index once the view exists. setImageIndex turns the chosen name into a file path: a bare name
 * goes under the images folder, then the path is normalized, resolved against the form's
 * resolveContext and decoded from file.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Type 17: shows one of the images listed in its image spec (bare names under the images folder);
 * setImageIndex picks which (0-based).
 */
public class ImageField extends BaseControl {
    int imageIndex;

    public ImageField() {
    }

    @Override
    View newView(Context ctx) {
        ImageView iv = new ImageView(ctx);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setFocusable(true);
        return iv;
    }

    @Override
    public boolean attachTo(android.widget.AbsoluteLayout into, int index, Context ctx, View existing) {
        super.attachTo(into, index, ctx, existing);
        // setImageIndex returns early while view is null, so an index stored before attaching is
        // shown here.
        setImageIndex(imageIndex);
        return true;
    }

    void setImageIndex(int i) {
        imageIndex = i;
        if (view == null)
            return;
        List<String> names = items(imageSpec);
        ImageView iv = (ImageView) view;
        // An index outside the list, such as 3 with three names, clears the image instead of
        // failing.
        if (i < 0 || i >= names.size()) {
            iv.setImageDrawable(null);
            return;
        }
        String name = names.get(i);
        // A name with no slash or backslash counts as bare; a name with either is used as its own
        // path.
        if (name.indexOf('/') < 0 && name.indexOf('\\') < 0)
            name = CDadosCarregados.imagesFolder + "/" + name;
        iv.setImageBitmap(BitmapFactory.decodeFile(PathResolver.resolve(CUtil.normalizePath(name),
                form.resolveContext)));
    }
}
