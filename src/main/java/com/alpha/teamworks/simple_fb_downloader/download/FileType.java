/*
 * Classifies a file extension by checking it against one of two fixed lists: office and document
 * extensions for isFile, and video container extensions for isMedia. Each method builds its list
 * anew on every call and searches it in order, so the class keeps no state between calls. No
 * extension appears in both lists, and an extension in neither makes both methods return false.
 */
package com.alpha.teamworks.simple_fb_downloader.download;

import java.util.ArrayList;
import java.util.Collection;

public class FileType {

    /**
     * Expects the bare extension: matching is exact and case-sensitive, so "pdf" is found but
     * ".pdf" and "PDF" are not.
     */
    public boolean isFile(String type) {

        Collection<String> list = new ArrayList<>();
        list.add("doc");
        list.add("docx");
        list.add("pdf");
        list.add("ppt");
        list.add("pptx");
        list.add("xlsx");
        list.add("one");
        list.add("pub");
        list.add("vsdx");
        list.add("accdb");
        list.add("mdb");
        list.add("rpmsg");
        list.add("mso");
        list.add("xlsb");
        list.add("xls");
        list.add("asd");
        list.add("oft");
        list.add("mpp");
        list.add("xlsm");
        list.add("thmx");
        list.add("snp");
        list.add("obi");
        list.add("pst");
        list.add("ost");
        list.add("olm");
        list.add("xsn");
        list.add("vsd");
        list.add("laccdb");
        list.add("dot");
        list.add("accdr");
        list.add("ppt");
        list.add("xlam");
        list.add("wbk");
        list.add("mde");
        list.add("onepkg");
        list.add("xltx");
        list.add("accde");
        list.add("xla");
        list.add("ppsm");
        list.add("vss");
        list.add("slk");
        list.add("crtx");
        list.add("xlt");
        list.add("grv");
        list.add("xlb");
        list.add("xlw");
        list.add("svd");
        list.add("xlm");
        list.add("iaf");
        list.add("xar");
        list.add("mpd");
        list.add("pa");
        list.add("pps");
        list.add("ops");
        list.add("dotm");
        list.add("pot");
        list.add("oab");
        list.add("acl");
        list.add("mpt");
        list.add("mdt");
        list.add("xltm");
        list.add("xl");
        list.add("ade");
        list.add("vst");
        list.add("xsf");
        list.add("accdt");
        list.add("accdc");
        list.add("mda");
        list.add("mdw");
        list.add("xll");
        list.add("mat");
        list.add("sldx");
        list.add("vdx");
        list.add("mar");
        list.add("ppa");
        list.add("accda");
        list.add("maf");
        list.add("puz");
        list.add("vsx");
        list.add("potm");
        list.add("mam");
        list.add("prf");
        list.add("wll");
        list.add("vtx");
        list.add("xlc");
        list.add("accdp");
        list.add("sldm");
        list.add("accdu");
        list.add("maq");
        list.add("maq");
        list.add("xslb");
        list.add("h1q");
        list.add("cnv");
        list.add("maw");
        // ArrayList.contains compares with equals and returns false for null, so a null type is
        // never a file.
        return list.contains(type);

    }

    /**
     * Same matching rules as isFile, over video container extensions: "mp4" and "mkv" return true,
     * "MP4" does not.
     */
    public boolean isMedia(String type) {

        Collection<String> list = new ArrayList<>();
        list.add("mp4");
        list.add("3g2");
        list.add("3gp");
        list.add("3gpp");
        list.add("asf");
        list.add("avi");
        list.add("dat");
        list.add("divx");
        list.add("dv");
        list.add("f4v");
        list.add("flv");
        list.add("m2ts");
        list.add("m4v");
        list.add("mkv");
        list.add("mod");
        list.add("mov");
        list.add("mpe");
        list.add("mpeg4");
        list.add("mpg");
        list.add("mts");
        list.add("nsv");
        list.add("ogm");
        list.add("ogv");
        list.add("qt");
        list.add("tod");
        list.add("ts");
        list.add("vob");
        list.add("wmv");

        // A null type returns false here too.
        return list.contains(type);

    }

}
