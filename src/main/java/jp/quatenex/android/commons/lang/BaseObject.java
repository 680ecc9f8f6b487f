package jp.quatenex.android.commons.lang;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base class whose toString lists the fields declared by the runtime class using reflection,
 * skipping static, transient and synthetic ('$') fields.
 */
public abstract class BaseObject {
    private static final String BRACKET_CLOSE = "]";
    private static final String BRACKET_OPEN = "[";
    private static final String DELIMITER_COLON = " : ";
    private static final char INNER_CLASS_SEPARATOR_CHAR = '$';
    private static final String NEW_LINE = "\n";
    private static final String TAB = "\t";

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Class<?> reflector = this.getClass();

        sb.append(reflector.getName());
        sb.append(BRACKET_OPEN);
        sb.append(NEW_LINE);

        // Only fields declared by the runtime class are listed.
        Field[] fields = reflector.getDeclaredFields();
        AccessibleObject.setAccessible(fields, true);
        for (Field field : fields) {
            if (!accept(field)) {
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
                // A field that cannot be read is left out.
                LogObject.COMMONS_CORE_LOG_OBJECT.debug(e);
            }
        }

        sb.append(BRACKET_CLOSE);
        return sb.toString();
    }

    private boolean accept(final Field field) {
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
