/*
 * Builds a permission name by appending the package name to a fixed prefix.
 */
package bbs.actoys.android;

public final class Manifest {
    public static final class permission {
        public static final String android= "getui.permission.GetuiService." + "bbs.actoys.android";
    }
}
