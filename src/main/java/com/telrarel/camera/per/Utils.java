/*
 * Holds generic list helpers, a permission-to-title mapper, and a reflective enum lookup. Most
 * CollectionUtil methods build their result with createList, so the output list has the same
 * runtime class as the first input when that class can be instantiated.
 * PermissionUtil.getPermissionsName maps each permission string to a PermissionCode title through
 * EnumUtil.valueOf, and PermissionUtils joins those titles into a request message.
 */
package com.telrarel.camera.per;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 存放大体积且良好封装的工具
 */
public class Utils {
    public static class CollectionUtil {


        /**
         * Returns a mutable ArrayList holding just t, which may be null.
         */
        public static <T> List<T> one2List(T t) {
            List<T> list = new ArrayList<>();
            list.add(t);
            return list;
        }

        /**
         * 将list中的元素拷贝到新list
         *
         * @param origList 源list
         */
        public static <T> List<T> copy(final List<T> origList) {
            // Shallow copy: the new list has the same class where possible, but the element
            // objects are shared.
            List<T> list = createList(origList);
            list.addAll(origList);
            return list;
        }

        /**
         * HashMap does not keep group order, while items inside each group keep input order. For
         * example, grouping [1,2,3,4] by odd/even gives true→[1,3] and false→[2,4].
         */
        public static <T, O> Map<O, List<T>> groupBy(List<T> list, GroupByFunc<T, O> groupByFunc) {
            Map<O, List<T>> group = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                O key = groupByFunc.onGetKey(list.get(i));
                List<T> subList;
                if (group.containsKey(key)) {
                    subList = group.get(key);
                    if (subList != null) {
                        subList.add(list.get(i));
                    }
                } else {
                    subList = new ArrayList<>();
                    subList.add(list.get(i));
                    group.put(key, subList);
                }
            }
            return group;
        }

        public interface GroupByFunc<T, O> {
            O onGetKey(T t);
        }

        /**
         * 类似于StringUtils的join方法，传入集合以及分隔符，返回分割好的字符串，最后一项无分隔符。且添加了空值判定。
         *
         * @param c    集合类型。
         * @param <T>  数据类型。
         * @param sign 分隔符。
         * @return 返回分隔字符串。
         */
        public static <T> String join(Collection<T> c, String sign) {
            // A null collection gives null and an empty one gives ""; null elements are appended
            // as the text "null".
            if (c == null) {
                return null;
            }
            Object[] list = c.toArray();
            return join(list, sign);
        }

        /**
         * The separator comes first here so the items can be passed as varargs; it delegates to
         * the array version.
         */
        public static <T> String join(String sign, T... c) {
            if (c == null) {
                return null;
            }
            return join(c, sign);
        }

        /**
         * 类似于StringUtils的join方法，传入集合以及分隔符，返回分割好的字符串，最后一项无分隔符。且添加了空值判定。
         *
         * @param c    集合类型。
         * @param <T>  数据类型。
         * @param sign 分隔符。
         * @return 返回分隔字符串。
         */
        public static <T> String join(T[] c, String sign) {
            // The separator goes after every item but the last, so ["a","b","c"] with "," gives
            // "a,b,c".
            if (c == null) {
                return null;
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < c.length; i++) {
                stringBuilder.append(c[i]);
                if (i < c.length - 1) {
                    stringBuilder.append(sign);
                }
            }
            return stringBuilder.toString();
        }

        /**
         * join函数的回调
         */
        public interface JoinFunc<T> {
            Object onItem(T t);
        }

        /**
         * 类似于StringUtils的join方法，传入集合以及分隔符，返回分割好的字符串，最后一项无分隔符。且添加了空值判定。
         *
         * @param c    集合类型。
         * @param <T>  数据类型。
         * @param sign 分隔符。
         * @return 返回分隔字符串。
         */
        public static <T> String join(List<T> c, String sign, JoinFunc<T> joinFunc) {
            // Each item is first converted by joinFunc, and the separator rule matches the array
            // version.
            if (c == null) {
                return null;
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < c.size(); i++) {
                stringBuilder.append(joinFunc.onItem(c.get(i)));
                if (i < c.size() - 1) {
                    stringBuilder.append(sign);
                }
            }
            return stringBuilder.toString();
        }


        /**
         * 判断List是否为空，泛型
         *
         * @param list 传入的list，可能为null。
         * @param <T>  泛型
         * @return 返回true则为空，false代表非空
         */
        public static <T> boolean isEmpty(final List<T> list) {
            return list == null || list.size() == 0;
        }

        /**
         * 判断List是否为非空，泛型
         *
         * @param list 传入的list，可能为null。
         * @param <T>  泛型
         * @return 返回true则为非空，false代表为空
         */
        public static <T> boolean isNotEmpty(final List<T> list) {
            return !isEmpty(list);
        }

