/*
 * Wraps a Context so that, when needsCompat holds, getSharedPreferences returns
 * CompatSharedPreferences objects built over files the wrapper locates itself. The decision is
 * made once in the constructor from the unwrapped contexts and a device check; when it is false,
 * every call goes to the superclass. Files are found in the data directory's shared_prefs folder
 * through reflection on the innermost context, with reflective fallbacks. Instances are cached per
 * name across all wrappers.
 */
package com.ss.android.application.app.core.compat;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 在不兼容的手机上通过自己的SharedPreferences实现加载配置
 */
public class CompatContextWrapper extends ContextWrapper {

    /**
     * A brand and model pair, matched against Build.BRAND and Build.MODEL ignoring case; a null or
     * empty field never matches.
     */
    private static class DeviceSpec {

        final String model;
        final String brand;

        /**
         * 创建一个新的设备配置信息，如果model和brand参数有一个为null，就不会被匹配上
         */
        DeviceSpec(String model, String brand) {
            this.model = model == null ? null : model.toLowerCase();
            this.brand = brand != null ? brand.toLowerCase() : null;
        }

        /**
         * @return true如果品牌和型号都是不为null并且一样
         */
        boolean matches() {
            return (!TextUtils.isEmpty(brand))
                    && (!TextUtils.isEmpty(model))
                    && (brand.equalsIgnoreCase(Build.BRAND))
                    && (model.equalsIgnoreCase(Build.MODEL));
        }

    }

    /**
     * 缓存SP加载，避免重复创建对象
     */
    private static final HashMap<String, CompatSharedPreferences> prefsCache;

    /**
     * 以下排除不兼容的手机
     */
    private static final List<DeviceSpec> incompatibleDevices = new ArrayList<DeviceSpec>();

    /**
     * The shared_prefs directory, set once under dirLock by getPrefsDirectory.
     */
    private File prefsDir;
    private Context appContext;
    /**
     * The innermost context found by unwrapping ContextWrapper layers; the reflective calls look
     * up private methods on its class.
     */
    private Context baseContext;

    private final Object dirLock = new Object();
    /**
     * Fixed at construction; attachBaseContext does not recompute it.
     */
    private final boolean useCompat;

    static {
        // NEC
        incompatibleDevices.add(new DeviceSpec("Medias U N-02E", "NEC"));
        incompatibleDevices.add(new DeviceSpec("Medias U N-02E One Piece", "NEC"));
        incompatibleDevices.add(new DeviceSpec("N-02E One Piece", "NEC"));
        incompatibleDevices.add(new DeviceSpec("Disney Mobile on docomo N-03E", "NEC"));
        incompatibleDevices.add(new DeviceSpec("Disney Mobile on docomoN-03E", "NEC"));

        // 其他手机
        incompatibleDevices.add(new DeviceSpec("GzOne Type-L CAL21", "Casio"));
        incompatibleDevices.add(new DeviceSpec("Regza T-02D", "NTT DoCoMo"));

        // 富士通
        incompatibleDevices.add(new DeviceSpec("ARROWS A SoftBank 101F", "FUJITSU"));
        incompatibleDevices
                .add(new DeviceSpec("ARROWS A SoftBank 101F", "FUJITSU MOBILE COMMUNICATIONS LIMITED"));

        // Static and keyed by name only, so every wrapper in the process shares one instance per
        // preferences name.
        prefsCache = new HashMap<>();
    }

    /**
     * 兼容修复类
     */
    public CompatContextWrapper(Context base) {

        super(base);
        initContexts(base);
        // This must follow initContexts, because needsCompat returns false while either context is
        // null.
        useCompat = needsCompat();

    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(newBase);
        // 现在可以设置相关实例了
        if (useCompat) {
            // Only refreshes the cached contexts in compat mode; otherwise superclass calls
            // already use the new base.
            initContexts(newBase);
        }
    }

    private void initContexts(final Context base) {

        appContext = base;

        baseContext = appContext;
        // Stops at the first context that is not a ContextWrapper, or at null if getBaseContext
        // returns null somewhere in the chain.
        while (baseContext != null && baseContext instanceof ContextWrapper) {
            baseContext = ((ContextWrapper) baseContext).getBaseContext();
        }

    }

    @Override
    public SharedPreferences getSharedPreferences(final String name, final int mode) {

        SharedPreferences prefs;
        if (!useCompat) {
            // 不需要兼容，调用父类方法即可
            prefs = super.getSharedPreferences(name, mode);

        } else {
            // 需要兼容，尝试获取SP
            try {
                // 尝试获取SharedPreferences实例
                prefs = getPrefs(name, mode);
            } catch (final Exception ex) {
                // 如果兼容方式获取失败，就回滚到父类创建方式
                ex.printStackTrace();
                // Any failure on the compat path, including reflection errors, falls back to the
                // platform instance for this call, and a name whose construction failed is not
                // cached.
                prefs = super.getSharedPreferences(name, mode);
            }

        }
        return prefs;

    }

