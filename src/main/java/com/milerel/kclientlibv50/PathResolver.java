package com.milerel.kclientlibv50;

import java.io.File;

/**
 * Turns a stored image path into one that can be opened: a file:// URL becomes a plain path, and a
 * relative path is taken under the form's base folder (the form's resolveContext, when it is a
 * folder). Other URLs (http, content) are returned as they are.
 */
public class PathResolver {
    public static String resolve(String path, Object ctx) {
        if (path == null)
            return "";
        if (CUtil.startsWithIgnoreCase(path, "file://"))
            return path.substring(7);
        if (path.isEmpty() || path.indexOf("://") >= 0 || path.startsWith("/"))
            return path;
        if (ctx instanceof File)
            return new File((File) ctx, path).getPath();
        return path;
    }
}
