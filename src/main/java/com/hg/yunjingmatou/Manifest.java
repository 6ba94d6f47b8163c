package com.hg.yunjingmatou;

/**
 * 自动生成的，为您在 build 执行期间生成的应用程序包含 AndroidManifest.xml 值的类。
 *不应修改此类文件。
 */
public final class Manifest {
    /**
     * This value must match the permission name declared in AndroidManifest.xml. The class is
     * regenerated at build, so edit the manifest instead.
     */
    public static final class permission {
        /**
         * 当前使用的 android:name 中的 Fragment 为@permission/JPUSH_MESSAGE。
         */
        public static final String JPUSH_MESSAGE="com.hg.yunjingmatou.permission.JPUSH_MESSAGE";
    }
}
