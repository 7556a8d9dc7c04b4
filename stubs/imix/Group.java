// Stand-in for the message layer's repeating group entry, built with its count tag.
package imix;

public class Group extends FieldMap {
    private final int fieldTag;

    public Group(int fieldTag) {
        this.fieldTag = fieldTag;
    }

    public int getFieldTag() {
        return fieldTag;
    }
}
