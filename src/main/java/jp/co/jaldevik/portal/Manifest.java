/*
 * Groups permission name strings as constants under a nested permission class.
 */
package jp.co.jaldevik.portal;

public final class Manifest {

    public static final class permission {

        public static final String MAPS_RECEIVE = ".permission.MAPS_RECEIVE";
    }

}
