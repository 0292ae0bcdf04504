// Stand-in for Fabric (io.fabric.sdk.android), which is not served. A plain stand-in: with() only
// keeps the kits it is given; no Fabric service is contacted.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static List<Kit> kits;

    public static void with(Context context, Kit... kits) {
        Fabric.kits = Arrays.asList(kits);
    }
}
