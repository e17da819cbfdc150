/*
 * Device stand-in: the app's package as this phone has it installed, read when the app's process
 * starts. Robolectric makes the Application at its first use (lazyApplication, robolectric.properties),
 * so a test's Device.meta calls and a play file's `meta` lines come first: this shadow adds them to
 * the meta-data that the manifest gives, typed as aapt types an android:value ("true"/"false" a
 * Boolean, "7" or "0x1F" an Integer, "1.5" a Float, other text a String), and the app's own start
 * (GameApplication, then MainActivity) reads them. The process started is this JVM (its pid), and
 * its log goes to the device's log (Logd).
 */
package stubs.host;

import android.content.pm.PackageParser;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(PackageParser.class)
public class AppPackage {

    /** The meta-data set for the next start of the app. */
    static final Map<String, String> META = new LinkedHashMap<>();

    @RealObject
    private PackageParser parser;

    @Implementation
    protected PackageParser.Package parsePackage(File file, int flags) throws PackageParser.PackageParserException {
        PackageParser.Package p = reflector(Parser.class, parser).parsePackage(file, flags);
        if (p.mAppMetaData == null) p.mAppMetaData = new Bundle();
        META.forEach((key, value) -> p.mAppMetaData.putObject(key, typed(value)));
        META.clear();
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Logd.start();
        return p;
    }

    static Object typed(String v) {
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) return Boolean.valueOf(v);
        if (v.matches("0[xX][0-9a-fA-F]{1,8}")) return (int) Long.parseLong(v.substring(2), 16);
        if (v.matches("-?\\d{1,10}") && Long.parseLong(v) == (int) Long.parseLong(v)) return Integer.valueOf(v);
        if (v.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return Float.valueOf(v);
        return v;
    }

    @ForType(PackageParser.class)
    interface Parser {
        @Direct
        PackageParser.Package parsePackage(File file, int flags) throws PackageParser.PackageParserException;
    }
}
