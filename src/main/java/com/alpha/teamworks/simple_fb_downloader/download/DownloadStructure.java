/*
 * Holds one download entry, with its URL, file name, size text and media flag, and can travel
 * through a Parcel. Equality and hash use the URL alone, so entries that share a URL count as the
 * same even with different names or sizes.
 */
package com.alpha.teamworks.simple_fb_downloader.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadStructure implements Parcelable {

    String url, fileName, fileSize;
    boolean media;

    public DownloadStructure(String url, String fileName, String fileSize, boolean media) {
        this.url = url;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.media = media;

    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected DownloadStructure(Parcel in) {
        url = in.readString();
        fileName = in.readString();
        fileSize = in.readString();
        media = in.readByte() != 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(fileSize);
        // The flag goes out as byte 1 or 0 and is read back as true for any nonzero byte.
        dest.writeByte((byte) (media ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild entries and arrays from a parcel.
     */
    public static final Creator<DownloadStructure> CREATOR = new Creator<DownloadStructure>() {
        @Override
        public DownloadStructure createFromParcel(Parcel in) {
            return new DownloadStructure(in);
        }

        @Override
        public DownloadStructure[] newArray(int size) {
            return new DownloadStructure[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isMedia() {
        return media;
    }

    public void setMedia(boolean media) {
        this.media = media;
    }

    @Override
    public boolean equals(Object o) {
        // An argument of another type makes the cast throw ClassCastException, and a null URL on
        // this side throws NullPointerException.
        DownloadStructure downloadStructure = (DownloadStructure) o;
        return getUrl().equals(downloadStructure.getUrl());
    }

    /** Follows equals: the URL's hash. */
    @Override
    public int hashCode() {
        return getUrl().hashCode();
    }
}