    /**
     * @return 如果需要兼容处理。{@link #getSharedPreferences(String, int)}返回true
     */
    private boolean needsCompat() {

        return !(appContext == null || baseContext == null)
                && ("com.ss.android.article.topbuzzvideo.general".toLowerCase().contains("private")
                || isBlacklistedDevice());

    }

    /**
     * @return true是黑名单特定手机
     */
    private boolean isBlacklistedDevice() {

        // Only API levels 14 and 15, from ICE_CREAM_SANDWICH up to but not including JELLY_BEAN,
        // reach the list; every other level returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }

        if (TextUtils.isEmpty(Build.MODEL)) {
            return false;
        }

        // 比较此设备
        for (final DeviceSpec spec : incompatibleDevices) {
            // 如果匹配，返回true（说明命中黑名单）
            if (spec.matches()) {
                return true;
            }
        }
        return false;

    }

    /**
     * @param name 加载pref时的键值
     * @param mode 加载时的模式
     * @return 兼容性SharedPreferece
     */
    private SharedPreferences getPrefs(final String name, final int mode) throws Exception {

        final CompatSharedPreferences prefs;
        synchronized (prefsCache) {
            // 先检测缓存，有的话直接使用
            prefs = prefsCache.get(name);
            if (prefs == null) {
                // Lookup and creation share one lock, so concurrent callers get a single instance
                // per name. It is built with the first caller's mode, and later calls with other
                // modes get the same object.
                final CompatSharedPreferences newPrefs = new CompatSharedPreferences(getPrefsFile(name), mode);
                prefsCache.put(name, newPrefs);
                return newPrefs;
            }
        }
        // 多进程模式或旧的targetSdkVersion时重新加载缓存的实例
        if (((mode & Context.MODE_MULTI_PROCESS) != 0)
                || getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            prefs.reload();
        }
        return prefs;

    }

    /**
     * 返回SharedPreferece各配置项的文件路径，隐形抛出异常
     */
    public File getPrefsFile(final String preferencesName) throws Exception {

        File prefFile;

        try {
            // 取得Preference的配置文件夹，然后根据名字创建对应的xml文件
            prefFile = childFile(getPrefsDirectory(), preferencesName + ".xml");
        } catch (final Exception ex) {
            // 如果发生异常，通过反射调用getSharedPrefsFile获取
            prefFile = (File) baseContext.getClass()
                    .getMethod("getSharedPrefsFile", String.class)
                    .invoke(baseContext, preferencesName);
        }

        return prefFile;

    }

    private File childFile(final File directory, final String subPath) {
        // Rejecting separators keeps the file directly inside the prefs directory.
        if (subPath.indexOf(File.separatorChar) >= 0) {
            throw new IllegalArgumentException("File " + subPath + " contains a path separator");
        }

        return new File(directory, subPath);
    }

    /**
     * @return Preference的配置目录
     */
    private File getPrefsDirectory() throws Exception {

        File prefsDirectory;

        try {
            synchronized (dirLock) {
                if (prefsDir == null) {
                    // Built once; if getDataDirectory throws, prefsDir stays null and the next
                    // call tries again.
                    prefsDir = new File(getDataDirectory(), "shared_prefs");
                }
                prefsDirectory = prefsDir;
            }
        } catch (final Exception ex) {
            // 如果发生异常，通过反射调用getPreferencesDir获取
            final Method prefsDirMethod = baseContext.getClass().getDeclaredMethod("getPreferencesDir");
            prefsDirMethod.setAccessible(true);
            prefsDirectory = (File) prefsDirMethod.invoke(baseContext);
        }

        return prefsDirectory;

    }

    private File getDataDirectory() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        // Throws NoSuchMethodException when the class does not itself declare getDataDirFile,
        // which sends getPrefsDirectory to its fallback.
        final Method dataDirMethod = baseContext.getClass().getDeclaredMethod("getDataDirFile");
        dataDirMethod.setAccessible(true);
        return (File) dataDirMethod.invoke(baseContext);

    }

    /**
     * 根据模式计算文件权限位并设置到指定文件
     */
    public static void applyPrefsFlags(final String name, final int mode, int comp) {

        // 所有者和同组用户可读写
        comp |= 0x1b0;
        // 0x1b0 is octal 0660, so MODE_WORLD_READABLE makes it 0664 and both world flags make it
        // 0666; these bits are ORed in, so any bits the caller passes in comp stay set.
        if ((mode & Context.MODE_WORLD_READABLE) != 0) {
            comp |= 4;
        }
        if ((mode & Context.MODE_WORLD_WRITEABLE) != 0) {
            comp |= 2;
        }
        FilePermissions.setPermissions(name, comp, -1, -1);

    }

}
