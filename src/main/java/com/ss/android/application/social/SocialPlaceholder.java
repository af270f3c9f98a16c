/*
 * Declares an empty class with no fields or methods.
 */
package com.ss.android.application.social;

public class SocialPlaceholder {
}
