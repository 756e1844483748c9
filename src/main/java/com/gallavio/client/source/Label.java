package com.gallavio.client.source;

/**
 * A label groups items under a name: an album, a collaborative (shared) album, a face or a
 * highlight the server made. Notifications about labels name them and show their cover.
 */
public class Label {

    /**
     * Kind of label. Localization picks the text for a label by the lower-case name of its type.
     */
    public enum LabelType {
        ALBUM,
        COLLABORATIVE,
        FACE,
        HIGHLIGHT
    }

    /**
     * The item shown as the label's cover.
     */
    public static class Cover {

        private final long coverItemId;

        public Cover(long coverItemId) {
            this.coverItemId = coverItemId;
        }

        /**
         * @return the guid of the cover item
         */
        public long getCoverItemId() {
            return coverItemId;
        }
    }

    private final String id;

    private final String guid;

    private final String name;

    private final LabelType labelType;

    private final Cover cover;

    public Label(String id, String guid, String name, LabelType labelType, Cover cover) {
        this.id = id;
        this.guid = guid;
        this.name = name;
        this.labelType = labelType;
        this.cover = cover;
    }

    /**
     * @return the local id of the label, made of digits
     */
    public String getId() {
        return id;
    }

    /**
     * @return the id the server knows the label by
     */
    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public LabelType getLabelType() {
        return labelType;
    }

    public Cover getCover() {
        return cover;
    }
}
