package smit.app.lib;

/**
 * Stand-in for the SMIT SDK's TLV: one tag, length and value, each as hex text.
 */
public class TLV {
    private final String tag;
    private final String length;
    private final String value;

    public TLV(String tag, String length, String value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getLength() {
        return length;
    }

    public String getValue() {
        return value;
    }
}
