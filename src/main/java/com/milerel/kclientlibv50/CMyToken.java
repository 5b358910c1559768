package com.milerel.kclientlibv50;

import java.util.StringTokenizer;

/** Splits a text into the tokens between any of the separator characters (empty ones skipped). */
public class CMyToken {
    final StringTokenizer tokens;

    public CMyToken(String text, String seps) {
        tokens = new StringTokenizer(text == null ? "" : text, seps);
    }

    public boolean HasTokens() {
        return tokens.hasMoreTokens();
    }

    public String GetNextToken() {
        return tokens.nextToken().trim();
    }
}
