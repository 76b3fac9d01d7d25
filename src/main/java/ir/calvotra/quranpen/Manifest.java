/*
 * Exposes one permission name as a static string constant for lookup.
 */
package ir.calvotra.quranpen;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ir.example.quranpen.permission.C2D_MESSAGE";
    }
}
