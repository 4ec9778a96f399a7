/*
 * Plain pair of a target name and uid, both null until set.
 */
package com.fenvenor.tokoplus.item;

final class CmtToUid {
  public String toName;
  public String toUid;
}
