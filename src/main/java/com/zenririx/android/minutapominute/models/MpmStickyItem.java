/*
 * Holds a sticky message's excerpt text and its list of sticky topics, and writes both to and
 * reads them from a Parcel so they can pass between Android components. The excerpt is stored
 * escaped and unescaped by getMessageHtml. Writing and both read paths use the same order, excerpt
 * then topic list, and StickyTopic uses its id then one highlight byte; changing one side without
 * the others corrupts the read.
 */
package com.zenririx.android.minutapominute.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenririx.android.minutapominute.utils.StringUtils;

import java.util.List;

public class MpmStickyItem implements Parcelable{

    public String excerpt;
    public List<StickyTopic> stickyTopics;

    public String getMessageHtml(){
        return StringUtils.unescape(excerpt);
    }

    /**
     * One topic reference with a highlight flag, parcelled as its id string followed by a single
     * byte.
     */
    public static class StickyTopic implements Parcelable{

        public String id;
        public boolean isHighlighted;

        public StickyTopic(String id, boolean isHighlighted) {
            this.id = id;
            this.isHighlighted = isHighlighted;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            // Encoded as 1 or 0; reading treats any nonzero byte as true.
            dest.writeByte(this.isHighlighted ? (byte) 1 : (byte) 0);
        }

        /**
         * Refills an existing instance in the same order writeToParcel used.
         */
        public void readFromParcel(Parcel source) {
            this.id = source.readString();
            this.isHighlighted = source.readByte() != 0;
        }

        public StickyTopic() {}

        protected StickyTopic(Parcel in) {
            this.id = in.readString();
            this.isHighlighted = in.readByte() != 0;
        }

        public static final Creator<StickyTopic> CREATOR = new Creator<StickyTopic>() {
            @Override
            public StickyTopic createFromParcel(Parcel source) {
                return new StickyTopic(source);
            }

            @Override
            public StickyTopic[] newArray(int size) {
                return new StickyTopic[size];
            }
        };
    }

    public MpmStickyItem(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.excerpt);
        // A null list is written as a null marker and read back as null, not as an empty list.
        dest.writeTypedList(this.stickyTopics);
    }

    public void readFromParcel(Parcel source) {
        this.excerpt = source.readString();
        this.stickyTopics = source.createTypedArrayList(StickyTopic.CREATOR);
    }

    /**
     * Used by CREATOR; reads fields in exactly the order writeToParcel wrote them.
     */
    protected MpmStickyItem(Parcel in) {
        this.excerpt = in.readString();
        this.stickyTopics = in.createTypedArrayList(StickyTopic.CREATOR);
    }

    public static final Creator<MpmStickyItem> CREATOR = new Creator<MpmStickyItem>() {
        @Override
        public MpmStickyItem createFromParcel(Parcel source) {
            return new MpmStickyItem(source);
        }

        @Override
        public MpmStickyItem[] newArray(int size) {
            return new MpmStickyItem[size];
        }
    };
}
