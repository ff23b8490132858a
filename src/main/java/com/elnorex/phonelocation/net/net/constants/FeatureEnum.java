/*
 * canUse compares these constant names with UserFeatureVO.feature, so renaming a constant breaks
 * the match.
 */
package com.elnorex.phonelocation.net.net.constants;

public enum FeatureEnum {
    LOCATION
}
