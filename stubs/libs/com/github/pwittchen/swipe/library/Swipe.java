/*
 * Stand-in for pwittchen swipe (com.github.pwittchen:swipe), which no registry serves. The app
 * only declares a field of this type (CalenderActivity) and never uses it, so the class is empty.
 */
package com.github.pwittchen.swipe.library;

public class Swipe {
}
