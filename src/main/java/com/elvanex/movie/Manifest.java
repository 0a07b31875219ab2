package com.elvanex.movie;

/** Permission for cloud messaging message deliver. */
public final class Manifest {
  /**
   * The nested lowercase class keeps the Manifest.permission.C2D_MESSAGE reference form.
   */
  public static final class permission {
    public static final String C2D_MESSAGE =  "com.elvanex.movie.permission.C2D_MESSAGE";
  }
}
