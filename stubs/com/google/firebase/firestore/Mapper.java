// Part of the Firestore stand-in (see FirebaseFirestore): turns beans into stored values and back by their public
// getters and setters, as the real client does. The property name is the accessor's name without get/is/set and
// with its leading capitals lowercased (getIsFriendOfList -> isFriendOfList, isOnline -> online, getUniqueID ->
// uniqueID); @Exclude on an accessor leaves it out. Numbers are stored as Long or Double, lists as new lists.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Mapper {

    private Mapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object bean) {
        return (Map<String, Object>) toValue(bean);
    }

    static Object toValue(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean)
            return o;
        if (o instanceof Double || o instanceof Float)
            return ((Number) o).doubleValue();
        // Byte, Short and any other Number type are turned into a Long here, but the real client
        // rejects numbers that are not int, long, float or double.
        if (o instanceof Number)
            return ((Number) o).longValue();
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) o)
                list.add(toValue(element));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        if (o instanceof Map) {
            // Keys of any type become strings here, but the real client accepts only String keys.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet())
                map.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
            return map;
        }
        // Here, enums go through their getters and public fields are skipped, while the real
        // client stores an enum as its name and also writes public fields.
        try {
            for (Method getter : o.getClass().getMethods()) {
                String name = property(getter, 0);
                if (name != null)
                    map.put(name, toValue(getter.invoke(o)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + o.getClass().getName(), e);
        }
        return map;
    }

    static <T> T toBean(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            // Only setters are filled here, but the real client also sets public fields.
            for (Method setter : type.getMethods()) {
                String name = property(setter, 1);
                if (name == null || !data.containsKey(name))
                    continue;
                Object value = data.get(name);
                if (value != null)
                    setter.invoke(bean, fromValue(value, setter.getGenericParameterTypes()[0]));
                else if (!setter.getParameterTypes()[0].isPrimitive())
                    setter.invoke(bean, (Object) null);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    private static Object fromValue(Object value, Type type) {
        Class<?> c = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        // Here, a long outside the int range wraps, but the real client throws.
        if (c == int.class || c == Integer.class)
            return ((Number) value).intValue();
        if (c == long.class || c == Long.class)
            return ((Number) value).longValue();
        if (c == double.class || c == Double.class)
            return ((Number) value).doubleValue();
        if (c == float.class || c == Float.class)
            return ((Number) value).floatValue();
        Type element = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[c == Map.class ? 1 : 0] : Object.class;
        if (value instanceof List && c.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value)
                list.add(item == null ? null : fromValue(item, element));
            return list;
        }
        if (value instanceof Map) {
            if (!c.isAssignableFrom(HashMap.class)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) value;
                return toBean(fields, c);
            }
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                map.put((String) entry.getKey(), entry.getValue() == null ? null : fromValue(entry.getValue(), element));
            return map;
        }
        return value;
    }

    /** The property of a public getter (0 parameters) or setter (1 parameter), or null if the method is none. */
    private static String property(Method method, int parameters) {
        if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class
                || method.getParameterTypes().length != parameters || method.isAnnotationPresent(Exclude.class))
            return null;
        String name = method.getName();
        String prefix = parameters == 1 ? "set" : name.startsWith("get") ? "get"
                : method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class ? "is" : "";
        if (prefix.isEmpty() || !name.startsWith(prefix) || name.length() == prefix.length())
            return null;
        char[] chars = name.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++)
            chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }
}
