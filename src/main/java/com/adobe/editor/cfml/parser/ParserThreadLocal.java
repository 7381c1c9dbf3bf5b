/*
 * Keeps a per-thread parser flag that says whether HTML end tokens are tracked, shared through one
 * static instance. The value starts as null on every thread, so the getter reports false until the
 * setter has created that thread's info object.
 */
package com.adobe.editor.cfml.parser;

public class ParserThreadLocal extends ThreadLocal<ParserThreadLocalInfo> {
    public static final ParserThreadLocal parserThreadLocal = new ParserThreadLocal();

    @Override
    public ParserThreadLocalInfo initialValue() {
        return null;
    }

    public static boolean isTrackHTMLEndTokens() {
        ParserThreadLocalInfo info = parserThreadLocal.get();
        if (info == null)
            return false;
        return info.trackHtmlEndToken;
    }

    public static void setTrackHTMLEndTokens(boolean track) {
        ParserThreadLocalInfo info = parserThreadLocal.get();
        if (info == null) {
            info = new ParserThreadLocalInfo();
            parserThreadLocal.set(info);
        }
        info.trackHtmlEndToken = track;
    }

}
