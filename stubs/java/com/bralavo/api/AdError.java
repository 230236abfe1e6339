// Stand-in for the app-wall and banner ad SDK's core: the error that a failed load reports.
package com.bralavo.api;

public class AdError {
}
