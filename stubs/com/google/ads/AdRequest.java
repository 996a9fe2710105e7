// A stand-in for the old AdMob SDK's com.google.ads.AdRequest (that SDK is served by no registry).
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
    }
}
