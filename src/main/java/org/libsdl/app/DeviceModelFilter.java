/*
 * Decides whether a device model string overlaps any entry of a fixed list filled once when the
 * class loads. LiveStreamPlayer combines this answer with a buffer-size test to choose a negative
 * start offset for playback timing.
 */
package org.libsdl.app;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceModelFilter {

    /**
     * Public and mutable, so entries added at runtime take part in later matching. Order matters
     * only because matchesKnownModel returns at the first hit, so repeated entries change no
     * result.
     */
    public static List<String> deviceModels = new ArrayList<String>();

    static {
        // Each entry is compared by case-sensitive substring in both directions, so it acts as a
        // fragment as well as a full model name.
        deviceModels.add("Nexus 5");
        deviceModels.add("TAG-AL00");
        deviceModels.add("EVA-AL10");
        deviceModels.add("TAG-vivo X6");
        deviceModels.add("GN9010");
        deviceModels.add("VIE-AL10");
        deviceModels.add("vivo Y35");
        deviceModels.add("m1 metal");
        deviceModels.add("vivo Y33L");
        deviceModels.add("R7Plus");
        deviceModels.add("Mi Note 2");
        deviceModels.add("KNT-AL10");
        deviceModels.add("EVA-AL00");
        deviceModels.add("SM-A9000");
        deviceModels.add("vivo Xplay5A");
        deviceModels.add("Letv X501");
        deviceModels.add("OPPO R9m");
        deviceModels.add("CRR-UL00");
        deviceModels.add("R8205");
        deviceModels.add("vivo X6A");
        deviceModels.add("vivo Y51");
        deviceModels.add("vivo V3");
        deviceModels.add("m2 note");
        deviceModels.add("OPPO R7sm");
        deviceModels.add("vivo Y37A");
        deviceModels.add("CAZ-AL10");
        deviceModels.add("vivo X9");
        deviceModels.add("FRD-AL10");
        deviceModels.add("OPPO R9 Plusm");
        deviceModels.add("OPPO R7sPlus");
        deviceModels.add("vivo X9i");
        deviceModels.add("vivo X6Plus A");
        deviceModels.add("SM-G9280");
        deviceModels.add("MI 5s");
        deviceModels.add("SM-A9000");
        deviceModels.add("MI 4LTE");
        deviceModels.add("SM-C9000");
        deviceModels.add("vivo Y51A");
        deviceModels.add("CHM-TL00H");
        deviceModels.add("Redmi Note 3");
        deviceModels.add("M2 E");
        deviceModels.add("MI 3W");
        deviceModels.add("SM-G9350");
        deviceModels.add("DIG-AL00");
        deviceModels.add("BAC-TL00");
        deviceModels.add("A31t");
        deviceModels.add("SM-N910S");
        deviceModels.add("vivo Y66");
        deviceModels.add("vivo Y67");
        deviceModels.add("vivo Y67A");
        deviceModels.add("vivo Y67L");
        deviceModels.add("MI 6");
        deviceModels.add("MI 5");
        deviceModels.add("Mi Note 3");
        deviceModels.add("Redmi Note 2");
        deviceModels.add("Redmi 4A");
        deviceModels.add("vivo X7");
        deviceModels.add("HM NOTE 1LTE");
        deviceModels.add("MI MAX 2");
        deviceModels.add("m3 note");
        deviceModels.add("Mi Note 2");
        deviceModels.add("Mi Note 3");
        deviceModels.add("NX531J");
        deviceModels.add("PRA-AL00");
        deviceModels.add("R7Plusm");
        deviceModels.add("Redmi 4A");
        deviceModels.add("vivo X9s Plus");
        deviceModels.add("vivo Xplay6");
        deviceModels.add("vivo Y37");
        deviceModels.add("ZUK Z2121");
        deviceModels.add("Lenovo A6020a46");
        deviceModels.add("i5CADVAN");
        deviceModels.add("A33w");
        deviceModels.add("SM-J330G");
        deviceModels.add("vivo V3");
        deviceModels.add("SM-G570Y");
        deviceModels.add("A37f");
        deviceModels.add("GT-N7100");
        deviceModels.add("Andromax A26C4H");
        deviceModels.add("D2502");
        deviceModels.add("1206");
        deviceModels.add("FC-1FICO");
        deviceModels.add("HUAWEI Y541-U02");
        deviceModels.add("SM-G7102");
        deviceModels.add("SM-J320G");
        deviceModels.add("SM-T285YD");
        deviceModels.add("FPT X7");
        deviceModels.add("1201");
        deviceModels.add("SM-G530H");
        deviceModels.add("SM-G530H");
        deviceModels.add("SM-G531H");
        deviceModels.add("ASUS_X014D");
        deviceModels.add("SM-G610F");
        deviceModels.add("SM-G532G");
        deviceModels.add("A11w");
        deviceModels.add("iris 870");
        deviceModels.add("SM-N9005");
        deviceModels.add("GT-I8262B");
        deviceModels.add("vivo 1714");
        deviceModels.add("iris510");
        deviceModels.add("ASUS_X008DA");
        deviceModels.add("Grace V Plus");
        deviceModels.add("SM-J500M");
        deviceModels.add("SM-J200G");
    }

    /**
     * Returns true when either string contains the other, testing entries in list order. With an
     * entry "AB-1", the input "AB-10" matches because it contains the entry, and "AB" matches
     * because the entry contains it. A very short input, such as a single digit, matches any entry
     * holding that digit. Letter case must agree, so "ab-1" does not match "AB-1".
     */
    public static boolean matchesKnownModel(String deviceModel) {
        // TextUtils.isEmpty is true for both null and the empty string, so either skips the loop
        // and returns false. Without this check an empty input would match the first entry, since
        // every string contains the empty string.
        if (!TextUtils.isEmpty(deviceModel)) {
            for (String model: deviceModels) {
                if (model.contains(deviceModel) || deviceModel.contains(model)) {
                    return true;
                }
            }
        }

        // Reached for null or empty input, or when no entry overlaps the model in either
        // direction.
        return false;
    }
}
