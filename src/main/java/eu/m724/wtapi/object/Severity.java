/*
 * Three levels that Weather uses to grade each kind of precipitation.
 */
package eu.m724.wtapi.object;

public enum Severity {
    LIGHT,
    MODERATE,
    HEAVY
}
