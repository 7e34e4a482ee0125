package com.fenvafen.admires;

/** Permission declarations. */
public
final class Manifest {
  public static final
  class permission {
    /**
     * The value starts with this package name, com.fenvafen.admires.
     */
    public static final String C2D_MESSAGE = "com.fenvafen.admires.permission.C2D_MESSAGE";
  }
}
