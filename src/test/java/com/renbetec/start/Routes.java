package com.renbetec.start;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;

/**
 * The host's part of ARouter's start: on a device ARouter finds the generated route groups by
 * scanning the app's dex files, which a JVM run does not have; this finds them on the class path
 * instead and hands each group to ARouter.
 */
public final class Routes {

    private static final String PACKAGE = "com/alibaba/android/arouter/routes";

    public static void register() throws Exception {
        ClassLoader loader = Routes.class.getClassLoader();
        Enumeration<URL> dirs = loader.getResources(PACKAGE);
        while (dirs.hasMoreElements()) {
            URL dir = dirs.nextElement();
            String[] names = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).list() : null;
            for (String name : names == null ? new String[0] : names) {
                if (name.startsWith("ARouter$$Group$$") && name.endsWith(".class")) {
                    Class<?> group = loader.loadClass(PACKAGE.replace('/', '.') + "." + name.substring(0, name.length() - 6));
                    ARouter.getInstance().addRouteGroup((IRouteGroup) group.newInstance());
                }
            }
        }
        // ARouter looks up its interceptor service once its routes are known, as it does at init.
        Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
        afterInit.setAccessible(true);
        afterInit.invoke(null);
    }
}
