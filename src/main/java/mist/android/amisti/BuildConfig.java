package mist.android.amisti;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "mist.android.amisti";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 707;
    public static final String VERSION_NAME = "Lena Mira";
}
