/*
 * Part of the Firestore stand-in (see FirebaseFirestore in this folder): turns maps and beans into
 * stored fields and stored fields back into beans, by their getters and setters, as Firestore
 * does: isReq_approval() and setReq_approval(..) go with the field req_approval.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

final class Fields {

    private Fields() {
    }

    static Map<String, Object> fromObject(Object data) {
        Map<String, Object> fields = new HashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                fields.put((String) entry.getKey(), normalize(entry.getValue()));
            }
            return fields;
        }
        for (Method method : data.getClass().getMethods()) {
            String name = method.getName();
            if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String property;
            if (name.startsWith("get") && name.length() > 3) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
                property = name.substring(2);
            } else {
                continue;
            }
            fields.put(fieldName(property), normalize(invoke(method, data)));
        }
        return fields;
    }

    static <T> T toObject(Map<String, Object> fields, Class<T> valueType) {
        T bean;
        try {
            // Only a public no-argument constructor works here; Firestore also accepts a
            // non-public one.
            bean = valueType.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("No public no-argument constructor in " + valueType.getName(), e);
        }
        for (Method method : valueType.getMethods()) {
            String name = method.getName();
            if (!name.startsWith("set") || name.length() == 3 || method.getParameterCount() != 1) {
                continue;
            }
            Object value = fields.get(fieldName(name.substring(3)));
            Class<?> type = method.getParameterTypes()[0];
            if (value == null && type.isPrimitive()) {
                continue;
            }
            if (value instanceof Number) {
                Number number = (Number) value;
                if (type == long.class || type == Long.class) {
                    value = number.longValue();
                } else if (type == int.class || type == Integer.class) {
                    value = number.intValue();
                } else if (type == double.class || type == Double.class) {
                    value = number.doubleValue();
                }
            }
            invoke(method, bean, value);
        }
        return bean;
    }

    /** Whole numbers are stored as Long and fractions as Double, as Firestore stores them. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    private static String fieldName(String property) {
        return Character.toLowerCase(property.charAt(0)) + property.substring(1);
    }

    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't map " + method, e);
        }
    }
}
