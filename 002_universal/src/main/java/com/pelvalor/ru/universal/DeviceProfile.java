/*
 * Decides which device model profile applies by reading up to three system properties, either
 * through an ADB shell (detect) or by running getprop locally (detectLocal). fromLines classifies
 * the property output in both cases. A result can be saved with remember and read back with
 * stored; detectLocal starts from the stored result and returns it when the local reads yield no
 * product name. Result.modelLabel turns the flags and name into a display name.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

final class DeviceProfile {
    /**
     * Properties are read in this order; fromLines keeps the first nonblank value unless a later
     * one matches a model pattern.
     */
    private static final String[] PRODUCT_PROPERTIES = {
            "Product.Name", "ro.product.hisense.model", "persist.sys.product.name"};

    static final class Result {
        final boolean sModel;
        final boolean supported;
        final String productName;

        /**
         * The product name is trimmed and never null, so callers can test its length directly.
         */
        Result(boolean sModel, boolean supported, String productName) {
            this.sModel = sModel;
            this.supported = supported;
            this.productName = productName == null ? "" : productName.trim();
        }

        /**
         * Checks run in order, so a name containing both "PRO" and "ULTRA" gets the Pro label; for
         * example "vl7r-pro" upper-cases to contain "PRO".
         */
        String modelLabel() {
            if (sModel) return "PELVALOR C3 S";
            String upper = productName.toUpperCase(Locale.US);
            if (upper.contains("PRO")) return "PELVALOR C3 Pro";
            if (upper.contains("ULTRA")) return "PELVALOR C3 Ultra";
            if (upper.contains("C3")) return "PELVALOR C3 (совместимый профиль)";
            return productName.length() == 0 ? "PELVALOR (универсальный профиль)" :
                    "PELVALOR " + productName;
        }
    }

    static Result detect(AdbClient client) throws Exception {
        // Builds one command such as "getprop 'a'; getprop 'b'; getprop 'c'" so all values come
        // back, one per line, in a single shell call.
        StringBuilder command = new StringBuilder();
        for (String property : PRODUCT_PROPERTIES) {
            if (command.length() > 0) command.append("; ");
            command.append("getprop '").append(property).append("'");
        }
        Result result = fromLines(client.shell(command.toString()));
        // An empty name still counts as supported, with a placeholder name and no S flag.
        return result.productName.length() == 0
                ? new Result(false, true, "неизвестная модель") : result;
    }

    static Result detectLocal(Context context) {
        Result stored = stored(context);
        try {
            StringBuilder lines = new StringBuilder();
            for (String property : PRODUCT_PROPERTIES) {
                // Each property is read in its own process, and only the first line of its output
                // is used; blank values are skipped.
                Process process = new ProcessBuilder("/system/bin/getprop", property).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));
                try {
                    String value = reader.readLine();
                    if (value != null && value.trim().length() > 0) {
                        lines.append(value.trim()).append('\n');
                    }
                } finally {
                    // Runs even if reading throws, so each process is destroyed and its streams
                    // are closed.
                    process.destroy();
                    reader.close();
                    process.getErrorStream().close();
                }
            }
            Result result = fromLines(lines.toString());
            if (result.productName.length() > 0) return result;
        } catch (Exception ignored) {}
        return stored;
    }

    static void remember(Context context, Result result) {
        context.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE).edit()
                .putBoolean("device_profile_s", result.sModel)
                .putBoolean("device_profile_supported", result.supported)
                .putString("product_name", result.productName).commit();
    }

    static Result stored(Context context) {
        SharedPreferences prefs = context.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE);
        // With nothing saved, the defaults are not S, supported, and an empty name.
        return new Result(prefs.getBoolean("device_profile_s", false),
                prefs.getBoolean("device_profile_supported", true),
                prefs.getString("product_name", ""));
    }

    private static Result fromLines(String output) {
        if (output == null) return new Result(false, true, "");
        String first = "";
        boolean sProfile = false;
        boolean compatibleProfile = false;
        for (String source : output.split("\\r?\\n")) {
            String line = source.trim();
            // Blank lines and a literal "null" do not count; any other line marks the device as
            // compatible.
            if (line.length() == 0 || "null".equalsIgnoreCase(line)) continue;
            compatibleProfile = true;
            if (first.length() == 0) first = line;
            // Upper-casing plus the Ё-to-Е replacement lets the Cyrillic spellings of the model
            // names match as well.
            String upper = line.toUpperCase(Locale.US).replace('Ё', 'Е');
            // An S match stops the scan and wins over earlier lines; for example the lines
            // "SomeBox" and "VL7R-S" give sModel true with the name "VL7R-S".
            if (upper.equals("VL7R-S") || upper.contains("PELVALOR C3S") ||
                    upper.contains("PELVALOR C3 S") || (upper.endsWith("-S") && upper.contains("VL7R"))) {
                sProfile = true;
                first = line;
                break;
            }
            // Other model names stop the scan without the S flag; if nothing matches, the first
            // nonblank line is kept.
            if (upper.equals("VL7R-ULTRA") || upper.equals("VL7R-PRO") ||
                    upper.startsWith("VL7R-") || upper.contains("PELVALOR C3 ULTRA") ||
                    upper.contains("PELVALOR C3 PRO") || upper.contains("PELVALOR C3")) {
                first = line;
                break;
            }
        }
        return new Result(sProfile, compatibleProfile, first);
    }

    private DeviceProfile() {}
}
