/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package syvizo.recipes;

public final class Manifest {
    public static final class permission {
        @SuppressWarnings("unused")
        public static final String C2D_MESSAGE = "syvizo.recipes.permission.C2D_MESSAGE";
    }
}
