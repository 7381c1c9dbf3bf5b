/*
 * Keeps the latest version number and embedded language regions for each document URI in a static
 * concurrent map. URIs are decoded on both put and get, so the encoded and decoded forms of one
 * URI share a single entry.
 */
package com.adobe.editor.cfml.model;

import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EmbeddedDocCache {
    private static Map<String, EmbeddedDoc> regions = new ConcurrentHashMap<>();

    public static void put(String uri, int version, List<EmbeddedRegion> region) {
        // A put for a URI already present replaces its version and regions entirely.
        regions.put(CFFileUtil.decodeURI(uri), new EmbeddedDoc(version, region));
    }

    public static EmbeddedDoc get(String uri) {
        return regions.get(CFFileUtil.decodeURI(uri));
    }

    public static class EmbeddedDoc {

        int version;
        List<EmbeddedRegion> embeddedRegions;

        public EmbeddedDoc(int version, List<EmbeddedRegion> embeddedRegions) {
            this.version = version;
            this.embeddedRegions = embeddedRegions;
        }

        public int getVersion(){
            return version;
        }

        public List<EmbeddedRegion> getEmbeddedRegions(){
            return embeddedRegions;
        }
    }

    public static class EmbeddedRegion {
        String languageId;
        /**
         * The offsets are stored as given; nothing here reads or checks their layout.
         */
        List<Double> regionOffsets;

        public EmbeddedRegion(String langId, List<Double> regions){
            languageId = langId;
            regionOffsets = regions;
        }

        public String getLanguageId(){
            return languageId;
        }

        public List<Double> getRegionOffsets(){
            return regionOffsets;
        }
    }

}
