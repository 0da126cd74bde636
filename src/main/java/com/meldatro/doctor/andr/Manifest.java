/*
 * Exposes this package's custom receive-permission name as a string constant.
 */
package com.meldatro.doctor.andr;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.meldatro.doctor.andr.permission.MIPUSH_RECEIVE";
  }
}
