/*
 * Pairs a resolved activity with a mutable weight used to rank it. Ordering, equality and hashing
 * all depend only on the weight.
 */
package com.mivorio.dev331365.app440174;

public final class WeightedResolveInfo implements Comparable {
  public final android.content.pm.ResolveInfo resolveInfo;

  /**
   * The weight is public and mutable; changing it while the object sits in a hashed or sorted
   * collection changes its hash and sort position.
   */
  public float weight;

  final ActivityHistoryModel owner;

  public WeightedResolveInfo(ActivityHistoryModel owner,
                      android.content.pm.ResolveInfo resolveInfo) {
    this.owner = owner;
    this.resolveInfo = resolveInfo;
  }

  @Override
  public int compareTo(Object another) {
    WeightedResolveInfo weightedInfo = (WeightedResolveInfo) another;
    // The other weight's bits minus this one's give descending order for non-negative weights. For
    // example, an entry weighing 1.0 compared with one weighing 2.0 yields a positive result, so
    // the heavier entry sorts first.
    return Float.floatToIntBits(weightedInfo.weight) - Float.floatToIntBits(weight);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    WeightedResolveInfo other = (WeightedResolveInfo) obj;
    // The resolveInfo is not compared, so two entries for different activities with the same
    // weight are equal.
    if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The hash comes from the weight alone, matching equals.
    result = 31 * result + Float.floatToIntBits(weight);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("[");
    result.append("resolveInfo:").append(resolveInfo.toString()).append("; ");
    // BigDecimal prints the float's exact binary value, so 0.1f shows as
    // 0.100000001490116119384765625.
    result.append("weight:").append(new java.math.BigDecimal(weight));
    result.append("]");

    return result.toString();
  }
}
