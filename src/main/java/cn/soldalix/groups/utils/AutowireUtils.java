/*
 * Moves values between callers and fragments. injectIntentExtras pairs each positional argument
 * with a key from a generated $Autowire provider for the target class, and putValueToBundle stores
 * it by its runtime type. injectFieldsFromBundle reads a Bundle's internal map by reflection and
 * copies its entries into fields annotated with SimpleAutowire, matched on the annotation value.
 * The same key string therefore links a sender's argument position to a receiving field.
 */
package cn.soldalix.groups.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import cn.soldalix.groups.ui.base.BaseFragment;

import com.soldalix.SimpleAutowire;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AutowireUtils {
    public static String TAG = "v0";

    /**
     * Looks up cn.soldalix.groups.autowire.<SimpleName>$Autowire. That class must implement
     * ArgumentKeysProvider and have a no-arg constructor. Its keys pair with args by position.
     */
    public static Intent injectIntentExtras(Intent intent, Class clazz, Object... args) {

        // A null varargs array or a null class returns the intent unchanged. An empty array still
        // goes on, and only a provider with no keys passes the size check.
        if (args == null || clazz == null) {
            return intent;
        }

        List<Object> argsList = Arrays.asList(args);
        Bundle bundle = new Bundle();

        // For a class whose simple name is Foo this builds
        // cn.soldalix.groups.autowire.Foo$Autowire; two classes with the same simple name resolve
        // to the same provider.
        String className = "cn.soldalix.groups.autowire." + clazz.getSimpleName() + "$Autowire";
        try {
            Class<?> item = Class.forName(className);
            ArgumentKeysProvider provider = (ArgumentKeysProvider) item.newInstance();
            List<String> keys = provider.getKeys();
            // A count mismatch returns before putExtras, so the intent carries none of the
            // arguments.
            if (keys.size() != args.length) {
                FileLogger.debug(TAG, "injectIntent error: keys.size() != args.length");
                return intent;
            }
            int length = keys.size();
            for (int i = 0; i < length; i++) {
                String key = keys.get(i);

                Object arg = argsList.get(i);
                // A null argument is skipped, so its key is absent from the extras and the
                // receiving field keeps its own value.
                if (arg != null) {
                    putValueToBundle(bundle, arg, key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.debug(TAG, "inject error" + e.getMessage());
        }

        intent.putExtras(bundle);
        return intent;
    }

    public static Intent putExtras(Intent intent, Class clazz, Object... args) {
        return injectIntentExtras(intent, clazz, args);
    }

    /**
     * Chooses the Bundle setter from the runtime type, and the order matters: String is tested
     * before CharSequence, and the array and list cases come before the Parcelable and
     * Serializable fallbacks. Array types not listed, such as boolean[] or byte[], are left out
     * with no error.
     */
    public static void putValueToBundle(Bundle bundle, Object o, String key) {
        if (o == null) {
            return;
        }
        if (o instanceof Integer) {
            bundle.putInt(key, Integer.parseInt(o.toString()));
        } else if (o instanceof Long) {
            bundle.putLong(key, Long.parseLong(o.toString()));
        } else if (o instanceof Double) {
            bundle.putDouble(key, Double.parseDouble(o.toString()));
        } else if (o instanceof Short) {
            bundle.putShort(key, Short.parseShort(o.toString()));
        } else if (o instanceof Float) {
            bundle.putFloat(key, Float.parseFloat(o.toString()));
        } else if (o instanceof String) {
            bundle.putString(key, (String) o);
        } else if (o instanceof CharSequence) {
            bundle.putCharSequence(key, (CharSequence) o);
        } else if (o.getClass().isArray()) {
            // 基本数据组
            if (int[].class.isInstance(o)) {
                bundle.putIntArray(key, (int[]) o);
            } else if (long[].class.isInstance(o)) {
                bundle.putLongArray(key, (long[]) o);
            } else if (double[].class.isInstance(o)) {
                bundle.putDoubleArray(key, (double[]) o);
            } else if (short[].class.isInstance(o)) {
                bundle.putShortArray(key, (short[]) o);
            } else if (float[].class.isInstance(o)) {
                bundle.putFloatArray(key, (float[]) o);
            } else if (String[].class.isInstance(o)) {
                bundle.putStringArray(key, (String[]) o);
            } else if (CharSequence[].class.isInstance(o)) {
                bundle.putCharSequenceArray(key, (CharSequence[]) o);
            } else if (Parcelable[].class.isInstance(o)) {
                bundle.putParcelableArray(key, (Parcelable[]) o);
            }
        } else if (o instanceof ArrayList && !((ArrayList) o).isEmpty()) {
            // 基本数据组
            if (((ArrayList) o).get(0) instanceof Integer) {
                bundle.putIntegerArrayList(key, (ArrayList) o);
            } else if (((ArrayList) o).get(0) instanceof String) {
                bundle.putStringArrayList(key, (ArrayList) o);
            } else if (((ArrayList) o).get(0) instanceof CharSequence) {
                bundle.putCharSequenceArrayList(key, (ArrayList) o);
                // Object 类型的数组
            } else if (((ArrayList) o).get(0) instanceof Parcelable) {
                bundle.putParcelableArrayList(key, (ArrayList) o);
            } else {
                bundle.putSerializable(key, (ArrayList) o);
            }
        } else if (o instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) o);
        } else if (o instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) o);
        } else {
            throw new IllegalArgumentException("不支持的参数类型！");
        }
    }

    /**
     * A null bundle does nothing, and reflection failures are printed and swallowed, so the fields
     * stay as they were.
     */
    public static void injectFieldsFromBundle(Bundle bundle, BaseFragment target) {
        if (bundle == null) {
            return;
        }

        // 触发 Bundle 反序列化, 使 mMap 被填充
        bundle.getString("1");

        Class<?> clazz;
        // From API 21 the map field is declared on Bundle's superclass BaseBundle rather than on
        // Bundle itself, so the class searched changes with the platform version.
        if (Build.VERSION.SDK_INT >= 21) {
            clazz = bundle.getClass().getSuperclass();
        } else {
            clazz = bundle.getClass();
        }
        try {
            Field field = clazz.getDeclaredField("mMap");
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            Map<String, Object> values = (Map<String, Object>) field.get(bundle);
            Field[] declaredFields = target.getClass().getDeclaredFields();

            // The superclass's fields are filled too, only one level up.
            boolean injected = injectAnnotatedFields(target, values, declaredFields, false);

            // 尝试查父类
            injectAnnotatedFields(target, values, target.getClass().getSuperclass().getDeclaredFields(), injected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean injectAnnotatedFields(BaseFragment target, Map<String, Object> values, Field[] declaredFields, boolean injected) throws IllegalAccessException {
        for (Field declaredField : declaredFields) {
            SimpleAutowire annotation = declaredField.getAnnotation(SimpleAutowire.class);
            if (annotation != null) {
                declaredField.setAccessible(true);

                // The annotation value is the Bundle key, and a missing key or null value leaves
                // the field untouched. The value is assigned as is, so a type mismatch makes set
                // throw, and the outer catch then stops any remaining fields.
                Object field = values.get(annotation.value());
                if (field != null) {
                    declaredField.set(target, field);
                    injected = true;
                }
            }
        }
        return injected;
    }
}
