package com.hg.yunjingmatou;

/**
 * 在编译时生成的类，其中包含一些简单的信息。
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
