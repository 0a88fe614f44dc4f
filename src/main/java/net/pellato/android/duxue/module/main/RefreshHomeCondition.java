/*
 * Declares an empty class that has no fields or methods.
 */
package net.pellato.android.duxue.module.main;

public class RefreshHomeCondition {
}