        /**
         * 判断数组是否为空
         *
         * @param arr 传入的数组
         * @param <T> 泛型
         * @return true代表空。
         */
        public static <T> boolean isEmpty(final T[] arr) {
            return arr == null || arr.length == 0;
        }

        /**
         * 判断数组是否为非空
         *
         * @param arr 传入的数组
         * @param <T> 泛型
         * @return true代表非空。
         */
        public static <T> boolean isNotEmpty(final T[] arr) {
            return !isEmpty(arr);
        }

        /**
         * 类似于Js的map操作，通过map函数，将一个list转换成另外一个类型的list。
         */
        public static <T, V> List<V> map(List<T> tList, MapFunc<T, V> mapFunc) {
            // Keeps input order; the result list follows the input list's class through
            // createList.
            List<V> vList = createList(tList);
            for (int i = 0; i < tList.size(); i++) {
                vList.add(mapFunc.onItem(tList.get(i)));
            }
            return vList;
        }

        /**
         * 类似于Js的map操作，通过map函数，将一个数组转换成另外一个类型的list。
         */
        public static <T, V> List<V> map(T[] tArr, MapFunc<T, V> mapFunc) {
            // Arrays always map into an ArrayList.
            List<V> vList = new ArrayList<>();
            for (int i = 0; i < tArr.length; i++) {
                vList.add(mapFunc.onItem(tArr[i]));
            }
            return vList;
        }

        /**
         * map函数的回调
         */
        public interface MapFunc<V, T> {
            T onItem(V v);
        }

        /**
         * 类似于Js的map操作，通过map函数，将一个list转换成另外一个类型的list,带索引
         */
        public static <T, V> List<V> mapWithIndex(List<T> tList, MapIndexFunc<T, V> mapFunc) {
            // The index passed to the callback is zero-based and matches the item's position in
            // tList.
            List<V> vList = createList(tList);
            for (int i = 0; i < tList.size(); i++) {
                vList.add(mapFunc.onItem(tList.get(i), i));
            }
            return vList;
        }

        /**
         * map函数的回调
         */
        public interface MapIndexFunc<V, T> {
            T onItem(V v, int index);
        }

        /**
         * 类似于Js的Filter操作，
         */
        public static <T> List<T> select(List<T> tList, SelectFunc<T> selectFunc) {
            // A null list gives null rather than an empty list; otherwise matching items keep
            // their order.
            if (tList == null) {
                return null;
            }
            List<T> vList = createList(tList);
            for (int i = 0; i < tList.size(); i++) {
                if (selectFunc.onItem(tList.get(i))) {
                    vList.add(tList.get(i));
                }
            }
            return vList;
        }

        /**
         * 类似于Js的Filter操作，但是只返回一个元素
         */
        public static <T> T selectFirst(List<T> tList, SelectFunc<T> selectFunc) {
            // Returns the first match, or null when nothing matches, so a matched null element
            // cannot be told apart from no match.
            if (tList == null) {
                return null;
            }
            T ret = null;
            for (int i = 0; i < tList.size(); i++) {
                if (selectFunc.onItem(tList.get(i))) {
                    ret = tList.get(i);
                    break;
                }
            }
            return ret;
        }

        public interface SelectFunc<T> {
            boolean onItem(T it);
        }

        /**
         * Removing at the same index each time works because the following elements shift down.
         * For example, [a,b,c,d,e] with index 1 and length 2 becomes [a,d,e]; running past the end
         * throws IndexOutOfBoundsException.
         */
        public static <T> void removeListAtRange(List<T> data, int index, int length) {
            for (int i = 0; i < length; i++) {
                data.remove(index);
            }
        }

        /**
         * 去重
         *
         * @param array 接受传入的参数
         */
        public static <T> void removeDuplicate(List<T> array, DuplicateAttributeFunc<T> duplicateAttributeFunc) {
            // Keeps the first item for each attribute value and drops later ones. The same list
            // object is emptied and refilled, so callers holding it see the change. For example,
            // items with ids 1,2,1 become the first two.
            Map<Object, T> tMap = new HashMap<>();
            List<T> tList = createList(array);
            for (int i = 0; i < array.size(); i++) {
                Object attr = duplicateAttributeFunc.onAttributeValue(array.get(i));
                if (!tMap.containsKey(attr)) {
                    tMap.put(attr, array.get(i));
                    tList.add(array.get(i));
                }
            }
            array.clear();
            array.addAll(tList);
        }

        public interface DuplicateAttributeFunc<T> {
            Object onAttributeValue(T t);
        }

        /**
         * Same first-occurrence rule as removeDuplicate, but returns a new list and leaves the
         * input untouched.
         */
        public static <T> List<T> removeDuplicate2New(List<T> array, DuplicateAttributeFunc<T> duplicateAttributeFunc) {
            Map<Object, T> tMap = new HashMap<>();
            List<T> tList = createList(array);
            for (int i = 0; i < array.size(); i++) {
                Object attr = duplicateAttributeFunc.onAttributeValue(array.get(i));
                if (!tMap.containsKey(attr)) {
                    tMap.put(attr, array.get(i));
                    tList.add(array.get(i));
                }
            }
            return tList;
        }

