// Stand-in for Google Analytics' Tracker, which no registry here serves: a plain tracker that
// sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
}
