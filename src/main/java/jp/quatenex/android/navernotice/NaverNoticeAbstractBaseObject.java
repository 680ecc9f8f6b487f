/*
 * Gives Parcelable subclasses equality and hashing that compare field values by reflection, byte
 * encodings for booleans, and a multi-line field dump. toString walks the runtime class's declared
 * fields, asks accept which to include, and prints each one as name and value. Subclasses can
 * override accept to hide more fields.
 */
package jp.quatenex.android.navernotice;

import android.os.Parcelable;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * NaverNoticeAbstractBaseObject class is an base class that provides toString
 * method including the declared fields of the inherited class using reflection,
 * skipping static, transient and synthetic ('$') fields.
 */
public abstract class NaverNoticeAbstractBaseObject implements Parcelable {
    private static final String BRACKET_CLOSE = "]";
    private static final String BRACKET_OPEN = "[";
    private static final String DELIMITER_COLON = " : ";
    private static final char INNER_CLASS_SEPARATOR_CHAR = '$';
    private static final String NEW_LINE = "\n";
    private static final String TAB = "\t";

	@Override
	public int describeContents() {
		// Returning 0 reports no special parcel contents such as file descriptors.
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		 // Compares all field values via reflection
		 return EqualsBuilder.reflectionEquals(this, o);
	}

	@Override
	public int hashCode() {
		 return HashCodeBuilder.reflectionHashCode(this);
	}

	
    protected byte toPseudoBoolean(boolean src) {
        return (true == src) ? (byte) 1 : (byte) 0;
    }

    protected boolean fromPseudoBoolean(byte src) {
        // Only the byte 1 decodes to true; any other value, such as 2 or -1, decodes to false.
        return (1 == src) ? true : false;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Class<?> reflector = this.getClass();

        sb.append(reflector.getCanonicalName());
        sb.append(BRACKET_OPEN);
        sb.append(NEW_LINE);

        // Only fields declared by the concrete class are listed, so fields inherited from
        // superclasses are not printed. The output looks like "pkg.Name[\n\tfield : value\n]".
        Field[] fields = reflector.getDeclaredFields();
        // This allows field.get to read private fields of the subclass.
        AccessibleObject.setAccessible(fields, true);
        for (Field field : fields) {
        	if (!this.accept(field)) {
                continue;
            }
            
            try {
                final Object fieldValue = field.get(this);
                sb.append(TAB);
                sb.append(field.getName());
                sb.append(DELIMITER_COLON);
                sb.append(fieldValue);
                sb.append(NEW_LINE);
            } catch (IllegalAccessException e) {
                // A field that cannot be read is left out of the output, and the dump continues
                // with the next field.
                e.printStackTrace();
            }
        }

        sb.append(BRACKET_CLOSE);
        return sb.toString();
    }

    protected boolean accept(final Field field) {
        // Synthetic fields whose names contain '$' are skipped so they stay out of the dump.
        if (field.getName().indexOf(INNER_CLASS_SEPARATOR_CHAR) != -1) {
            return false;
        } else if (Modifier.isTransient(field.getModifiers())) {
            return false;
        } else if (Modifier.isStatic(field.getModifiers())) {
            return false;
        }
        return true;
    }

}