        /**
         * 判断一个元素是否在List中
         */
        public static <T> boolean contain(List<T> array, ContainFunc<T> containFunc) {
            // Stops at the first item the callback accepts.
            for (T item : array) {
                if (containFunc.onItem(item)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the first accepted item, or null when none is accepted.
         */
        public static <T> T containReturn(List<T> array, ContainFunc<T> containFunc) {
            for (T item : array) {
                if (containFunc.onItem(item)) {
                    return item;
                }
            }
            return null;
        }

        public interface ContainFunc<T> {
            boolean onItem(T t);
        }

        /**
         * Linear scan of the array.
         */
        public static boolean containInt(int[] array, int it) {
            for (int item : array) {
                if (item == it) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Each item is passed with its zero-based index.
         */
        public static <T> void forEach(List<T> array, ForEachFunc<T> forEachFunc) {
            for (int i = 0; i < array.size(); i++) {
                forEachFunc.onItem(array.get(i), i);
            }
        }

        public interface ForEachFunc<T> {
            void onItem(T t, int index);
        }

        @SafeVarargs
        public static <T> List<T> merge(List<T>... list) {
            // The lists are appended in argument order into a list of the first list's class;
            // merge() with no arguments gives an empty ArrayList.
            List<T> ret = createList(list);
            for (List<T> item : list) {
                ret.addAll(item);
            }
            return ret;
        }

        /**
         * Tries a no-argument constructor of the first list's runtime class and returns a new,
         * empty list. If that fails, for example for a list class with no accessible no-argument
         * constructor, it falls back to ArrayList or LinkedList by type check, and otherwise to
         * ArrayList.
         */
        public static <T> List<T> createList(List<?>... list) {
            if (isEmpty(list)) {
                return new ArrayList<>();
            }
            List<T> ret;
            try {
                ret = (List<T>) list[0].getClass().newInstance();
            } catch (Exception e) {
                if (list[0] instanceof ArrayList) {
                    ret = new ArrayList<>();
                } else if (list[0] instanceof LinkedList) {
                    ret = new LinkedList<>();
                } else {
                    ret = new ArrayList<>();
                }
            }
            return ret;
        }
    }

    public static class PermissionUtil {
        /**
         * 转换权限名称。
         *
         * @param context 上下文对象。
         * @param perms   权限
         * @return 权限
         */
        public static List<String> getPermissionsName(final Context context, final String... perms) {
            // A null or empty permission array gives an empty list.
            if (CollectionUtil.isEmpty(perms)) {
                return new ArrayList<>();
            }
            return CollectionUtil.map(perms, new CollectionUtil.MapFunc<String, String>() {
                @Override
                public String onItem(String v) {
                    // Each permission is wrapped in a one-element array and compared element by
                    // element with each constant's getPerms. CAMERA therefore matches CAMERA_CODE,
                    // not the multi-permission groups, and an unmatched permission maps to "".
                    PermissionCode code = EnumUtil.valueOf(PermissionCode.class, new String[]{v}, "getPerms");
                    if (code != null) {
                        return code.getTitle();
                    }
                    return "";
                }
            });
        }
    }

    public static class EnumUtil {
        /**
         * Calls the named public no-argument method on each constant in declaration order and
         * returns the first constant whose result matches value. Numbers compare by numeric value
         * through BigDecimal, so Integer 2 matches Double 2.0. Equal objects match next, and
         * arrays then match by content. Any reflection failure makes the whole lookup return null.
         */
        public static <E extends Enum<?>> E valueOf(Class<E> aClass, Object value, String computeMethod) {
            for (Enum<?> e : aClass.getEnumConstants()) {
                Object value2;
                try {
                    Method method = aClass.getMethod(computeMethod);
                    method.setAccessible(true);
                    value2 = method.invoke(e);
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
                    return null;
                }
                if (value instanceof Number && value2 instanceof Number) {
                    BigDecimal bigDecimal1 = new BigDecimal(String.valueOf(value));
                    BigDecimal bigDecimal2 = new BigDecimal(String.valueOf(value2));
                    //相等。
                    if (bigDecimal1.compareTo(bigDecimal2) == 0) {
                        return (E) e;
                    }
                }
                //如果两个值相等，则返回。
                if (Objects.equals(value2, value)) {
                    return (E) e;
                }
                //如果单个值为空.
                if (value2 == null) {
                    // A constant whose method returns null ends the search with null instead of
                    // moving on to later constants.
                    return null;
                }
                //如果对比的两个值都是数组。
                if (value.getClass().isArray() && value2.getClass().isArray()) {
                    //则对比数组的内容是否相同。
                    if (Arrays.equals((Object[]) value2, (Object[]) value)) {
                        return (E) e;
                    }
                }
            }

            return null;
        }
    }
}
