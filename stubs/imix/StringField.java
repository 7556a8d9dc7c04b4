// Stand-in for the message layer's field: a tag number and its text value.
package imix;

public class StringField {
    private final int field;
    private String value;

    public StringField(int field) {
        this(field, "");
    }

    public StringField(int field, String value) {
        this.field = field;
        this.value = value;
    }

    public int getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
