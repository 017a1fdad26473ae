/*
 * Serializable base model whose toString builds one "name=value" line per field by reflection. It
 * takes every field declared on the runtime class, then walks up the superclass chain adding only
 * public or protected fields, and reads each value from this instance.
 */
package com.example.threelibrary.model;

import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseBean implements Serializable {


    /**
     * Fixed stream version, so serialized instances are matched by this number rather than one
     * computed from the class shape.
     */
    private static final long serialVersionUID = -6111323241670458039L;
    public boolean ok;

    public int valueInt;
    public int valueString;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public int getValueInt() {
        return valueInt;
    }

    public void setValueInt(int valueInt) {
        this.valueInt = valueInt;
    }

    public int getValueString() {
        return valueString;
    }

    public void setValueString(int valueString) {
        this.valueString = valueString;
    }

    @Override
    public String toString() {
        List<Field> allFields = new ArrayList<>();
        Class<?> tmpClass = this.getClass();
        allFields.addAll(Arrays.asList(tmpClass.getDeclaredFields()));
        StringBuilder bodySB = new StringBuilder();
        // 逐级向上收集父类的 public/protected 字段
        while (tmpClass != Object.class) {
            // The superclass is fetched before its fields are read, so the runtime class is not
            // scanned twice, and the loop stops once Object has been scanned.
            tmpClass = tmpClass.getSuperclass();
            Field[] fields = tmpClass.getDeclaredFields();
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers)) {
                    allFields.add(field);
                }
            }
        }
        Field[] declaredFields = allFields.toArray(new Field[allFields.size()]);
        for (Field field1 : declaredFields) {
            String valueName = field1.getName();
            try {
                // A field that reflection refuses to read throws IllegalAccessException; it is
                // logged and left out, so one unreadable field does not abort the whole string.
                Object fieldValue = field1.get(this);
                // Example: with ok true and valueInt 3 the text holds lines such as "ok=true" and
                // "valueInt=3", each ending in a newline, and a null value prints as "null".
                bodySB.append(valueName).append("=").append(fieldValue).append("\n");

            } catch (IllegalAccessException e) {
                Logger.e(e.toString());
                Logger.d(e);
            }


        }
        return bodySB.toString();

    }


}
