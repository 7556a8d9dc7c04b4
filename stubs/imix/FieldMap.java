// Stand-in for the message layer's FieldMap: fields and groups kept in the order they are set.
package imix;

import java.util.ArrayList;
import java.util.List;

public class FieldMap {
    static final char SOH = '\u0001';
    private final List<Object> entries = new ArrayList<Object>();

    /** Replaces a field of the same tag in place, or appends it. */
    public void setField(StringField field) {
        for (int i = 0; i < entries.size(); i++) {
            Object entry = entries.get(i);
            if (entry instanceof StringField && ((StringField) entry).getField() == field.getField()) {
                entries.set(i, field);
                return;
            }
        }
        entries.add(field);
    }

    public void set(StringField field) {
        setField(field);
    }

    public void setString(int field, String value) {
        setField(new StringField(field, value));
    }

    public String getString(int field) throws FieldNotFound {
        for (Object entry : entries) {
            if (entry instanceof StringField && ((StringField) entry).getField() == field) {
                return ((StringField) entry).getValue();
            }
        }
        throw new FieldNotFound("Field " + field + " not found");
    }

    public <T extends StringField> T get(T field) throws FieldNotFound {
        field.setValue(getString(field.getField()));
        return field;
    }

    public boolean isSetField(int field) {
        try {
            getString(field);
            return true;
        } catch (FieldNotFound e) {
            return false;
        }
    }

    /** Keeps the group object itself, so later changes to it show in the message. */
    public void addGroup(Group group) {
        entries.add(group);
    }

    /** Appends a parsed field, keeping repeated tags. */
    void addField(StringField field) {
        entries.add(field);
    }

    void clear() {
        entries.clear();
    }

    /** Writes tag=value&lt;SOH&gt; pairs; the groups of one count tag follow their count at the first one's place. */
    void write(StringBuilder out, int... skip) {
        List<Integer> counted = new ArrayList<Integer>();
        fields:
        for (Object entry : entries) {
            if (entry instanceof StringField) {
                StringField field = (StringField) entry;
                for (int tag : skip) {
                    if (tag == field.getField()) {
                        continue fields;
                    }
                }
                out.append(field.getField()).append('=').append(field.getValue()).append(SOH);
            } else {
                int countTag = ((Group) entry).getFieldTag();
                if (counted.contains(countTag)) {
                    continue;
                }
                counted.add(countTag);
                List<Group> same = new ArrayList<Group>();
                for (Object other : entries) {
                    if (other instanceof Group && ((Group) other).getFieldTag() == countTag) {
                        same.add((Group) other);
                    }
                }
                out.append(countTag).append('=').append(same.size()).append(SOH);
                for (Group group : same) {
                    group.write(out);
                }
            }
        }
    }
}
